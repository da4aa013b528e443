/*
 * Shows the help screen as a swipeable pager of full-size images chosen by device language, with a
 * title-bar back button that closes the screen. One array per language holds the drawables.
 * initDatas picks an array, wraps each drawable in an ImageView stretched with FIT_XY, and hands
 * the list to MyViewPagerAdapter.
 */
package com.torlatra.productvalidate.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.LanguageUtil;
import com.torlatra.productvalidate.ui.activity.base.BaseActivity;
import com.torlatra.productvalidate.ui.adapter.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Help
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int loadView() {
		return R.layout.activity_help;
	}

	@Override
	public void findViews() {
	}

	@Override
	public void initTitleBar() {
		View image_title_bar_back = findViewById(R.id.image_title_bar_back);
		image_title_bar_back.setVisibility(View.VISIBLE);
		image_title_bar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_title.setText(getResources().getString(R.string.textHelp));
	}

	/**
	 * 帮助页面
	 */
	private int[] imageId_zh = { R.drawable.app_help_gangwan,R.drawable.app_help_yamasaki,R.drawable.app_help_hongxue };
    private int[] imageId_en = { R.drawable.app_help_gangwan_en,R.drawable.app_help_yamasaki_en,R.drawable.app_help_hongxue_en };
    private int[] imageId_ko = { R.drawable.app_help_gangwan_ko,R.drawable.app_help_yamasaki_ko,R.drawable.app_help_hongxue_ko};
	@Override
	public void initDatas(){
		// The pager is looked up here because findViews in this class does nothing.
		ViewPager viewPager_help = (ViewPager) findViewById(R.id.viewPager_help);
		List<ImageView> list_Views = new ArrayList<ImageView>();
		int[] imgIds = null;
		String language = LanguageUtil.getLanguage(getApplicationContext()).toLowerCase();
		// English is the default. A lowercased language starting with "zh" or "ko" overrides it,
		// so "ko-kr" gets the Korean set and "fr-fr" keeps English.
		imgIds = imageId_en;
		if (language.startsWith("zh")) {
			imgIds = imageId_zh;
		}
		else if (language.startsWith("ko")) {
			imgIds = imageId_ko;
		}
		// A null or empty array returns early, leaving the pager without an adapter and the screen
		// showing only the title bar content.
		if (imgIds == null || imgIds.length < 1) {
			return;
		}
		// Each page is a new ImageView built in array order, so the pager shows the drawables in
		// the order they are listed.
		for (int i = 0; i < imgIds.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(imgIds[i]);
			imageView.setScaleType(ScaleType.FIT_XY);
			list_Views.add(imageView);
		}
		MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(list_Views);
		viewPager_help.setAdapter(myViewPagerAdapter);
	}

	@Override
	public void initListener() {

	}


	@Override
	public void screenMatch() {

	}

}
