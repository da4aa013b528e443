/*
 * Streams the APK at a url into a file under the app's external storage folder, reporting progress
 * on a ProgressDialog, and later opens that same file with the package installer. Both steps
 * derive the file from the url, so installApk must receive the entity whose url was downloaded.
 */
package com.torlatra.productvalidate.service.apkupdate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torlatra.productvalidate.common.config.SDCardConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK to the app's folder on external storage and hands it to the installer.
 */
public class DownloadManager {

	/**
	 * Runs on the caller's thread, showing size and progress on pd. True when the whole file
	 * arrived.
	 */
	public static boolean download(String url, ProgressDialog pd) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// This is -1 when the server sends no length, and the result check below then accepts
			// any stream that reads to its end.
			int length = conn.getContentLength();
			pd.setMax(length);
			File file = apkFile(pd.getContext(), url);
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			int total = 0;
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					total += n;
					pd.setProgress(total);
				}
			} finally {
				in.close();
				out.close();
			}
			// With a length of 1000, the result is true only if exactly 1000 bytes were read; a
			// stream that ends at 800 gives false.
			return length < 0 || total == length;
		} finally {
			conn.disconnect();
		}
	}

	public static void installApk(Activity activity, UpdateInfoEntity info) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile(activity, info.getUrl())), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	private static File apkFile(Context context, String url) {
		// The file name is the url's last path segment, so "a/b/app.apk" becomes "app.apk", and
		// urls ending the same way share one file.
		return new File(SDCardConfig.getBasePath(context), url.substring(url.lastIndexOf('/') + 1));
	}
}
