/*
 * Shows the About screen. The version label gets "v" plus the installed versionName. The title bar
 * gets a back button that closes the screen. A picture chosen by device language is set as the
 * background of the image view. findViews must run before initDatas, because initDatas uses the
 * image view that findViews looks up.
 */
package com.torlatra.productvalidate.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.LanguageUtil;
import com.torlatra.productvalidate.ui.activity.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int loadView() {
		return R.layout.activity_about_us;
	}

	private ImageView image_about_us;
	@Override
	public void findViews() {
		TextView tv_about_us_version = (TextView) findViewById(R.id.tv_about_us_version);
		// If the package lookup fails, getVersion returns null and the label reads "vnull".
		tv_about_us_version.setText( "v"+this.getVersion());
		image_about_us=(ImageView) findViewById(R.id.image_about_us);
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
		tv_title_bar_title.setText(getResources().getString(R.string.textTitleAbout));
	}

	@Override
	public void initDatas() {
		// The choice matches a prefix of the lowercased language. "zh-cn" or "zh_tw" picks the
		// Chinese image, "ko-kr" the Korean one, and any other value falls through to English.
		String language = LanguageUtil.getLanguage(getApplicationContext()).toLowerCase();
		if (language.startsWith("zh")) {
			image_about_us.setBackgroundResource(R.drawable.activity_about_us_zh);
		}
		else if (language.startsWith("ko")) {
			image_about_us.setBackgroundResource(R.drawable.activity_about_us_ko);
		}else {
			image_about_us.setBackgroundResource(R.drawable.activity_about_us_en);
		}
	}

	@Override
	public void initListener() {

	}

	@Override
	public void screenMatch() {

	}

	/**
	 * Reads the versionName of this app's own package. A NameNotFoundException is printed and null
	 * is returned.
	 */
	private String getVersion() {
		String version = null;

		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}
}
