/*
 * Wraps android.util.LruCache keyed by URL and counts each entry in bytes, so the constructor's
 * limit is a byte budget.
 */
package com.torlatra.productvalidate.common.bitmap.core;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache bounded by the bitmaps' byte count, dropping the least recently used first.
 */
public class LruMemoryCache implements IMemoryCache {
	private final LruCache<String, Bitmap> cache;

	public LruMemoryCache(int maxBytes) {
		cache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per row times rows; e.g. a 100x100 ARGB_8888 bitmap counts as 40,000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	@Override
	public Bitmap get(String key) {
		return cache.get(key);
	}

	@Override
	public void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}
