/*
 * Runs HomeActivity against a stub HTTP server set as the proxy and checks the activity grid, the
 * failure hint with its retry, and which WebViewActivity each tap opens. Each test starts its own
 * server through home, and a test may replace it, so tearDown stops whichever server was stored
 * last.
 */
package com.torlatra.productvalidate;

import static com.torlatra.productvalidate.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatra.productvalidate.ui.activity.HomeActivity;
import com.torlatra.productvalidate.ui.activity.WebViewActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.StubServer;

/** The home tab's activity list as HomeActivity shows it, and the pages it opens (device language zh-CN). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ActiveListTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	private HomeActivity home(File data) throws Exception {
		server = StubServer.start(data);
		server.useProxy();
		// setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listFailsWithoutNetAndOnServerErrorThenRetryShowsIt() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the failed request shows the no-network hint rather than the
		// generic one.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeActivity a = home(tmp.newFolder()); // no activities.json: the server answers 500
		TextView fail = a.findViewById(R.id.tv_request_fail);
		waitUntil(() -> fail.getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.hint_request_fail_no_net), fail.getText().toString());

		// The network is back, but the server still has no data, so the retry fails with the
		// generic hint.
		shadowOf(cm).setActiveNetworkInfo(net);
		fail.performClick();
		waitUntil(() -> fail.getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.hint_request_fail), fail.getText().toString());

		server.stop();
		// A new server with the default data makes the next retry succeed.
		server = StubServer.start(StubServer.DEFAULT_DATA);
		server.useProxy();
		fail.performClick();
		GridView gv = a.findViewById(R.id.gv_home_active);
		ImageView banner = a.findViewById(R.id.image_home_active_banner);
		ImageView hot = a.findViewById(R.id.image_home_active_hot_ad);
		// The condition holds only once the grid has four cells and both image views hold bitmaps
		// of the expected widths.
		waitUntil(() -> gv.getChildCount() == 4
				&& ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 120
				&& ((BitmapDrawable) hot.getDrawable()).getBitmap().getWidth() == 60); // cropped to a circle
		assertEquals(View.GONE, fail.getVisibility());
		// Cells keep the list order, so index 3 is the fourth activity and index 0 is the first.
		View cell = gv.getChildAt(3);
		assertEquals("幸运转盘", text(cell, R.id.tv_active_gv_item_name));
		assertEquals("全国用户均可参与幸运转盘，赢取现金红包。", text(cell, R.id.tv_active_gv_item_describe));
		assertEquals("全国 幸运转盘赢红包", text(cell, R.id.tv_active_gv_item_area));
		assertEquals("扫码有礼", text(gv.getChildAt(0), R.id.tv_active_gv_item_name));
	}

	/** The next started activity is WebViewActivity showing the title and loading the url. */
	private static void assertOpens(HomeActivity a, String url, String title) {
		// getNextStartedActivity removes the intent it returns, so successive calls see the starts
		// in the order the clicks made them.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// The WebViewActivity is built from that intent so the test can check the title it shows
		// and the url its WebView loaded.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(title, text(web.getWindow().getDecorView(), R.id.tv_title_bar_title));
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview_common)).getLastLoadedUrl());
	}

	@Test
	public void gridItemBannerHotAdAndDetailOpenTheirPages() throws Exception {
		HomeActivity a = home(StubServer.DEFAULT_DATA);
		GridView gv = a.findViewById(R.id.gv_home_active);
		waitUntil(() -> gv.getChildCount() == 4);
		// Position 1 and id 1 select the second cell, whose own page and name are expected.
		gv.performItemClick(gv.getChildAt(1), 1, 1);
		assertOpens(a, "http://news.vendor.example/activity/2.jspx", "新品试用");
		a.findViewById(R.id.image_home_active_banner).performClick();
		// The banner and the hot ad share one title resource but open different activity pages.
		assertOpens(a, "http://news.vendor.example/activity/1.jspx", a.getString(2131099650));
		a.findViewById(R.id.image_home_active_hot_ad).performClick();
		assertOpens(a, "http://news.vendor.example/activity/2.jspx", a.getString(2131099650));
		a.findViewById(R.id.btn_home_active_zs_describe).performClick();
		// The describe button opens the detail page under the see_detail title.
		assertOpens(a, "http://www.company.example/", a.getString(R.string.see_detail));
	}
}
