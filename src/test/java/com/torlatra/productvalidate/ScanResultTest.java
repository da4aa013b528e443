/*
 * Robolectric tests for the screens shown after a code is read. ScannerResultActivity posts the
 * code, together with stored user and location preferences, to Config.scannerUrl in its first
 * WebView. It then routes links: ordinary links under Config.scannerBaseUrl stay in that view,
 * detail links move to a second view that back or the title-bar arrow hides again, and tel: links
 * become dial intents. ReCaptureActivity only forwards to the scanner and finishes.
 * ScannerResultActivityBackup posts raw bytes and opens each detail link in a new WebView stacked
 * inside rel_custom_wv, which back presses take down one at a time.
 */
package com.torlatra.productvalidate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlatra.productvalidate.common.config.Config;
import com.torlatra.productvalidate.ui.activity.ReCaptureActivity;
import com.torlatra.productvalidate.ui.activity.ScannerActivity;
import com.torlatra.productvalidate.ui.activity.ScannerResultActivity;
import com.torlatra.productvalidate.ui.activity.ScannerResultActivityBackup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AppTestSupport.PostRecordingWebView.class)
public class ScanResultTest {

	/**
	 * Detail-page prefix; the tests append a number, so LINK + 1 ends in "?id=1".
	 */
	private static final String LINK = "http://m.vendor.example/app/detail?id=";

	private static AppTestSupport.PostRecordingWebView web(View v) {
		return (AppTestSupport.PostRecordingWebView) Shadow.extract(v);
	}

	/**
	 * Activity's default back handling starts tracking on the down event and acts on the up event,
	 * while an overridden onKeyDown acts on the down, so both events are sent.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void postsCodeAndOpensLinks() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("userInfo", 0).edit().putString("openId", "u1").commit();
		app.getSharedPreferences("config", 0).edit().putString("address", "Shenzhen").putInt("cityAreaCode", 440305)
				.putString("Longitude", "113.9").putString("Latitude", "22.5").commit();
		Activity a = Robolectric.buildActivity(ScannerResultActivity.class,
				new Intent().putExtra("scannerCode", "1234567890123456")).setup().get();
		WebView first = (WebView) a.findViewById(R.id.webview_scanner_result);
		WebView second = (WebView) a.findViewById(R.id.webview_scanner_result_second);
		// The POST has already happened by the time setup() returns, so no waiting is needed.
		assertEquals(Config.scannerUrl, web(first).lastPostUrl);
		assertEquals("userid=u1&labelid=1234567890123456&lang=en_US&addressname=Shenzhen&addresscode=440305&jd=113.9&wd=22.5",
				new String(web(first).lastPostData));

		WebViewClient client = web(first).getWebViewClient();
		client.shouldOverrideUrlLoading(first, Config.scannerBaseUrl + "/app/company");
		assertEquals(Config.scannerBaseUrl + "/app/company", web(first).getLastLoadedUrl());
		// Only the detail pattern moves to the second view and swaps the visibility of the two
		// views; the company link above stayed in the first.
		client.shouldOverrideUrlLoading(first, LINK + 1);
		assertEquals(LINK + 1, web(second).getLastLoadedUrl());
		assertEquals(View.GONE, first.getVisibility());
		assertEquals(View.VISIBLE, second.getVisibility());
		// With the second view showing, back returns to the first view instead of closing the
		// activity.
		back(a);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(View.GONE, second.getVisibility());
		client.shouldOverrideUrlLoading(first, LINK + 2);
		// The title-bar arrow behaves like back here: after LINK + 2 opens, one click shows the
		// first view and the activity stays open.
		a.findViewById(R.id.image_title_bar_back).performClick();
		assertEquals(View.VISIBLE, first.getVisibility());
		assertFalse(a.isFinishing());

		// A tel: link leaves the WebView as ACTION_DIAL, which needs no call permission, with the
		// number kept as the intent data.
		client.shouldOverrideUrlLoading(first, "tel:4008001234");
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
	}

	@Test
	public void reCaptureOpensScanner() {
		Activity a = Robolectric.buildActivity(ReCaptureActivity.class).setup().get();
		// Building the activity is enough: it starts ScannerActivity and finishes without any user
		// input.
		assertEquals(ScannerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void backupPostsAndStacksViews() {
		// The backup activity takes "QRcode" as bytes and must post them unchanged as the body.
		byte[] code = "labelid=1234567890123456".getBytes();
		Activity a = Robolectric.buildActivity(ScannerResultActivityBackup.class,
				new Intent().putExtra("QRcode", code)).setup().get();
		WebView first = (WebView) a.findViewById(R.id.webview_scanner_result);
		assertEquals(Config.scannerUrl, web(first).lastPostUrl);
		assertArrayEquals(code, web(first).lastPostData);

		ViewGroup stack = (ViewGroup) a.findViewById(R.id.rel_custom_wv);
		web(first).getWebViewClient().shouldOverrideUrlLoading(first, LINK + 1);
		// The first detail link creates child 0 of the stack; a link from that child adds child 1.
		WebView level1 = (WebView) stack.getChildAt(0);
		assertEquals(LINK + 1, web(level1).getLastLoadedUrl());
		web(level1).getWebViewClient().shouldOverrideUrlLoading(level1, LINK + 2);
		assertEquals(LINK + 2, web(stack.getChildAt(1)).getLastLoadedUrl());
		// First back takes down the top view; level1 then opens LINK + 3 and a second back takes
		// that one down too.
		back(a);
		web(level1).getWebViewClient().shouldOverrideUrlLoading(level1, LINK + 3);
		back(a);
		// Whether back removes the top view or only hides it, exactly one stacked view must stay
		// visible.
		int shown = 0;
		for (int i = 0; i < stack.getChildCount(); i++) {
			shown += stack.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
		// The third back hides the whole stack and shows the first WebView again, without
		// finishing.
		back(a);
		assertEquals(View.GONE, stack.getVisibility());
		assertFalse(a.isFinishing());
		web(first).getWebViewClient().shouldOverrideUrlLoading(first, "tel:4008001234");
		assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
		// With nothing stacked, back finishes the activity.
		back(a);
		assertTrue(a.isFinishing());
	}
}
