/*
 * Fetches a URL's body as bytes with 15-second connect and read timeouts. Any non-200 status or
 * exception gives null, which MBitmapService treats as a failed load, and the connection is
 * disconnected in every case.
 */
package com.torlatra.productvalidate.common.bitmap.download;

import com.torlatra.productvalidate.common.http.AsyncHttpClient;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads over HTTP. Any failure, including a status other than 200, gives null.
 */
public class HttpDownloader implements Downloader {

	@Override
	public byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return AsyncHttpClient.readAll(conn.getInputStream());
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
