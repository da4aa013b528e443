/*
 * Gives the app's language tag: a choice stored in the cache when there is one, otherwise one
 * built from the locale in the given Context's configuration.
 */
package com.torlatra.productvalidate.common.util;

import android.content.Context;

import java.util.Locale;

public class LanguageUtil {

	/**
	 * The language chosen in SetLanguageActivity (config/choiceLanguage), else the device's, such
	 * as "zh-CN".
	 */
	public static String getLanguage(Context context) {
		String choice = new CacheGet().getCacheStringG(context, "config", "choiceLanguage");
		if (!StringUtils.isEmpty(choice)) {
			return choice;
		}
		Locale locale = getLocale(context);
		String country = locale.getCountry();
		// Joins language and country with a hyphen, so a zh/CN locale gives "zh-CN", while a
		// locale with no country gives only its language, such as "en".
		return StringUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
	}

	public static String getCountry(Context context) {
		return getLocale(context).getCountry();
	}

	private static Locale getLocale(Context context) {
		return context.getResources().getConfiguration().locale;
	}
}
