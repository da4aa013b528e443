/*
 * Handler on the decode thread's looper. Each decode message carries one NV21 frame and its size;
 * the framing rect is cut out, binarized, and searched by MultiFormatReader. Every frame gets
 * exactly one reply to the activity handler, success with the Result or failure, and that reply
 * drives CaptureActivityHandler to request the next frame. A quit message stops the looper and so
 * ends the thread.
 */
package com.google.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.torlatra.productvalidate.R;

import java.util.Map;

/**
 * Decodes preview frames on the decode thread and reports to the activity's handler.
 */
final class DecodeHandler extends Handler {

	private final CameraManager cameraManager;
	private final Handler activityHandler;
	private final MultiFormatReader multiFormatReader;

	// created on the decode thread, so it runs on that thread's looper
	DecodeHandler(CameraManager cameraManager, Handler activityHandler, Map<DecodeHintType, Object> hints) {
		super(Looper.myLooper());
		this.cameraManager = cameraManager;
		this.activityHandler = activityHandler;
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			// Quits this thread's looper; messages still queued behind it are not handled.
			Looper.myLooper().quit();
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// decodeWithState reuses the hints set in the constructor instead of setting them for
			// each frame.
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// nothing found in this frame
		} finally {
			// reset clears the reader's per-decode state whether or not a code was found.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			Message.obtain(activityHandler, R.id.decode_succeeded, rawResult).sendToTarget();
		} else {
			Message.obtain(activityHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
