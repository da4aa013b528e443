/*
 * Shared test helpers: a stub server started as the proxy, polling of the main looper while real
 * background threads finish, and a WebView shadow that keeps the last postUrl call.
 */
package com.torlatra.productvalidate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the tests share: the stub server as the HTTP proxy, waiting for background work, and a
 * WebView shadow that records postUrl.
 */
public class AppTestSupport {

	/** The stub server with its own data, set as the JVM's HTTP proxy. */
	public static StubServer startServer() throws Exception {
		StubServer server = StubServer.start(StubServer.DEFAULT_DATA);
		server.useProxy();
		return server;
	}

	/** Runs the main looper until the condition holds; background threads run for real. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after ten seconds with an assertion failure, and an exception from the
		// condition ends the wait at once.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// The short sleep gives background threads time to run between polls.
			Thread.sleep(20);
		}
	}

	/** Use with @Config(shadows = PostRecordingWebView.class). */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		public String lastPostUrl;
		public byte[] lastPostData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			lastPostUrl = url;
			lastPostData = postData;
		}
	}
}
