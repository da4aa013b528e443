package com.torlatra.productvalidate.common.util;

import android.os.Environment;

public class GetSdcardPath {

	/**
	 * The external storage root, or "" when no card is mounted.
	 */
	public static String getSDCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "";
	}
}
