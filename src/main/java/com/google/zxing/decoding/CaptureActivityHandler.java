/*
 * Main-thread side of the scan loop. It starts the preview and a DecodeThread, then asks the
 * camera for one frame addressed to the decode handler. The decode handler answers with
 * decode_succeeded, which ends the loop and hands the Result to ScannerActivity, or with
 * decode_failed, which requests the next frame while the state is PREVIEW. restart_preview begins
 * a new round, and quitSynchronously ends the loop and drops answers still queued.
 */
package com.google.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.ui.activity.ScannerActivity;

import java.util.Collection;
import java.util.Map;

/**
 * Runs on the main thread: starts the preview and the decode thread, and passes results to the activity.
 */
public class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW,
		DONE
	}

	private final ScannerActivity activity;
	private final CameraManager cameraManager;
	private final DecodeThread decodeThread;
	/**
	 * PREVIEW while frames are being requested; DONE after a result or quit, which stops further
	 * frame requests.
	 */
	private State state;

	public CaptureActivityHandler(ScannerActivity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		// Bound to the main looper, so handleMessage and the calls into the activity run on the UI
		// thread whatever thread builds this handler.
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		// preview first, so a failing camera doesn't leave a decode thread behind
		cameraManager.startPreview();
		decodeThread = new DecodeThread(cameraManager, this, decodeFormats, baseHints, characterSet);
		decodeThread.start();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.DONE;
			// no barcode image is sent with the result
			activity.handleDecode((Result) message.obj, null, 1f);
		} else if (message.what == R.id.decode_failed) {
			// keep scanning unless a result was already handed over
			if (state == State.PREVIEW) {
				// getHandler blocks until the decode thread has created its handler.
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			}
		}
	}

	/**
	 * Stops the preview and the decode thread; no results are delivered afterwards.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		// The quit message stops the decode thread's looper, and join waits at most 500 ms for the
		// thread to end.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// go on
		}
		// Answers the decode thread posted before it stopped are removed, so the activity gets no
		// result after quitting.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.restart_preview);
	}

	private void restartPreviewAndDecode() {
		state = State.PREVIEW;
		cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		activity.drawViewfinder();
	}
}
