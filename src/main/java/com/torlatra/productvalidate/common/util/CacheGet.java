package com.torlatra.productvalidate.common.util;

import android.content.Context;
import android.content.SharedPreferences;

// 获取
public class CacheGet {

	/**
	 * Returns 0 for a missing key, which cannot be told apart from a stored 0.
	 */
	public int getCacheIntegerG(Context context, String cacheName, String key) {
		return getCacheInteger(context, cacheName, key);
	}

	/**
	 * Returns "" for a missing key, never null.
	 */
	public String getCacheStringG(Context context, String cacheName, String key) {
		return getCacheString(context, cacheName, key);
	}

	/**
	 * The caller chooses what a missing key yields.
	 */
	public boolean getCacheBooleanG(Context context, String cacheName, String key, boolean defaultValue) {
		return getCacheBoolean(context, cacheName, key, defaultValue);
	}

	/**
	 * 获取整型的缓存信息 cacheName是首选项的名字 key是关键字 未找到关键字时返回0 返回的是存入的值
	 * 
	 * @param context
	 * @param cacheName
	 * @param key
	 */
	private int getCacheInteger(Context context, String cacheName, String key) {
		// Each cacheName is its own private preferences file, so the reader must use the same name
		// as the writer.
		SharedPreferences sp = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);

		return sp.getInt(key, 0);
	}

	/**
	 * 获取字符串类型的缓存信息 cacheName是首选项的名字 key是关键字 未找到关键字时返回空字符串 返回的是存入的值
	 * 
	 * @param context
	 * @param cacheName
	 * @param key
	 */
	private String getCacheString(Context context, String cacheName, String key) {

		// A stored empty string and a missing key look the same here.
		return context.getSharedPreferences(cacheName, Context.MODE_PRIVATE).getString(key, "");

	}

	/**
	 * 获取布尔值类型的缓存数据 cacheName是首选项的名字 key是关键字 defaultValue是未找到关键字的默认返回值 返回的是存入的值
	 * 
	 * @param context
	 * @param cacheName
	 * @param key
	 * @param defaultValue
	 */
	private boolean getCacheBoolean(Context context, String cacheName, String key, boolean defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);

		return sp.getBoolean(key, defaultValue);
	}

}
