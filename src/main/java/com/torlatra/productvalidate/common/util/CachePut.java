/*
 * Writes int, string and boolean values into a named private SharedPreferences file, with each
 * public method delegating to a typed overload.
 */
package com.torlatra.productvalidate.common.util;

import android.content.Context;
import android.content.SharedPreferences;

// 保存
public class CachePut {
	public void putCacheInterG(Context context, String spName, String key, int value) {
		putCache(context, spName, key, value);
	}

	public void putCacheStringG(Context context, String spName, String key, String value) {
		putCache(context, spName, key, value);
	}

	public void putCacheBooleanG(Context context, String spName, String key, Boolean value) {
		putCache(context, spName, key, value);
	}

	/**
	 * 用preferences保存数据 spName是保存文件的名称 key是关键字 value是要保存的内容
	 */
	private void putCache(Context context, String spName, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);

		// apply() queues the disk write asynchronously, so this returns before the value is
		// persisted.
		sp.edit().putString(key, value).apply();

	}

	private void putCache(Context context, String spName, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);

		sp.edit().putInt(key, value).apply();

	}

	private void putCache(Context context, String spName, String key, Boolean value) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);

		// Booleans use commit(), which writes synchronously. The value is unboxed, so it must not
		// be null.
		sp.edit().putBoolean(key, value).commit();

	}
}
