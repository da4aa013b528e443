/*
 * Contract for an in-memory bitmap store keyed by string.
 */
package com.torlatra.productvalidate.common.bitmap.core;

import android.graphics.Bitmap;

public interface IMemoryCache
{
  Bitmap get(String key);

  void put(String key, Bitmap bitmap);
}
