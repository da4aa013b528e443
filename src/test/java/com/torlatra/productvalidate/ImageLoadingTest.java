/*
 * Checks MBitmapService display against the stub server. Images reach the home grid and the Me
 * head, a missing image ends on the given failed bitmap, and a repeat display is served first from
 * the memory cache and then, by a new service, from the disk cache. Clear cache on the settings
 * screen empties that disk cache. NATIVE graphics give real pixels, so the helpers compare the
 * centre colour of the served PNG with the centre colour a view draws. setUp drops the service
 * singleton before each test.
 */
package com.torlatra.productvalidate;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatra.productvalidate.common.bitmap.MBitmapService;
import com.torlatra.productvalidate.common.config.SDCardConfig;
import com.torlatra.productvalidate.ui.activity.HomeActivity;
import com.torlatra.productvalidate.ui.activity.SettingActivity;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import stubserver.StubServer;

/** Images from the stub server, the failed bitmap, the memory and disk caches, clear cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {
	StubServer server;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// External storage reads as mounted in every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		newService();
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Drops the MBitmapService singleton, with its memory cache. */
	private static void newService() throws Exception {
		// Reaches the private static field instance through reflection. A renamed field makes
		// setUp throw NoSuchFieldException.
		Field f = MBitmapService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The colour of the PNG that the stub server serves at this path. */
	private static int served(String path) throws IOException {
		// Decodes the file from the server's data folder, not over HTTP, so the expected colour
		// does not depend on the code under test.
		byte[] png = Files.readAllBytes(new File(StubServer.DEFAULT_DATA, "img.vendor.example/" + path).toPath());
		Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The colour drawn at the centre of the view. */
	private static int shown(View v) {
		// A view never laid out has zero width. Giving it 64 by 64 makes drawing possible, with
		// the centre sampled at pixel (32, 32).
		if (v.getWidth() == 0) {
			v.layout(0, 0, 64, 64);
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	/**
	 * The placeholder's drawn colour. Tests assert that the served colour differs from it, so a
	 * wait for the served colour cannot end while the placeholder is still showing.
	 */
	private int placeholder(int resId) {
		ImageView v = new ImageView(app);
		v.setImageResource(resId);
		return shown(v);
	}

	private static Bitmap bitmapOf(ImageView v) {
		// The cast assumes that any drawable set on the view is a BitmapDrawable.
		return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void homeIconAndMeHeadShowTheServedImages() throws Exception {
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("hasLogin", true)
				.putString("headUrl", "http://img.vendor.example/head/qq.png").putString("nickname", "Ann").commit();
		HomeActivity home = HomeTest.home();
		final GridView grid = (GridView) home.findViewById(R.id.gv_home_active);
		// The grid fills only after home's data load from the stub server.
		AppTestSupport.waitUntil(() -> grid.getChildCount() > 0);
		final View icon = grid.getChildAt(0).findViewById(R.id.image_active_gv_item_icon);
		final int iconColour = served("active/5.png");
		assertNotEquals(iconColour, placeholder(R.drawable.active_gv_item_default));
		AppTestSupport.waitUntil(() -> shown(icon) == iconColour);

		HomeTest.click(home, R.id.rb_tab4);
		assertEquals("Ann", ((TextView) home.findViewById(R.id.tv_fragment_me_nick)).getText().toString());
		final View head = home.findViewById(R.id.cimage_fragment_me_head);
		final int headColour = served("head/qq.png");
		assertNotEquals(headColour, placeholder(R.drawable.default_head_pic));
		AppTestSupport.waitUntil(() -> shown(head) == headColour);
	}

	@Test
	public void missingImageShowsTheFailedBitmap() throws Exception {
		Bitmap loading = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		Bitmap failed = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		final ImageView v = new ImageView(app);
		// Both bitmaps are compared by identity: loading must be set at once, and failed once the
		// fetch of the missing image ends.
		MBitmapService.getInstance(app).display(v, "http://img.vendor.example/active/99.png", loading, failed);
		assertSame(loading, bitmapOf(v));
		AppTestSupport.waitUntil(() -> bitmapOf(v) == failed);
	}

	/**
	 * LEGACY graphics: in NATIVE mode BitmapFactory.decodeFile, which reads the disk cache, throws
	 * on Java 17 without --add-opens java.base/java.io=ALL-UNNAMED. LEGACY bitmaps record their source.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void secondDisplayNeedsNoServerAndClearCacheEmptiesTheFolder() throws Exception {
		String url = "http://img.vendor.example/head/wx.png";
		File dir = new File(SDCardConfig.getImageCachePath(app));
		// The assertions below inspect dir, the folder this service is built on.
		MBitmapService service = MBitmapService.create(MBitmapService.getInstance(app), app, dir.getPath());
		final ImageView first = new ImageView(app);
		service.display(first, url);
		AppTestSupport.waitUntil(() -> first.getDrawable() != null);
		File[] cached = dir.listFiles();
		// One URL gives exactly one cached file, holding the same bytes as the served PNG.
		assertEquals(1, cached == null ? 0 : cached.length);
		assertArrayEquals(Files.readAllBytes(new File(StubServer.DEFAULT_DATA, "img.vendor.example/head/wx.png").toPath()),
				Files.readAllBytes(cached[0].toPath()));

		// Stopping the server shows that the later displays need no network.
		server.stop();
		// From memory: at once, without running the main looper.
		ImageView second = new ImageView(app);
		service.display(second, url);
		assertSame(bitmapOf(first), bitmapOf(second));

		// A new service has an empty memory cache: from the disk cache.
		newService();
		service = MBitmapService.create(MBitmapService.getInstance(app), app, dir.getPath());
		final ImageView third = new ImageView(app);
		service.display(third, url);
		// Unlike the memory hit, the disk hit is not shown at once; the drawable appears only
		// after waiting.
		assertNull(third.getDrawable());
		AppTestSupport.waitUntil(() -> third.getDrawable() != null);
		// LEGACY bitmap shadows record the file they were decoded from, which proves the bitmap
		// came from the cached file.
		assertEquals(cached[0].getAbsolutePath(), Shadows.shadowOf(bitmapOf(third)).getCreatedFromPath());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		HomeTest.click(settings, R.id.rel_setting_clear_cache);
		// The folder must still exist and be empty, because list() on a missing folder returns
		// null and length would throw.
		assertEquals(0, dir.list().length);
		assertEquals(app.getString(R.string.clear_cache_done), ShadowToast.getTextOfLatestToast());
	}
}
