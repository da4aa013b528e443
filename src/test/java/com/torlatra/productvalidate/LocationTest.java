/*
 * Tests how HomeActivity turns a location into the address texts and cached config values, in the
 * zh-rCN locale. In two tests the real AMap SDK fails, and a simulated network fix from
 * LocationManager is then resolved by a shadowed Geocoder or, when that has no answer, by a web
 * geocoder on the stub server. In the third, a shadowed AMapLocationClient captures the listener,
 * and the test feeds it AMapLocation objects directly. Every test must call startHome, which
 * starts the server that tearDown stops.
 */
package com.torlatra.productvalidate;

import static com.torlatra.productvalidate.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.torlatra.productvalidate.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/** Locating the user from the home tab, as HomeActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LocationTest {
	private StubServer server;
	private HomeActivity a;
	private TextView addr, detail;

	@After
	public void tearDown() {
		server.stop();
	}

	private void startHome() throws Exception {
		server = AppTestSupport.startServer();
		a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		addr = a.findViewById(R.id.tv_home_active_address);
		detail = a.findViewById(R.id.tv_home_active_address_detail);
	}

	private String cached(String key) {
		// getAll returns values of any stored type, so toString lets stored numbers be compared as
		// text. A missing key throws NullPointerException.
		return a.getSharedPreferences("config", 0).getAll().get(key).toString();
	}

	/** The real AMap SDK fails here (its own thread needs real time, the clock moves); then a network fix. */
	private void amapFailsThenFix(double lat, double lng) throws Exception {
		startHome();
		String fail = a.getString(2131099688);
		// Polls at most 60 times. Each pass sleeps 250 ms of real time for the SDK thread and
		// advances the main looper one second, until the detail text shows the failure string.
		for (int i = 0; i < 60 && !fail.equals(detail.getText().toString()); i++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(fail, addr.getText().toString());
		LocationManager lm = a.getSystemService(LocationManager.class);
		// The fix comes from the network provider, which is enabled first.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// Latitude and longitude are cached as soon as the fix arrives, before any place name is
		// known.
		assertEquals(String.valueOf(lat), cached("Latitude"));
		assertEquals(String.valueOf(lng), cached("Longitude"));
	}

	@Test
	public void fixWithoutGeocoderAnswerShowsTheWebGeocodersPlace() throws Exception {
		amapFailsThenFix(23.1291, 113.2644);
		// The web geocoder answers asynchronously, so the test waits for the detail text. That
		// text is province plus city, while the address text is the province.
		waitUntil(() -> "广东省广州市".equals(detail.getText().toString()));
		assertEquals("广东省", addr.getText().toString());
		assertEquals("中国广东省广州市天河区天河路385号", cached("address"));
	}

	@Implements(Geocoder.class)
	public static class AnsweringGeocoder {
		/**
		 * Static, so it is shared across tests; each test that relies on it clears and refills it
		 * first.
		 */
		static List<Address> answer = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return answer;
		}
	}

	@Test
	@Config(shadows = AnsweringGeocoder.class)
	public void fixWithGeocoderAnswerShowsLocalityAndSubLocality() throws Exception {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("广州市");
		address.setSubLocality("天河区");
		address.setAddressLine(0, "广东省广州市天河区天河路385号");
		AnsweringGeocoder.answer.clear();
		AnsweringGeocoder.answer.add(address);
		amapFailsThenFix(23.1291, 113.2644);
		assertEquals("广州市", addr.getText().toString());
		assertEquals("广州市·天河区", detail.getText().toString());
		assertEquals("广东省", cached("cityProvince"));
		assertEquals("广州市", cached("cityCity"));
		assertEquals("天河区", cached("cityArea"));
		assertEquals("广东省广州市天河区天河路385号", cached("address"));
	}

	@Implements(AMapLocationClient.class)
	public static class RecordingAMapClient {
		/**
		 * Captured when HomeActivity sets up its client, so tests can deliver locations by calling
		 * it directly.
		 */
		static AMapLocationListener listener;

		@Implementation
		protected void setLocationListener(AMapLocationListener l) {
			listener = l;
		}
	}

	private void amapFix(String province, String city, String district, int code, String detailText) {
		AMapLocation loc = new AMapLocation("network");
		// Error code 0 marks success. The city code and coordinates are the same for every call,
		// so only the names decide the area code.
		loc.setErrorCode(0);
		loc.setProvince(province);
		loc.setCity(city);
		loc.setDistrict(district);
		loc.setCityCode("020");
		loc.setAddress(district + "1号");
		loc.setLatitude(23.5);
		loc.setLongitude(113.5);
		RecordingAMapClient.listener.onLocationChanged(loc);
		shadowOf(Looper.getMainLooper()).idle();
		// The area code comes from the names: 广东省, 广州市, 天河区 gives 440106, and 北京市, 北京市, 东城区 gives
		// 110101. The default of -1 makes a missing value fail.
		assertEquals(code, a.getSharedPreferences("config", 0).getInt("cityAreaCode", -1));
		assertEquals(detailText, detail.getText().toString());
		// The address text is the detail text up to the '·', so "广东省·广州市" gives "广东省".
		assertEquals(detailText.substring(0, detailText.indexOf('·')), addr.getText().toString());
		assertEquals(city, cached("cityCity"));
		assertEquals("23.5", cached("Latitude"));
	}

	@Test
	@Config(shadows = RecordingAMapClient.class)
	public void amapSuccessCachesAreaCodeForProvinceCityAndMunicipality() throws Exception {
		// Cleared so that a listener captured in an earlier test cannot stand in for this test's.
		RecordingAMapClient.listener = null;
		startHome();
		amapFix("广东省", "广州市", "天河区", 440106, "广东省·广州市");
		// For a province the detail shows province·city. For a municipality, whose province and
		// city names match, it shows city·district.
		amapFix("北京市", "北京市", "东城区", 110101, "北京市·东城区");
	}
}
