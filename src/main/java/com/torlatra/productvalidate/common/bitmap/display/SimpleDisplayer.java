/*
 * Sets the loaded bitmap on the view, and sets the failure bitmap only when one was given, so a
 * failed load without one leaves the view as it was. The view must be an ImageView.
 */
package com.torlatra.productvalidate.common.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.torlatra.productvalidate.common.bitmap.core.BitmapDisplayConfig;

/**
 * Shows the bitmap in the ImageView.
 */
public class SimpleDisplayer implements Displayer {

	@Override
	public void loadCompletedisplay(View view, Bitmap bitmap, BitmapDisplayConfig config) {
		((ImageView) view).setImageBitmap(bitmap);
	}

	@Override
	public void loadFailDisplay(View view, Bitmap bitmap) {
		if (bitmap != null) {
			((ImageView) view).setImageBitmap(bitmap);
		}
	}
}
