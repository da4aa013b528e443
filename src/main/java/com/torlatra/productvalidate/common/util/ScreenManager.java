/*
 * Scales layout sizes and text against a 480x854 reference screen. The constructor takes the
 * shorter display side as width and the longer as height in either orientation, and derives a
 * ratio from densityDpi. The layout and change methods multiply by these rates; the dip variants
 * also multiply by a fixed 1.5.
 */
package com.torlatra.productvalidate.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ScreenManager {
	private float WIDTH_RATE;
	private float HEIGHT_RATE;
	private float CHANGE_RATE = 1.5f;// 折算比率
	public double CURRENT_DENSITY;
	private double DENSITY_RATIO;

	public ScreenManager(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenHeight;
		if (dm.widthPixels > dm.heightPixels) {
			screenHeight = dm.widthPixels;
		} else {
			screenHeight = dm.heightPixels;
		}

		int screenWidth;
		if (dm.widthPixels < dm.heightPixels) {
			screenWidth = dm.widthPixels;
		} else {
			screenWidth = dm.heightPixels;
		}

		// For example, a 720x1280 display gives WIDTH_RATE 1.5 and HEIGHT_RATE about 1.499.
		WIDTH_RATE = 1.0F * screenWidth / 480;
		HEIGHT_RATE = 1.0F * screenHeight / 854;

		CURRENT_DENSITY = dm.densityDpi;
		// At 320 dpi this is 0.5, so setTextSize results shrink as density rises.
		DENSITY_RATIO = 160.0 / CURRENT_DENSITY;
	}

	/**
	 * Edits the view's existing params in place; they must be LinearLayout.LayoutParams or the
	 * cast throws. A zero argument leaves its field unchanged, so no field can be set to zero
	 * here. Vertical values use HEIGHT_RATE, horizontal ones use WIDTH_RATE, and all results
	 * truncate toward zero.
	 */
	public void LinearLayoutParams(View view, float width, float hight, float topMargin, float leftMargin, float rightMargin, float bottomMargin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();

		if (width != 0) {
			params.width = (int) (CHANGE_RATE * width * WIDTH_RATE);
		}
		if (hight != 0) {

			params.height = (int) (CHANGE_RATE * hight * HEIGHT_RATE);
		}
		if (topMargin != 0) {
			params.topMargin = (int) (CHANGE_RATE * topMargin * HEIGHT_RATE);
		}
		if (bottomMargin != 0) {
			params.bottomMargin = (int) (CHANGE_RATE * bottomMargin * HEIGHT_RATE);
		}
		if (leftMargin != 0) {
			params.leftMargin = (int) (CHANGE_RATE * leftMargin * WIDTH_RATE);
		}
		if (rightMargin != 0) {
			params.rightMargin = (int) (CHANGE_RATE * rightMargin * WIDTH_RATE);
		}

	}

	/**
	 * 输入参数为‘ｄｉｐ’
	 * 
	 * @param view
	 * @param wight
	 * @param hight
	 * @param topMargin
	 * @param leftMargin
	 * @param rightMargin
	 * @param bottomMargin
	 */
	public void RelativeLayoutParams(View view, float wight, float hight, float topMargin, float leftMargin, float rightMargin, float bottomMargin) {
		// Same rules as LinearLayoutParams, except the params must be RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

		if (wight != 0) {
			params.width = (int) (CHANGE_RATE * wight * WIDTH_RATE);
		}
		if (hight != 0) {

			params.height = (int) (CHANGE_RATE * hight * HEIGHT_RATE);
		}
		if (topMargin != 0) {
			params.topMargin = (int) (CHANGE_RATE * topMargin * HEIGHT_RATE);
		}
		if (bottomMargin != 0) {
			params.bottomMargin = (int) (CHANGE_RATE * bottomMargin * HEIGHT_RATE);
		}
		if (leftMargin != 0) {
			params.leftMargin = (int) (CHANGE_RATE * leftMargin * WIDTH_RATE);
		}
		if (rightMargin != 0) {
			params.rightMargin = (int) (CHANGE_RATE * rightMargin * WIDTH_RATE);
		}

	}

	/**
	 * 得到屏幕宽适配后的值 将ｄｉｐ　—＞　像素
	 * 
	 * @param size
	 *            输入参数为‘ｄｉｐ’
	 */
	public int changeDipWidth(float size) {
		// At 720x1280, an input of 10 gives 1.5*10*1.5 = 22.5, truncated to 22.
		return (int) (CHANGE_RATE * size * WIDTH_RATE);
	}

	/**
	 * 输入参数为像素
	 * 
	 * @param size
	 */
	public int changePixWidth(float size) {
		// There is no 1.5 factor here, because the input is already in pixels at the reference
		// width.
		return (int) (WIDTH_RATE * size);
	}

	/**
	 * 得到屏幕高适配后的值 将ｄｉｐ　—＞　像素
	 * 
	 * @param size
	 *            输入参数为‘ｄｉｐ’
	 */
	public int changeDipHeight(float size) {
		return (int) (CHANGE_RATE * size * HEIGHT_RATE);
	}

	// 设置字体大小
	public int setTextSize(int standardSize) {
		// At 720x1280 and 320 dpi, an input of 16 becomes 16*1.499*0.5 ≈ 11.99, truncated to 11.
		return (int) (standardSize * HEIGHT_RATE * DENSITY_RATIO);
	}

}
