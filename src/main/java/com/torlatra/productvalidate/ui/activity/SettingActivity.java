/*
 * Settings menu whose rows each lead to one action: clearing the cache, opening the about or help
 * screens, rating the app in a store, or changing the language. All clicks go through onClick by
 * view id. The language row is hidden in initDatas, but its listener is still attached.
 */
package com.torlatra.productvalidate.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.CacheGet;
import com.torlatra.productvalidate.common.util.CachePut;
import com.torlatra.productvalidate.common.util.CleanCacheService;
import com.torlatra.productvalidate.ui.activity.base.BaseActivity;

/**
 * 设置界面
 * 
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /** CacheGet 缓存对象 */
    private CacheGet cacheG;
    /** CachePut 缓存对象 */
    private CachePut cacheP;
    /**清除缓存*/
    private View rel_setting_clear_cache;
    /**关于我们*/
    private View rel_setting_about_us;
    /**帮助和使用*/
    private View rel_setting_help_used;
    /**应用评价*/
    private View rel_setting_app_comment;
    /**更改语言*/
    private View rel_setting_change_language; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public int loadView() {
        init();
        return R.layout.activity_setting;
    }
    
    private void init() {
    	context = this;
    	
    	cacheG = new CacheGet();
    	cacheP = new CachePut();
    }

    @Override
    public void findViews() {
        rel_setting_clear_cache = findViewById(R.id.rel_setting_clear_cache);
        rel_setting_about_us = findViewById(R.id.rel_setting_about_us);
        rel_setting_help_used = findViewById(R.id.rel_setting_help_used);
        rel_setting_app_comment = findViewById(R.id.rel_setting_app_comment);
        rel_setting_change_language = findViewById(R.id.rel_setting_change_language);
    }

    @Override
    public void initTitleBar() {
    	View rel_title_bar = findViewById(R.id.rel_title_bar);
    	// Colors the shared title bar with custom_blue on this screen only.
    	rel_title_bar.setBackgroundColor(getResources().getColor(R.color.custom_blue));
    	
        // 返回按钮
        View image_title_bar_back = findViewById(R.id.image_title_bar_back);
        image_title_bar_back.setVisibility(View.VISIBLE);
        image_title_bar_back.setOnClickListener(this);
        
        TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText(getResources().getString(
        		R.string.rel_title_bar_title_setting));
    }

    /**
     * The language row is hidden here, so it cannot be tapped even though initListener attaches a
     * listener to it.
     */
    @Override
    public void initDatas() {
    	// 隐藏更改语言入口
    	rel_setting_change_language.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
    	rel_setting_clear_cache.setOnClickListener(this);
    	rel_setting_about_us.setOnClickListener(this);
    	rel_setting_help_used.setOnClickListener(this);
    	rel_setting_app_comment.setOnClickListener(this);
    	// This listener only fires if the row is made visible again.
    	rel_setting_change_language.setOnClickListener(this);
    }

    @Override
    public void screenMatch() {

    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.image_title_bar_back:
            // 关闭当前的Activity
            finish();
            break;
            
		case R.id.rel_setting_clear_cache:
			// Hands the work to CleanCacheService with this activity as context.
			CleanCacheService.cleanCache(this);
			break;
		case R.id.rel_setting_about_us:
			Intent intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.rel_setting_help_used:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.rel_setting_app_comment:
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent commentIntent = new Intent(Intent.ACTION_VIEW, uri);
			// Opens the store in its own task rather than on top of this activity's back stack.
			commentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(commentIntent);
			} catch (ActivityNotFoundException e) {
				// no app store on the device
			}
			break;
		case R.id.rel_setting_change_language:
			// Opens SetLanguageActivity, which applies a choice by restarting the whole app.
			Intent languageIntent = new Intent(this, SetLanguageActivity.class);
			startActivity(languageIntent);
			break;
		default:
			break;
		}
    }
}
