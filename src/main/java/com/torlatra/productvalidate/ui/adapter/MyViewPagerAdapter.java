/*
 * Pages through a fixed list of ImageViews, where each page is the view itself: it is added to the
 * pager when shown and removed when destroyed.
 */
package com.torlatra.productvalidate.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per image view, for the guide and help pagers.
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private List<ImageView> views;

	public MyViewPagerAdapter(List<ImageView> views) {
		// Keeps the caller's list itself, so a later change to that list needs
		// notifyDataSetChanged.
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Comparing identity works because instantiateItem returns the view itself as the page
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
