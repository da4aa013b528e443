/*
 * Immutable settings for one MBitmapService load, built per call. Either bitmap may be null, in
 * which case nothing is set while loading or on failure. The circle flag asks for a circular crop
 * of the loaded image.
 */
package com.torlatra.productvalidate.common.bitmap.core;

import android.graphics.Bitmap;

/**
 * What one display call needs: the bitmap shown while loading, the one shown on failure, and
 * whether the image is cropped to a circle.
 */
public class BitmapDisplayConfig {
	private final Bitmap loadingBitmap;
	private final Bitmap loadFailBitmap;
	private final boolean circle;

	public BitmapDisplayConfig(Bitmap loadingBitmap, Bitmap loadFailBitmap, boolean circle) {
		this.loadingBitmap = loadingBitmap;
		this.loadFailBitmap = loadFailBitmap;
		this.circle = circle;
	}

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public Bitmap getLoadFailBitmap() {
		return loadFailBitmap;
	}

	public boolean isCircle() {
		return circle;
	}
}
