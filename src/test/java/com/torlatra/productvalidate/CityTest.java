/*
 * Drives the city picker end to end against the stub server. HomeActivity's content fragment
 * starts CityActivity for a result, and the test walks provinces, cities and areas by clicking
 * list rows. It then checks the result intent, the saved config preferences and the address shown
 * back on home. The helpers rows, item and pick all read the current adapter through the field lv,
 * so lv must be set once CityActivity is built and before any of them is called.
 */
package com.torlatra.productvalidate;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatra.productvalidate.entity.City;
import com.torlatra.productvalidate.ui.activity.CityActivity;
import com.torlatra.productvalidate.ui.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CityTest {
	StubServer server;
	/**
	 * Stays null until the test has built CityActivity; every helper dereferences it.
	 */
	ListView lv;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds each row's view through the adapter instead of reading on-screen children, so rows
	 * beyond the visible area count too. Names come back in adapter order, so indexOf on the
	 * result is an adapter position.
	 */
	List<String> rows() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			names.add(((TextView) row.findViewById(R.id.tv_city_lv_item_name)).getText().toString());
		}
		return names;
	}

	/**
	 * A name not in the list gives indexOf -1, which is passed to getItem unchanged.
	 */
	City item(String name) {
		return (City) lv.getAdapter().getItem(rows().indexOf(name));
	}

	void pick(String name) {
		int i = rows().indexOf(name);
		// A freshly built row view stands in for the tapped view, and the row index is passed as
		// both position and id.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	@Test
	public void chooseCityAndArea() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View loading = home.findViewById(R.id.view_home_active_loading);
		// The home screen's first load from the stub server must finish before its fragment starts
		// the picker.
		AppTestSupport.waitUntil(() -> loading.getVisibility() == View.GONE);
		home.getSupportFragmentManager().findFragmentById(R.id.activity_content)
				.startActivityForResult(new Intent(home, CityActivity.class), 10010);
		// Robolectric records the started intent instead of launching it. The same intent builds
		// CityActivity here and is later handed back when home receives the result.
		Intent started = shadowOf(home).getNextStartedActivity();
		CityActivity city = Robolectric.buildActivity(CityActivity.class, started).setup().get();
		lv = city.findViewById(R.id.lv_city_choiced);
		View back = city.findViewById(R.id.image_title_bar_back);

		// Each pick moves one level down and each back press one level up, so the list content
		// shows which level is open.
		assertEquals(asList("香港", "澳门", "台湾", "北京市"), rows().subList(0, 4));
		assertTrue(rows().contains("广东省"));
		pick("广东省");
		assertTrue(rows().contains("广州市") && !rows().contains("广东省"));
		pick("广州市");
		assertEquals(440106, item("天河区").getCityCode());
		back.performClick();
		assertTrue(rows().contains("深圳市") && !rows().contains("天河区"));
		back.performClick();
		assertEquals("香港", rows().get(0));
		// 北京市 is a municipality: picking it at province level shows one city row of the same name,
		// and picking that row shows its areas.
		pick("北京市");
		assertEquals(asList("北京市"), rows());
		pick("北京市");
		assertEquals("东城区", rows().get(0));
		pick("东城区");

		// Picking an area finishes the picker with result code 1, puts the chosen City under
		// "ChoicedCity", and saves province, city, area and area code in config.
		assertTrue(city.isFinishing());
		assertEquals(1, shadowOf(city).getResultCode());
		Intent data = shadowOf(city).getResultIntent();
		assertEquals(110101, ((City) data.getSerializableExtra("ChoicedCity")).getCityCode());
		SharedPreferences cfg = home.getSharedPreferences("config", 0);
		assertTrue(cfg.getBoolean("cityHasChoiced", false));
		assertEquals(asList("北京市", "北京市", "东城区", 110101), asList(cfg.getString("cityProvince", null),
				cfg.getString("cityCity", null), cfg.getString("cityArea", null), cfg.getInt("cityAreaCode", 0)));

		// Delivers the picker's result to home as the system would. Home shows the city and
		// city·area, then starts a new load, so loading is visible at once and the wait lets it
		// finish.
		shadowOf(home).receiveResult(started, 1, data);
		assertEquals("北京市", ((TextView) home.findViewById(R.id.tv_home_active_address)).getText().toString());
		assertEquals("北京市·东城区", ((TextView) home.findViewById(R.id.tv_home_active_address_detail)).getText().toString());
		assertEquals(View.VISIBLE, loading.getVisibility());
		AppTestSupport.waitUntil(() -> loading.getVisibility() == View.GONE);

		// At the top level, back finishes the picker instead of moving up.
		city = Robolectric.buildActivity(CityActivity.class, started).setup().get();
		city.findViewById(R.id.image_title_bar_back).performClick();
		assertTrue(city.isFinishing());
	}
}
