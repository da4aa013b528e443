/*
 * Resolves a storage root and the app's base, cache, image-cache and log directories under it.
 */
package com.torlatra.productvalidate.common.config;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.torlatra.productvalidate.common.util.CacheGet;
import com.torlatra.productvalidate.common.util.GetSdcardPath;

import java.io.File;

public class SDCardConfig {

	/**
	 * Prefers a root saved under key sdPath in the preference file sdConfig. The lookup returns an
	 * empty string when the key is unset, which triggers the fallback to the detected card path.
	 */
	public static String getSDcardPath(Context context) {
		CacheGet cacheG = new CacheGet();
		String path = cacheG.getCacheStringG(context, "sdConfig", "sdPath");
		if (TextUtils.isEmpty(path)) {
			path = GetSdcardPath.getSDCardPath();
		}
		return path;
	}

	/**
	 * Uses external storage when it is mounted, otherwise an app data path, and creates the
	 * directory on the first call.
	 */
	public static String getSDPathForLog() {
		String sdDir;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory() + "/ZGZSConsumers/cashLog/";
		} else {
			sdDir = "/data/data/com.torlatra.productvalidate/cashLog/";
		}
		File file = new File(sdDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return sdDir;
	}

	/**
	 * These path builders append fixed subpaths to the same root, so the cache and image
	 * directories nest inside the base directory; none of them creates the directory.
	 */
	public static String getCachePath(Context context) {
		return getSDcardPath(context) + "/com.torlatra.productvalidate/cache";
	}

	public static String getBasePath(Context context) {
		return getSDcardPath(context) + "/com.torlatra.productvalidate";
	}

	public static String getImageCachePath(Context context) {
		return getSDcardPath(context) + "/com.torlatra.productvalidate/cache/image";
	}

}
