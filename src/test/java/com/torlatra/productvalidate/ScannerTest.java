/*
 * Robolectric tests of the scanning flow. A Camera shadow records the opened camera and can refuse
 * to open it. The scanner's surface callbacks are fired by hand, and synthetic NV21 frames
 * carrying a real QR code are pushed into the camera's preview callback. A decoded code that fits
 * is expected to start ScannerResultActivity with the code and finish the scanner; a code that
 * does not fit is expected to give a toast. The tests also cover the torch toggle, zoom through
 * the volume keys, the dialog shown when the camera fails, and the length check in manual input.
 */
package com.torlatra.productvalidate;

import static com.torlatra.productvalidate.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torlatra.productvalidate.ui.activity.HomeActivity;
import com.torlatra.productvalidate.ui.activity.InputActivity;
import com.torlatra.productvalidate.ui.activity.ScannerActivity;
import com.torlatra.productvalidate.ui.activity.ScannerResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScannerTest.TestCamera.class)
public class ScannerTest {

	/** Catches the opened camera, can refuse to open, and clears the one-shot callback once used. */
	@Implements(Camera.class)
	public static class TestCamera extends ShadowCamera {
		/**
		 * Static because the shadowed open() is static; tests read parameters from it and push
		 * frames into it, and openScanner clears it before each build.
		 */
		static Camera last;
		/**
		 * When set, open() throws as if the camera were busy; this drives the failure dialog in
		 * cameraFailureAndInput.
		 */
		static boolean broken;

		@Implementation
		protected static Camera open() {
			if (broken) {
				throw new RuntimeException("in use");
			}
			// Delegates to Robolectric's open(int) shadow for camera 0 and remembers the result.
			return last = ShadowCamera.open(0);
		}

		@Override
		public void invokePreviewCallback(byte[] frame) {
			super.invokePreviewCallback(frame);
			setOneShotPreviewCallback(null);
		}
	}

	private ScannerActivity openScanner(boolean broken) {
		// Both statics outlive a test, so they are reset before the activity is built.
		TestCamera.broken = broken;
		TestCamera.last = null;
		ScannerActivity a = Robolectric.buildActivity(ScannerActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// The callbacks are copied to an array first, so a callback that adds or removes callbacks
		// cannot disturb the loop.
		for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			c.surfaceCreated(holder);
		}
		return a;
	}

	/** An NV21 frame of the preview size: white, with the QR code of text in the middle. */
	private static byte[] frame(String text) throws Exception {
		Camera.Size size = TestCamera.last.getParameters().getPreviewSize();
		// q is half the shorter side; for example, a 320x240 preview gives q = 120.
		int w = size.width, h = size.height, q = Math.min(w, h) / 2;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, q, q);
		// NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for 320x240 that
		// is 76800 + 38400 = 115200 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 is neutral chroma, so only the luma plane written below carries the image.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The QR square is centred: for w = 320 and q = 120, mx = x - 100, so the code
				// spans x from 100 to 219 and everything outside it stays white (255).
				int mx = x - (w - q) / 2, my = y - (h - q) / 2;
				boolean black = mx >= 0 && my >= 0 && mx < q && my < q && m.get(mx, my);
				nv21[y * w + x] = (byte) (black ? 0 : 255);
			}
		}
		return nv21;
	}

	@Test
	public void scanOpensResult() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Robolectric only records the intent, so the scanner is then built directly through
		// openScanner.
		home.findViewById(R.id.image_home_scanner).performClick();
		assertEquals(ScannerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		final ScannerActivity a = openScanner(false);
		assertTrue(shadowOf(TestCamera.last).isPreviewing());
		TextView light = (TextView) a.findViewById(R.id.tv_scanner_light_str);
		// The torch is toggled on and then off; the label switches between the close and open
		// texts.
		a.findViewById(R.id.button_scanner_light).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, TestCamera.last.getParameters().getFlashMode());
		assertEquals(a.getString(R.string.tv_scanner_light_close_str), light.getText().toString());
		a.findViewById(R.id.button_scanner_light).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, TestCamera.last.getParameters().getFlashMode());
		assertEquals(a.getString(R.string.tv_scanner_light_open_str), light.getText().toString());

		// The keys are set on the object getParameters returned, and the scanner is expected to
		// see them; isZoomSupported and getMaxZoom read zoom-supported and max-zoom, which gives
		// zoom steps 0 to 3.
		Camera.Parameters p = TestCamera.last.getParameters();
		p.set("zoom-supported", "true");
		p.set("max-zoom", 3);
		// Volume up raises the zoom one step from 0, and volume down brings it back.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, TestCamera.last.getParameters().getZoom());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, TestCamera.last.getParameters().getZoom());

		// a code LabelHelper yields nothing for (the marker, no id after it): toast, the scanner stays; back scans again
		shadowOf(TestCamera.last).invokePreviewCallback(frame("http://d.vendor.example/?id="));
		final String unknown = a.getString(R.string.toast_scanner_match_exception);
		// Decoding and its result arrive asynchronously, so the test polls for the toast.
		waitUntil(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idling the main looper runs the work posted by back before the next frame is pushed.
		shadowOf(a.getMainLooper()).idle();
		shadowOf(TestCamera.last).invokePreviewCallback(frame("http://d.vendor.example/?id=1234567890123456"));
		// Waits for the decode to finish the scanner, then checks that only the 16-digit id after
		// the marker is passed on as "scannerCode".
		waitUntil(() -> a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ScannerResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1234567890123456", next.getStringExtra("scannerCode"));
	}

	@Test
	public void cameraFailureAndInput() {
		// With open() throwing, the framework-bug dialog must appear; the light button then only
		// toasts, and the input button still starts InputActivity.
		ScannerActivity a = openScanner(true);
		assertEquals(a.getString(R.string.zxing_msg_camera_framework_bug),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		a.findViewById(R.id.button_scanner_light).performClick();
		assertEquals(a.getString(R.string.toast_scanner_camera_exception_str), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.button_scanner_input).performClick();
		assertEquals(InputActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void inputSendsCode() {
		Activity a = Robolectric.buildActivity(InputActivity.class).setup().get();
		TextView code = (TextView) a.findViewById(R.id.edt_input_input);
		String prompt = a.getString(R.string.toast_input_prompt);
		// A blank value and a 17-digit value are both refused with the prompt; ShadowToast.reset
		// makes sure the assertion sees the toast from this click, not from the last one.
		for (String bad : new String[] {" ", "12345678901234567"}) {
			ShadowToast.reset();
			code.setText(bad);
			a.findViewById(R.id.textView_input_done).performClick();
			assertEquals(prompt, ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
		// Exactly 16 digits pass; they are forwarded as "scannerCode" and the input screen
		// finishes.
		code.setText("1234567890123456");
		a.findViewById(R.id.textView_input_done).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ScannerResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1234567890123456", next.getStringExtra("scannerCode"));
		assertTrue(a.isFinishing());
	}
}
