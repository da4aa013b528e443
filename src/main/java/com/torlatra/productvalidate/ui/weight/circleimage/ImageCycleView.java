/*
 * Only defines the listener that a banner carousel calls when an image is tapped and when an image
 * url must be loaded into a view.
 */
package com.torlatra.productvalidate.ui.weight.circleimage;

import android.view.View;
import android.widget.ImageView;

/**
 * Banner carousel callbacks.
 */
public class ImageCycleView {

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);
	}
}
