/*
 * Covers GuideActivity: a three-page pager whose dot indicator and confirm button follow the
 * current page. A confirm tap records the first run in config preferences and moves on to
 * SplashActivity, and the confirm image is picked by the saved language. HomeTest.next drains the
 * started-activity queue, so each check sees only what the latest step started.
 */
package com.torlatra.productvalidate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torlatra.productvalidate.ui.activity.GuideActivity;
import com.torlatra.productvalidate.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run guide, and the later launch that skips it. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	/**
	 * Robolectric records which drawable resource a background was created from; comparing those
	 * ids avoids comparing pixels.
	 */
	static int resId(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Exactly one of the three dots, the one at selected, uses the selected drawable; the other
	 * two use the normal one.
	 */
	private static void assertIndicator(ViewGroup indicators, int selected) {
		for (int i = 0; i < 3; i++) {
			View dot = indicators.getChildAt(i).findViewById(R.id.imageview_viewpage_indicator);
			assertEquals(i == selected ? R.drawable.ov_selected : R.drawable.ov_normal, resId(dot));
		}
	}

	@Test
	public void guideThenTheSecondLaunchSkipsIt() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The first run starts nothing until the guide is confirmed.
		assertNull(HomeTest.next());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager_guide);
		ViewGroup indicators = (ViewGroup) guide.findViewById(R.id.layout_viewpager_indicator);
		View sure = guide.findViewById(R.id.image_guide_sure);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, indicators.getChildCount());
		assertIndicator(indicators, 0);
		assertEquals(View.GONE, sure.getVisibility());
		// With no language saved, the English confirm image is used.
		assertEquals(R.drawable.guide_sure_en, resId(sure));

		pager.setCurrentItem(1);
		assertIndicator(indicators, 1);
		assertEquals(View.GONE, sure.getVisibility());
		pager.setCurrentItem(2);
		assertIndicator(indicators, 2);
		assertEquals(View.VISIBLE, sure.getVisibility());

		sure.performClick();
		assertFalse(guide.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isFirst", true));
		assertTrue(guide.isFinishing());
		HomeTest.assertStarted(SplashActivity.class, HomeTest.next());

		// isFirst is now false, so a second launch finishes at once and goes straight to
		// SplashActivity.
		GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertTrue(again.isFinishing());
		HomeTest.assertStarted(SplashActivity.class, HomeTest.next());
	}

	@Test
	public void confirmImageFollowsTheLanguage() {
		String[] languages = {"zh", "ko", "de"};
		int[] images = {R.drawable.guide_sure_zh, R.drawable.guide_sure_ko, R.drawable.guide_sure_en};
		// Each language is committed before the activity is built, because the image is picked
		// during setup. "de" has no image of its own and gets the English one.
		for (int i = 0; i < 3; i++) {
			RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
					.edit().putString("choiceLanguage", languages[i]).commit();
			GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
			assertEquals(images[i], resId(guide.findViewById(R.id.image_guide_sure)));
		}
	}
}
