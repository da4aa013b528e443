/*
 * Tests third-party login on the home and Me tabs, with ShareSDK sign-in accounts set per test and
 * the stub server recording each user. Entry points that need a user open LoginDialog. Choosing QQ
 * or WeChat signs in, caches the profile in userInfo preferences and updates the Me tab. Once
 * logged in, the same entry points start WebViewPostActivity, which posts the user id.
 * PostRecordingWebView replaces WebView behaviour for every test here, so assertPost can read the
 * URL and body that were posted.
 */
package com.torlatra.productvalidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.torlatra.productvalidate.common.config.Config;
import com.torlatra.productvalidate.entity.UserInfo;
import com.torlatra.productvalidate.ui.activity.HomeActivity;
import com.torlatra.productvalidate.ui.activity.WebViewPostActivity;
import com.torlatra.productvalidate.ui.activity.dialog.LoginDialog;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AppTestSupport.PostRecordingWebView.class)
public class LoginTest {
	static final String IMG = "http://img.vendor.example/head/";
	StubServer server;
	HomeActivity home;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		// Both platforms start with null account data, so a login before a test sets an account
		// leaves the user logged out.
		ShareSDK.setSignInAccount(QQ.NAME, null, null, null, null, null);
		ShareSDK.setSignInAccount(Wechat.NAME, null, null, null, null, null);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	View v(int id) {
		return home.findViewById(id);
	}

	void tab(int id) {
		((RadioButton) v(id)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	int headWidth() {
		// The head bitmap's width tells the images apart: 64 for the served head that logins wait
		// for, and 96 for the default head after logout.
		return ((BitmapDrawable) ((ImageView) v(R.id.cimage_fragment_me_head)).getDrawable()).getBitmap().getWidth();
	}

	SharedPreferences user() {
		return home.getSharedPreferences("userInfo", 0);
	}

	/** Taps the view and answers the login dialog it must open with the given choice. */
	void login(int from, int choice) {
		// Keeping the dialog seen before the tap lets the check prove that this tap opened a new
		// one.
		Dialog before = ShadowDialog.getLatestDialog();
		v(from).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != before && d instanceof LoginDialog && d.isShowing());
		// The chosen view runs the login or the cancel; idling the main looper runs whatever it
		// posted.
		d.findViewById(choice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads alternating keys and values, so map("a", "b") gives {a=b}. An odd count throws
	 * ArrayIndexOutOfBoundsException on the missing value.
	 */
	static HashMap<String, Object> map(String... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	void loginQq() throws Exception {
		// figureurl_qq_2 is empty, and the head URL later expected is the figureurl_2 value, not
		// the figureurl_1 one.
		ShareSDK.setSignInAccount(QQ.NAME, "qq-id", "tok", "qq", null, map("nickname", "企鹅", "province", "广东",
				"city", "深圳", "figureurl_qq_2", "", "figureurl_2", IMG + "qq.png", "figureurl_1", IMG + "wx.png",
				"figureurl_qq_1", "", "figureurl", "", "gender", "男"));
		tab(R.id.rb_tab4);
		login(R.id.lin_login_icon, R.id.lin_login_icon_qq);
		// Login counts as finished only once the server has recorded the user and the served head
		// has replaced the default.
		AppTestSupport.waitUntil(() -> server.hasUser("qq-id") && headWidth() == 64);
	}

	@Test
	public void qqLoginAfterCancelledOne() throws Exception {
		tab(R.id.rb_tab4);
		login(R.id.lin_login_icon, R.id.lin_login_icon_qq);
		// With no QQ account set, the choice leaves the user logged out and the exit button
		// hidden.
		assertEquals(home.getString(R.string.loginNotice), text(R.id.tv_fragment_me_nick));
		assertEquals(View.INVISIBLE, v(R.id.btn_fragment_me_exit).getVisibility());
		assertFalse(user().getBoolean("hasLogin", false));
		// the login action sent system-wide, not by the login dialog, is not taken
		home.sendBroadcast(new Intent("com.echo.login.receiver.information").putExtra("isLoginSuccess", true)
				.putExtra("userInfo", new UserInfo()));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(user().getBoolean("hasLogin", false));

		loginQq();
		assertEquals("企鹅", text(R.id.tv_fragment_me_nick));
		assertEquals(View.VISIBLE, v(R.id.btn_fragment_me_exit).getVisibility());
		assertTrue(user().getBoolean("hasLogin", false));
		assertEquals("qq-id", user().getString("openId", null));
		assertEquals(IMG + "qq.png", user().getString("headUrl", null));
		assertEquals("深圳", user().getString("city", null));
	}

	/** The "me" tab opens after the login: ActiveFragment alone caches what MeFragment then shows. */
	@Test
	public void wechatLoginFromCheckIn() throws Exception {
		ShareSDK.setSignInAccount(Wechat.NAME, "wx-user", "tok", "wx", null, map("openid", "wx-open", "unionid", "u",
				"nickname", "微信人", "headimgurl", IMG + "wx.png", "sex", "0", "province", "广东", "city", "广州",
				"country", "中国", "language", "zh_CN"));
		// The dialog is opened from check-in on the home tab before the Me tab has ever been
		// shown.
		login(R.id.rel_home_active_game_sign_in, R.id.lin_login_icon_wechat);
		tab(R.id.rb_tab4);
		AppTestSupport.waitUntil(() -> server.hasUser("wx-open") && headWidth() == 64);
		assertEquals("微信人", text(R.id.tv_fragment_me_nick));
		assertEquals(View.VISIBLE, v(R.id.btn_fragment_me_exit).getVisibility());
		assertEquals("wx-open", user().getString("openId", null));
		// The profile's sex "0" is expected to be cached as "女".
		assertEquals("女", user().getString("gender", null));
	}

	/**
	 * Taps an entry, builds the WebViewPostActivity it started from that intent, and compares the
	 * recorded post URL, the body decoded as UTF-8, and the title text with the string resource.
	 */
	void assertPost(int from, String url, int title, String body) throws Exception {
		v(from).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewPostActivity.class.getName(), i.getComponent().getClassName());
		WebViewPostActivity page = Robolectric.buildActivity(WebViewPostActivity.class, i).setup().get();
		AppTestSupport.PostRecordingWebView web = Shadow.extract(page.findViewById(R.id.webview_scanner_result));
		assertEquals(url, web.lastPostUrl);
		assertEquals(body, new String(web.lastPostData, "UTF-8"));
		assertEquals(home.getString(title), ((TextView) page.findViewById(R.id.tv_title_bar_title)).getText().toString());
	}

	@Test
	public void gamesAndRecordNeedLogin() throws Exception {
		// While logged out, each of the three entries opens the login dialog, and cancelling
		// starts nothing, so the first started intent in assertPost is the post page.
		login(R.id.rel_home_active_game_sign_in, R.id.btn_third_login_cancle);
		login(R.id.rel_home_active_game_fortune, R.id.btn_third_login_cancle);
		tab(R.id.rb_tab4);
		login(R.id.rel_fragment_me_zs_record, R.id.btn_third_login_cancle);

		loginQq();
		assertPost(R.id.rel_fragment_me_zs_record, Config.zsRecordUrl, R.string.zs_record, "userid=qq-id");
		tab(R.id.rb_tab1);
		// The sign-in body carries the nickname and the head URL as plain text, without URL
		// encoding.
		assertPost(R.id.rel_home_active_game_sign_in, Config.activeSignIn, R.string.signIn,
				"userid=qq-id&nickname=企鹅&headimg=" + IMG + "qq.png");
		assertPost(R.id.rel_home_active_game_fortune, Config.activeGameFortune, R.string.try_your_luck, "userid=qq-id");
	}

	@Test
	public void loginWithoutOpenIdPostsNothing() throws Exception {
		ShareSDK.setSignInAccount(Wechat.NAME, "wx-user", "tok", "wx", null, map("openid", "", "unionid", "",
				"nickname", "n", "headimgurl", "", "sex", "1", "province", "", "city", "", "country", "", "language", ""));
		tab(R.id.rb_tab4);
		login(R.id.lin_login_icon, R.id.lin_login_icon_wechat);
		// An empty openid still counts as logged in, as the visible exit button shows, yet no
		// entry may start a page.
		assertEquals(View.VISIBLE, v(R.id.btn_fragment_me_exit).getVisibility());
		v(R.id.rel_fragment_me_zs_record).performClick();
		assertEquals(home.getString(R.string.tip_trace_fail), ShadowToast.getTextOfLatestToast());
		tab(R.id.rb_tab1);
		v(R.id.rel_home_active_game_sign_in).performClick();
		v(R.id.rel_home_active_game_fortune).performClick();
		// One toast comes from the record entry and one from each game entry, the last being
		// data_error.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(home.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void logout() throws Exception {
		loginQq();
		v(R.id.btn_fragment_me_exit).performClick();
		assertEquals(home.getString(R.string.loginNotice), text(R.id.tv_fragment_me_nick));
		// Logout restores the 96-wide default head and clears the cached profile, and both entries
		// ask for login again.
		assertEquals(96, headWidth());
		assertEquals(View.INVISIBLE, v(R.id.btn_fragment_me_exit).getVisibility());
		assertFalse(user().getBoolean("hasLogin", true));
		assertEquals("", user().getString("openId", ""));
		assertEquals("", user().getString("nickname", ""));
		login(R.id.rel_fragment_me_zs_record, R.id.btn_third_login_cancle);
		tab(R.id.rb_tab1);
		login(R.id.rel_home_active_game_sign_in, R.id.btn_third_login_cancle);
	}
}
