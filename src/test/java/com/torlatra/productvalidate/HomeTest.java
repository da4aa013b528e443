/*
 * Exercises HomeActivity against the stub server. Its four radio tabs add their fragment once and
 * afterwards only hide or show it. The scanner button needs a network, and two back presses close
 * every registered activity. The discover and ranking WebViews keep their own URL and send other
 * links to WebViewActivity. The static helpers home, click, next and assertStarted are shared with
 * the other test classes.
 */
package com.torlatra.productvalidate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torlatra.productvalidate.common.config.Config;
import com.torlatra.productvalidate.ui.activity.*;
import com.torlatra.productvalidate.ui.weight.BoundScrollView;

import java.time.Duration;
import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import stubserver.StubServer;

/** Home tabs, the scanner button and the double back; the discover and ranking WebViews. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Click handlers may post fragment transactions or toasts; idling the main looper runs
		// them before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity started last, after dropping the ones started before. */
	static Intent next() {
		// Started intents queue up on the application shadow, so draining the queue both reads the
		// newest intent and clears the older ones. The result is null when nothing was started
		// since the last drain. Callers use a bare next() to clear the queue before an action.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent last = null;
		for (Intent i; (i = app.getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	static void assertStarted(Class<?> type, Intent intent) {
		// A null intent throws NullPointerException here, so the assertion also fails when nothing
		// was started.
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void tabsAreAddedOnceThenHiddenOrShown() {
		HomeActivity a = home();
		ViewGroup content = (ViewGroup) a.findViewById(R.id.activity_content);
		int[] tabs = {R.id.rb_tab1, R.id.rb_tab2, R.id.rb_tab3, R.id.rb_tab4};
		// A view that only that tab's fragment has: Active, Discover, Top, Me.
		int[] marks = {R.id.gv_home_active, R.id.webview_discover, R.id.webview_top, R.id.cimage_fragment_me_head};
		// Pages are children in the order their tabs were first clicked, which here is tab order,
		// so marks[i] matches child i. For example, round 0 at tab 3 has three children, and every
		// step of round 1 has four, since nothing more is added.
		for (int round = 0; round < 2; round++) {
			for (int t = 0; t < 4; t++) {
				click(a, tabs[t]);
				assertEquals(round == 0 ? t + 1 : 4, content.getChildCount());
				for (int i = 0; i < content.getChildCount(); i++) {
					View page = content.getChildAt(i);
					assertNotNull(page.findViewById(marks[i]));
					assertEquals(i == t, page.getVisibility() == View.VISIBLE);
				}
			}
		}
	}

	@Test
	public void recreatedHomeShowsTheChosenTabAlone() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		click(c.get(), R.id.rb_tab4);
		// After the activity is destroyed and rebuilt, tab 4 must stay checked and only the Me
		// page may be visible.
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		HomeActivity a = c.get();
		assertTrue(((RadioButton) a.findViewById(R.id.rb_tab4)).isChecked());
		ViewGroup content = (ViewGroup) a.findViewById(R.id.activity_content);
		int shown = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			View page = content.getChildAt(i);
			if (page.getVisibility() == View.VISIBLE) {
				shown++;
				assertNotNull(page.findViewById(R.id.cimage_fragment_me_head));
			}
		}
		assertEquals(1, shown);
	}

	@Test
	public void scannerButtonNeedsNetwork() {
		HomeActivity a = home();
		// Clears intents started while home was being set up.
		next();
		click(a, R.id.image_home_scanner);
		assertStarted(ScannerActivity.class, next());

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the click must start nothing and only toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(a, R.id.image_home_scanner);
		assertNull(next());
		assertEquals(a.getString(R.string.toast_net_exception), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoBacksWithinTwoSecondsFinishEveryRegisteredActivity() {
		HomeActivity a = home();
		// Built only so that it is registered; it is never touched again except to check it
		// finishes.
		Activity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.onBackPressed();
		assertEquals(a.getString(R.string.toast_click_second_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// 1.5 seconds pass between the presses, inside the two-second window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void discoverAndRankingLoadTheirUrlsAndOpenOtherLinks() {
		HomeActivity a = home();
		checkWebTab(a, R.id.rb_tab2, R.id.webview_discover, Config.discoverUrl);
		checkWebTab(a, R.id.rb_tab3, R.id.webview_top, Config.topUrl);
	}

	private void checkWebTab(HomeActivity a, int tab, int webId, String url) {
		click(a, tab);
		WebView web = (WebView) a.findViewById(webId);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Empties the queue so the assertNull below proves that loading the tab's own URL started
		// nothing.
		next();
		assertFalse(client.shouldOverrideUrlLoading(web, request(url)));
		assertNull(next());

		String link = "http://news.vendor.example/activity/1.jspx";
		// true means the WebView does not load the link itself, so its last loaded URL stays the
		// tab's URL and the link goes to WebViewActivity instead.
		assertTrue(client.shouldOverrideUrlLoading(web, request(link)));
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		Intent intent = next();
		assertStarted(WebViewActivity.class, intent);
		assertEquals(link, intent.getStringExtra("webUrl"));
		// Both tabs are expected to pass the same string resource as the page title.
		String title = a.getString(2131099663);
		assertEquals(title, intent.getStringExtra("webTitle"));

		Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(title, ((TextView) page.findViewById(R.id.tv_title_bar_title)).getText().toString());
		assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webview_common)).getLastLoadedUrl());
	}

	/** A main-frame link request, as the WebView hands it to its client. */
	private static WebResourceRequest request(final String url) {
		// A main-frame GET with a gesture, no redirect and null headers; these are all the fields
		// the interface asks for.
		return new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return true;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return true;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return null;
			}
		};
	}

	/** The home tab's scroll view also works when built in code: a pull down moves its child half as far. */
	@Test
	public void boundScrollViewBuiltInCodeLaysOutAndPulls() {
		// Built from a context alone, not inflated from a layout, with a 300-tall child in a
		// 200-tall view.
		BoundScrollView v = new BoundScrollView(RuntimeEnvironment.getApplication());
		View child = new View(v.getContext());
		v.addView(child, new BoundScrollView.LayoutParams(100, 300));
		v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 100, 200);
		// The pointer goes down at y 0 and moves to y 40, and the child is expected at y 20, half
		// the pull.
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 0, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 40, 0));
		assertEquals(20f, child.getY(), 0f);
	}
}
