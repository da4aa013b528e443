/*
 * Draws the scanner overlay from CameraManager.getFramingRect: a translucent mask over the four
 * bands around the rect and a white border on it. Nothing is drawn until setCameraManager is
 * called. drawViewfinder only asks for a redraw, because onDraw reads the rect afresh each time.
 */
package com.google.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.camera.CameraManager;

/**
 * Darkens the screen outside the framing rect and outlines it.
 */
public class ViewfinderView extends View {

	/**
	 * Alpha 0x60 on black, so the camera preview stays visible under the mask.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFFFFFFFF;
	private static final float FRAME_WIDTH = 2f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		// the four areas around the frame
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The top and bottom bands span the full width and the side bands only the rect's height,
		// so no area is painted twice and the mask is evenly dark.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// the border
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(FRAME_WIDTH);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);
	}
}
