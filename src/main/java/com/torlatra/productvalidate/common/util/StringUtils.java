/*
 * Treats null, empty and the literal text "null" as empty.
 */
package com.torlatra.productvalidate.common.util;

import android.text.TextUtils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str) || "null".equals(str);
	}

	private static final String PASSWORD_CRYPT_KEY = "KEY_PLACEHOLDER".substring(0, 8);
}
