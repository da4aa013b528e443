/*
 * Each get or post starts a new thread that runs one HttpURLConnection request and reports to the
 * response handler, which forwards the outcome to its own looper. A 2xx body is read whole as a
 * UTF-8 string; any other status becomes an IOException and goes to sendFailure. The caller gets
 * no handle to the request, so it cannot be cancelled.
 */
package com.torlatra.productvalidate.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs each request on its own background thread with HttpURLConnection and hands the answer to
 * the response handler.
 */
public class AsyncHttpClient {
	private static final int TIMEOUT = 30000;

	/**
	 * The params are added to the URL as its query.
	 */
	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Appends with & when the URL already has a query; e.g. "a?x=1" with params y=2 gives
		// "a?x=1&y=2". Empty params leave the URL unchanged.
		String query = params == null ? "" : params.toEncodedString();
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		execute(url, null, responseHandler);
	}

	/**
	 * The params are sent as an application/x-www-form-urlencoded body.
	 */
	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// A non-null body, even an empty one, is what makes request use POST.
		execute(url, params == null ? "" : params.toEncodedString(), responseHandler);
	}

	private void execute(final String url, final String body, final AsyncHttpResponseHandler responseHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String content = request(url, body);
					if (responseHandler != null) {
						responseHandler.sendSuccess(content);
					}
				} catch (IOException e) {
					if (responseHandler != null) {
						responseHandler.sendFailure(e);
					}
				}
			}
		}).start();
	}

	private String request(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			// Any status outside 200-299, e.g. 404, throws, so onSuccess only ever sees 2xx
			// bodies.
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies up to 4 KB at a time until read returns -1 at the end of the stream.
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
