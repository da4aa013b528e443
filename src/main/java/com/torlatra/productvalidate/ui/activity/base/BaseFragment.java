/*
 * Builds a fragment's view by calling the subclass hooks in order and returning the view that
 * loadView inflated; unlike the activity bases, initListener runs before initDatas.
 */
package com.torlatra.productvalidate.ui.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This view is passed to each view hook and then returned as the fragment's content.
		View view = loadView(inflater);
		findViews(view);
		initTitleBar(view);
		initListener();
		initDatas();
		screenMatch(view);
		return view;
	}

	public abstract View loadView(LayoutInflater inflater);

	public abstract void findViews(View view);

	public abstract void initTitleBar(View view);

	public abstract void initDatas();

	public abstract void initListener();

	public abstract void screenMatch(View view);
}
