/*
 * Robolectric tests of the settings screen, the about and help screens, and choosing a language.
 * Navigation goes through HomeTest helpers, and open() builds whatever activity a captured intent
 * names. The language tests store choiceLanguage in the "config" preferences before each activity
 * is built, then check which drawables the activity picks. The language-choice test installs a
 * SecurityManager so that the app's System.exit(0) becomes a catchable exception.
 */
package com.torlatra.productvalidate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatra.productvalidate.common.util.LanguageUtil;
import com.torlatra.productvalidate.ui.activity.*;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import stubserver.StubServer;

/** Settings rows, about and help, and setting the language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Activities built after this call read the stored value; "" stands for the device language,
	 * as the test below notes.
	 */
	static void setLanguage(String language) {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
				.edit().putString("choiceLanguage", language).commit();
	}

	/**
	 * Robolectric only records started intents, so this builds the activity class named in the
	 * intent's component, passing the same intent; an unknown class name fails the test.
	 */
	static Activity open(Intent intent) {
		Class<? extends Activity> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void settingsRowsOpenAboutHelpAndTheMarket() throws Exception {
		// The home screen is built with mounted storage and a running stub server; the server is
		// stopped in finally even when an assertion fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StubServer server = AppTestSupport.startServer();
		try {
			HomeActivity home = HomeTest.home();
			HomeTest.click(home, R.id.rb_tab4);
			// The intent started by the tab click is taken off the queue, so the next call to
			// next() returns the settings intent.
			HomeTest.next();
			HomeTest.click(home, R.id.rel_fragment_me_setting);
			Intent intent = HomeTest.next();
			HomeTest.assertStarted(SettingActivity.class, intent);
			Activity settings = open(intent);

			HomeTest.click(settings, R.id.rel_setting_about_us);
			HomeTest.assertStarted(AboutUsActivity.class, HomeTest.next());
			HomeTest.click(settings, R.id.rel_setting_help_used);
			HomeTest.assertStarted(HelpActivity.class, HomeTest.next());
			HomeTest.click(settings, R.id.rel_setting_app_comment);
			Intent market = HomeTest.next();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://details?id=com.torlatra.productvalidate", market.getDataString());
			// no app store to take it: the settings stay open
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			HomeTest.click(settings, R.id.rel_setting_app_comment);
			assertFalse(settings.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aboutShowsTheVersionAndImagesFollowTheLanguage() {
		// "" leaves the device's language (en-US here).
		String[] languages = {"", "zh", "ko"};
		// about and help are indexed in parallel with languages: index 0 gives the _en images, 1
		// the unsuffixed (zh) ones and 2 the _ko ones.
		int[] about = {R.drawable.activity_about_us_en, R.drawable.activity_about_us_zh, R.drawable.activity_about_us_ko};
		int[][] help = {
				{R.drawable.app_help_gangwan_en, R.drawable.app_help_yamasaki_en},
				{R.drawable.app_help_gangwan, R.drawable.app_help_yamasaki},
				{R.drawable.app_help_gangwan_ko, R.drawable.app_help_yamasaki_ko}};
		for (int i = 0; i < 3; i++) {
			setLanguage(languages[i]);
			Activity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
			// The version text stays "v1.0" in every language.
			assertEquals("v1.0", ((TextView) a.findViewById(R.id.tv_about_us_version)).getText().toString());
			assertEquals(about[i], GuideTest.resId(a.findViewById(R.id.image_about_us)));

			Activity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
			ViewGroup pager = (ViewGroup) h.findViewById(R.id.viewPager_help);
			// The pager holds the current page and the next one.
			for (int p = 0; p < 2; p++) {
				ImageView page = (ImageView) pager.getChildAt(p);
				// getCreatedFromResId shows which resource the page's drawable was loaded from.
				assertEquals(help[i][p], shadowOf(page.getDrawable()).getCreatedFromResId());
			}
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void chosenLanguageIsShownStoredAndRestartsAtHome() {
		Activity a = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
		HomeTest.click(a, R.id.btn_language_ko);
		// After the Korean button is pressed, the label reads in Chinese.
		assertEquals("设置语言为：韩文", ((TextView) a.findViewById(R.id.tv_choice_language)).getText().toString());

		// System.exit(0) would end the test JVM: this manager turns it into an exception.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			a.findViewById(R.id.btn_title_bar_right).performClick();
			// Reaching this line means the click returned without calling System.exit.
			fail("no System.exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removing the manager in finally keeps later tests able to exit normally;
			// setSecurityManager itself is refused by newer JVMs unless they are started with
			// java.security.manager=allow.
			System.setSecurityManager(null);
		}
		// Before exiting, the activity must have started Home as a fresh task, killed its own
		// process and stored "ko".
		Intent intent = HomeTest.next();
		HomeTest.assertStarted(HomeActivity.class, intent);
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("ko", LanguageUtil.getLanguage(a));
	}
}
