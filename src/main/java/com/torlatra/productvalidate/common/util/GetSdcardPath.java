/*
 * Returns the absolute path of the device's primary external storage directory, as Environment
 * reports it.
 */
package com.torlatra.productvalidate.common.util;

import android.os.Environment;

public class GetSdcardPath {

	/**
	 * The external storage root. Writing there fails while no card is mounted.
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
