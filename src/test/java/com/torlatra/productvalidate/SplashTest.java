/*
 * Robolectric tests of SplashActivity's update check. Each run writes an android_updateinfo.xml
 * and an APK into a temporary folder laid out as StubServer expects, starts a new StubServer as
 * the JVM's HTTP proxy, and builds the splash. The helpers poll for the dialog or the started
 * activity and click dialog buttons. The tests walk through every outcome: no newer version,
 * declined optional and forced updates, iMust 2, a missing file and no network all lead home or
 * finish, and an accepted update downloads the APK and starts installing it.
 */
package com.torlatra.productvalidate;

import static com.torlatra.productvalidate.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.torlatra.productvalidate.ui.activity.HomeActivity;
import com.torlatra.productvalidate.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * splash() replaces the previous server; the last one is stopped after the test.
	 */
	private StubServer server;
	/**
	 * A field, because the polling lambda in next() cannot assign a local variable.
	 */
	private Intent started;

	@After
	public void stop() {
		server.stop();
	}

	/** Runs a splash against update info of this version and iMust (no version: no file). */
	private Activity splash(String version, int must, byte[] apk) throws Exception {
		File dir = tmp.newFolder(), si = new File(dir, "updates.example/si");
		si.mkdirs();
		if (version != null) {
			// The info names a version, iMust and the URL of x.apk, which is written next to it.
			Files.write(new File(si, "android_updateinfo.xml").toPath(), ("<info><version>" + version + "</version><iMust>" + must
					+ "</iMust><description>new</description><url>http://updates.example/si/x.apk</url></info>").getBytes());
			Files.write(new File(si, "x.apk").toPath(), apk);
		}
		if (server != null) {
			server.stop();
		}
		server = StubServer.start(dir);
		// Routing plain HTTP through the stub lets the app reach updates.example without real
		// network access.
		server.useProxy();
		// Clearing old dialogs makes dialog() wait for this splash's dialog instead of returning
		// an earlier one.
		ShadowAlertDialog.reset();
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	private Intent next() throws Exception {
		waitUntil(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started;
	}

	private AlertDialog dialog() throws Exception {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(int button) throws Exception {
		dialog().getButton(button).performClick();
		// Idling the main looper runs the work the button's handler posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertHome() throws Exception {
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One marked byte means the read-back comparison checks content, not just length; when the
		// download ends, the progress must equal all 20000 bytes.
		byte[] apk = new byte[20000];
		apk[7] = 42;
		splash("2.0", 0, apk);
		click(AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is given a file: URI to the downloaded copy, whose bytes must equal the
		// served APK.
		assertEquals("file", install.getData().getScheme());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(apk.length, progress.getProgress());
	}

	@Test
	public void branches() throws Exception {
		byte[] apk = new byte[1];
		// "1.0" does not trigger an update prompt and goes straight home, while "2.0" does.
		splash("1.0", 0, apk);
		assertHome();
		splash("2.0", 0, apk);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertHome();
		// iMust 1: declining finishes the splash without opening home.
		Activity forced = splash("2.0", 1, apk);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(forced.isFinishing());
		assertNull(shadowOf(forced).getNextStartedActivity());
		// iMust 2 shows the R.string.msg dialog; accepting it still goes home.
		Activity test = splash("2.0", 2, apk);
		assertEquals(test.getString(R.string.msg), shadowOf(dialog()).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertHome();
		// Without an update file the server answers 404, and the splash still goes home.
		splash(null, 0, apk);
		assertHome();
		// With no active network, the splash goes home even though an update exists.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		splash("2.0", 0, apk);
		assertHome();
	}
}
