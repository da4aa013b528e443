package com.torlatra.productvalidate.common.bitmap.core;

import android.graphics.Bitmap;

/**
 * Keeps decoded bitmaps in memory, looked up by a string key.
 */
public abstract interface IMemoryCache
{
  public abstract Bitmap get(String key);

  public abstract void put(String key, Bitmap bitmap);
}
