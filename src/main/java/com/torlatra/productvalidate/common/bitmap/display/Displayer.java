/*
 * Contract for showing a loaded bitmap on a view, with a separate call when loading fails.
 */
package com.torlatra.productvalidate.common.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import com.torlatra.productvalidate.common.bitmap.core.BitmapDisplayConfig;

public interface Displayer
{
  void loadCompletedisplay(View view, Bitmap bitmap, BitmapDisplayConfig config);

  void loadFailDisplay(View view, Bitmap bitmap);
}
