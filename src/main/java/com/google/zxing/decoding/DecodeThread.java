/*
 * Builds the decode hints from the caller's base hints, format list and character set. When run,
 * it creates a looper and a DecodeHandler bound to it. Other threads get that handler through
 * getHandler, which waits on a one-count latch until run has created it, so a frame request made
 * right after start never sees null.
 */
package com.google.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Background thread with its own looper, where the frames are decoded.
 */
final class DecodeThread extends Thread {

	private final CameraManager cameraManager;
	private final Handler activityHandler;
	private final Map<DecodeHintType, Object> hints;
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(CameraManager cameraManager, Handler activityHandler, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet) {
		this.cameraManager = cameraManager;
		this.activityHandler = activityHandler;
		// A fresh EnumMap, so adding formats and the charset does not change the caller's map; a
		// null base leaves only the entries set here.
		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		// null selects the default list below; an empty collection is passed on as it is.
		if (decodeFormats == null) {
			// QR codes and the common 1D formats
			decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
					BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_128,
					BarcodeFormat.ITF, BarcodeFormat.CODABAR);
		}
		// Always set, replacing any POSSIBLE_FORMATS entry from baseHints.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	/**
	 * The decode handler; waits until the thread has created it.
	 */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(cameraManager, activityHandler, hints);
		// Counted down only after handler is assigned; the latch makes that write visible to every
		// thread returning from await.
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
