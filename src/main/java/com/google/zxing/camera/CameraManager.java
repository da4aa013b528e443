/*
 * Owns one android.hardware.Camera from openDriver to closeDriver, and all camera calls go through
 * it. The scan handler starts and stops the preview and asks for one frame at a time. Each frame
 * reaches the decode thread's handler together with its size, and the decoder then cuts the
 * framing rect out of it with buildLuminanceSource. getFramingRect recomputes the on-screen square
 * from the display metrics on every call, so the viewfinder drawing and the decode crop follow the
 * same rule. Torch and zoom read the current parameters, change one value and write them back, and
 * do nothing while the camera is closed.
 */
package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Wraps the back camera (android.hardware.Camera) for the scanner: preview, frames, torch and zoom.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

	private final Context context;
	private Camera camera;
	/**
	 * Guards startPreview and stopPreview so the camera is called only on a real state change; it
	 * is cleared on close so a reopened camera can be started again.
	 */
	private boolean previewing;
	// preview frame size, read back from the camera once it is configured
	private int previewWidth;
	private int previewHeight;

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera, shows its preview on the holder and picks a preview size.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera;
		try {
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// when there is none, so both the exception and the null case reach the caller as
			// IOException.
			theCamera = Camera.open();
		} catch (RuntimeException e) {
			throw new IOException("Camera.open() failed", e);
		}
		if (theCamera == null) {
			throw new IOException("No back-facing camera");
		}
		try {
			theCamera.setPreviewDisplay(holder);
			Camera.Parameters parameters = theCamera.getParameters();
			// If the camera reports no sizes, choosePreviewSize returns null and the driver's
			// default preview size is kept.
			Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
				theCamera.setParameters(parameters);
			}
			// The size is read back instead of trusting the chosen one, so previewWidth and
			// previewHeight match what the frames really carry; they are the width and height sent
			// with every frame.
			Camera.Size actual = theCamera.getParameters().getPreviewSize();
			previewWidth = actual.width;
			previewHeight = actual.height;
		} catch (IOException | RuntimeException e) {
			// not kept, so release it here
			theCamera.release();
			throw e;
		}
		// Assigned only after setup succeeded, so isOpen never reports a half-configured camera.
		camera = theCamera;
	}

	public boolean isOpen() {
		return camera != null;
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as (what=message, arg1=width, arg2=height, obj=data).
	 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera == null) {
			return;
		}
		// Copied into finals at request time, so the callback reports the size in force when the
		// frame was asked for.
		final int width = previewWidth;
		final int height = previewHeight;
		// A one-shot callback delivers exactly one frame per request, so the decode loop must ask
		// again after every failed decode, which CaptureActivityHandler does on decode_failed.
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				handler.obtainMessage(message, width, height, data).sendToTarget();
			}
		});
	}

	public void setTorch(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// no flash unit at all
		if (parameters.getSupportedFlashModes() == null) {
			return;
		}
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}

	public void zoomIn() {
		zoomBy(1);
	}

	public void zoomOut() {
		zoomBy(-1);
	}

	private void zoomBy(int step) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (!parameters.isZoomSupported()) {
			return;
		}
		// Moves one zoom step; a step that would leave 0..getMaxZoom is ignored rather than
		// clamped, e.g. zoomIn at the maximum does nothing.
		int zoom = parameters.getZoom() + step;
		if (zoom < 0 || zoom > parameters.getMaxZoom()) {
			return;
		}
		parameters.setZoom(zoom);
		camera.setParameters(parameters);
	}

	/**
	 * The centre square of the screen that the viewfinder outlines, in screen pixels.
	 */
	public Rect getFramingRect() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The side is 5/8 of the shorter screen edge, centred; e.g. a 1080x1920 screen gives size
		// 675, left 202, top 622, so the rect is (202,622)-(877,1297).
		int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
		int left = (metrics.widthPixels - size) / 2;
		int top = (metrics.heightPixels - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	/**
	 * The framing rect part of an NV21 frame (its Y plane is the first width*height bytes).
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// The crop is computed from the frame size passed in with the message, not from the stored
		// preview fields.
		Rect rect = framingRectIn(width, height);
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	// maps the framing rect from screen pixels into a frame of the given size
	private Rect framingRectIn(int frameWidth, int frameHeight) {
		Rect rect = getFramingRect();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		// portrait screen, landscape frame (or the other way): turn the rect and the screen sideways
		if ((screenWidth < screenHeight) != (frameWidth < frameHeight)) {
			rect.set(rect.top, rect.left, rect.bottom, rect.right);
			int t = screenWidth;
			screenWidth = screenHeight;
			screenHeight = t;
		}
		// Scales each edge by frame/screen with integer division; continuing the example with a
		// 1280x720 frame gives (414,134)-(864,584), a 450x450 crop.
		rect.left = rect.left * frameWidth / screenWidth;
		rect.right = rect.right * frameWidth / screenWidth;
		rect.top = rect.top * frameHeight / screenHeight;
		rect.bottom = rect.bottom * frameHeight / screenHeight;
		// Clips the rect to the frame so the luminance source is never asked for pixels outside
		// the Y plane.
		rect.intersect(0, 0, frameWidth, frameHeight);
		return rect;
	}

	// the supported size whose pixel count is closest to the screen's
	private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
		if (sizes == null) {
			return null;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		long screenPixels = (long) metrics.widthPixels * metrics.heightPixels;
		Camera.Size best = null;
		long bestDiff = Long.MAX_VALUE;
		for (Camera.Size size : sizes) {
			// Compares pixel counts only, not aspect ratio. Long math keeps the products of large
			// sizes from overflowing int. The strict < keeps the earlier size on a tie.
			long diff = Math.abs((long) size.width * size.height - screenPixels);
			if (diff < bestDiff) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}
}
