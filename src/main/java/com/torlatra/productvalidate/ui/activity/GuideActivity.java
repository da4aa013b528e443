/*
 * Shows a three-page image guide on first start or after an app update, and otherwise goes
 * straight to SplashActivity. onCreate combines the cached "isFirst" flag with a comparison
 * between the saved "versionCode" preference and the installed versionName. If the guide is
 * needed, it stores the current version. If not, it forwards to SplashActivity with the saved
 * "version_token". While the guide runs, the pager listener keeps the dot indicators in step and
 * shows the confirm image only on the third page. Tapping that image clears isFirst and opens
 * SplashActivity.
 */
package com.torlatra.productvalidate.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.CacheGet;
import com.torlatra.productvalidate.common.util.CachePut;
import com.torlatra.productvalidate.common.util.LanguageUtil;
import com.torlatra.productvalidate.common.util.ScreenManager;
import com.torlatra.productvalidate.ui.activity.base.BaseActivity;
import com.torlatra.productvalidate.ui.adapter.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class GuideActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 判断是否是第一次开启
		SharedPreferences prefs = getSharedPreferences("config",MODE_PRIVATE);
		// cacheG is created in findViews, so this line needs findViews to have run by the time
		// super.onCreate returns.
		boolean isFirst =cacheG.getCacheBooleanG(getApplicationContext(), "config", "isFirst", true);
		// 版本信息
		String versionName = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// The preference named "versionCode" stores the versionName string. Example: with isFirst
		// false, a saved "1.2" and an installed "1.3", the names differ and the guide is shown
		// again.
		String string = prefs.getString("versionCode", "");
		if (!string.equals(versionName)) {
			isFirst = true;
		}
		if (isFirst) {
			Editor editor = prefs.edit();
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			// Saving the version here makes the next launch of the same version skip the guide
			// once isFirst is false. On a fresh install, isFirst stays true until the confirm tap,
			// so the guide keeps appearing until then.
			editor.putString("versionCode", ""+packageInfo.versionName);
			editor.commit();
		} else {
			Intent intent = new Intent(GuideActivity.this,
					SplashActivity.class);

			SharedPreferences sp = this
					.getSharedPreferences("config", MODE_PRIVATE);
			// "standard" is passed on when no token has been saved.
			String version_token = sp.getString("version_token", "standard");
			intent.putExtra("version_token", version_token);
			startActivity(intent);
			finish();
			// Called right after finish so the slide animation applies to the switch to
			// SplashActivity.
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
    // 缓存封装
    private CacheGet cacheG;
    private CachePut cacheP;
    /**
     * The pages follow this order. The confirm check for position 2 means the last page only while
     * there are exactly three ids.
     */
    private int[] imgIds = { R.drawable.guide_image_one,R.drawable.guide_image_two,R.drawable.guide_image_three};
	private List<ImageView> list_Views;
	public void initViewPager() {
		    list_Views = new ArrayList<ImageView>();
			for (int i = 0; i < imgIds.length; i++) {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(imgIds[i]);
				imageView.setScaleType(ScaleType.FIT_XY);
				list_Views.add(imageView);
			}
			myViewPagerAdapter = new MyViewPagerAdapter(list_Views);
			viewPager_guide.setAdapter(myViewPagerAdapter);
			viewPager_guide
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int positon) {
							// The listener fires only on later page changes. By then initDatas has
							// built indicators, even though this listener is registered before
							// they exist.
							setIndicator(positon);
							// The confirm image is hidden on every page change and shown again
							// only at index 2. Swiping back from the last page hides it.
							image_guide_sure.setVisibility(View.GONE);
							if (positon==2) {
								image_guide_sure.setVisibility(View.VISIBLE);
							}
						}	
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							
						}
						@Override
						public void onPageScrollStateChanged(int state) {

						}
				    });
	}
	
	@Override
	public void onClick(View v) {
		// isFirst becomes false only here. Leaving the guide without tapping confirm shows it
		// again on the next launch.
		cacheP.putCacheBooleanG(GuideActivity.this, "config", "isFirst", false);
		startActivity(new Intent(GuideActivity.this, SplashActivity.class));
		finish();
	}
	
    private ViewPager viewPager_guide;
    private LinearLayout layout_viewpager_indicator;
    private ImageView image_guide_sure;
	@Override
	public int loadView() {
		return R.layout.activity_guide;
	}

	private ScreenManager sm;
	@Override
	public void findViews(){
		// Created here rather than in field initialisers. onCreate reads cacheG, which relies on
		// this method having already run.
		cacheG = new CacheGet();
		cacheP = new CachePut();
		viewPager_guide = (ViewPager) findViewById(R.id.viewPager_guide);
		image_guide_sure = (ImageView) findViewById(R.id.image_guide_sure);
		layout_viewpager_indicator = (LinearLayout) findViewById(R.id.layout_viewpager_indicator);
		sm=new ScreenManager(this);
		// Must come after image_guide_sure is looked up, since internationalView sets its
		// background.
		internationalView();
	}
	
    private MyViewPagerAdapter myViewPagerAdapter;
    private ImageView[] indicators;// 指示器数组
    // 根据不同的语言，加载对应的Image
    private void internationalView(){
    	String language=LanguageUtil.getLanguage(getApplicationContext()).toLowerCase();
        // Matches a prefix of the lowercased language, so "zh-tw" and "zh-cn" both pick the
        // Chinese button and any unmatched language gets English.
        if (language.startsWith("zh")) {
        	image_guide_sure.setBackgroundResource(R.drawable.guide_sure_zh);
		}
        else if (language.startsWith("ko")) {
        	image_guide_sure.setBackgroundResource(R.drawable.guide_sure_ko);
		}else {
		   image_guide_sure.setBackgroundResource(R.drawable.guide_sure_en);
		}
    }
	
	@Override
	public void initDatas(){
		initViewPager();
		indicators = new ImageView[imgIds.length];
		// Clearing first keeps a repeated initDatas call from adding a second row of dots.
		layout_viewpager_indicator.removeAllViews();
		for (int i = 0; i < indicators.length; i++) {
			// One dot is inflated per image, so indicators and pages match one to one.
			View view = LayoutInflater.from(this).inflate(R.layout.viewpage_indicator_icon, null);
			indicators[i] = (ImageView) view.findViewById(R.id.imageview_viewpage_indicator);
			layout_viewpager_indicator.addView(view);
		}
		// The first dot is marked here directly, because onPageSelected is not called for the
		// initial page.
		setIndicator(0);
	}

	@Override
	public void initListener() {
		image_guide_sure.setOnClickListener(this);
	}
	
    /**
     * 设置当前显示的指示图标
     */
    private void setIndicator(int selectedPosition) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(R.drawable.ov_normal);
		}
		// A position past the last dot leaves every dot in the normal state instead of throwing.
		if(indicators.length>selectedPosition){
		  indicators[selectedPosition].setBackgroundResource(R.drawable.ov_selected);
		}
	 }
    
	@Override
	public void initTitleBar() {
	}

	@Override
	public void screenMatch(){
		
	}		
}
