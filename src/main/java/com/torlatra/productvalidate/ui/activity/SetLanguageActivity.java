/*
 * Lets the user pick a display language and restarts the app with it. The language buttons only
 * set the pending value and echo it in tv_choice_language. The right title-bar button stores it
 * under "config"/"choiceLanguage", relaunches HomeActivity in a fresh task and kills the process,
 * so the next start reads the new value.
 */
package com.torlatra.productvalidate.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.CachePut;
import com.torlatra.productvalidate.ui.activity.base.BaseActivity;

/**
 * 设置语言
 * 
 */
public class SetLanguageActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    
    private CachePut cacheP;
    /**语言的设置全局变量*/
    private String language;
    private View btn_language_zh, btn_language_en, btn_language_ko,
            btn_language_default;
    /**选择语言*/
    private TextView tv_choice_language;
    

    @Override
    public int loadView() {
        // init runs inside loadView, so context and cacheP exist before any click can reach
        // changeLanguage.
        init();
        return R.layout.activity_set_language;
    }
    
    private void init() {
    	context = this;
    	
    	cacheP = new CachePut();
    }

    @Override
    public void findViews() {
        btn_language_zh = findViewById(R.id.btn_language_zh);
        btn_language_en = findViewById(R.id.btn_language_en);
        btn_language_ko = findViewById(R.id.btn_language_ko);
        btn_language_default = findViewById(R.id.btn_language_default);
        
        tv_choice_language =  (TextView) findViewById(R.id.tv_choice_language);
    }

    @Override
    public void initTitleBar() {
    	TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
    	tv_title_bar_title.setText("更换语言");
        // 返回按钮
        View image_title_bar_back = findViewById(R.id.image_title_bar_back);
        image_title_bar_back.setVisibility(View.VISIBLE);
        image_title_bar_back.setOnClickListener(this);
        
        Button btn_title_bar_right = (Button) findViewById(R.id.btn_title_bar_right);
        btn_title_bar_right.setVisibility(View.VISIBLE);
        btn_title_bar_right.setOnClickListener(this);
    }

    @Override
    public void initDatas() {

    }

    @Override
    public void initListener() {
    	btn_language_zh.setOnClickListener(this);
        btn_language_en.setOnClickListener(this);
        btn_language_ko.setOnClickListener(this);
        btn_language_default.setOnClickListener(this);
    }

    @Override
    public void screenMatch() {

    }

    @Override
    public void onClick(View v) {
    	// One listener serves the title-bar buttons and the four language buttons, dispatched by
    	// view id.
    	switch (v.getId()) {
        case R.id.image_title_bar_back:
            // 关闭当前的Activity
            finish();
            break;
            
        // The choice takes effect only through this confirm button; picking a language alone
        // stores nothing.
        case R.id.btn_title_bar_right:
        	//字符存入缓存，重新启动应用
        	changeLanguage();
        	break;
        
        case R.id.btn_language_zh:
        	language = "zh";
        	tv_choice_language.setText("设置语言为：中文");
			break;
        case R.id.btn_language_en:
        	language = "en";
        	tv_choice_language.setText("设置语言为：英文");
			break;
        case R.id.btn_language_ko:
        	language = "ko";
			tv_choice_language.setText("设置语言为：韩文");
			break;
        case R.id.btn_language_default:
        	language = "";
			tv_choice_language.setText("设置为默认系统语言");
			//系统默认语言
			break;
		default:
			break;
		}
    }
    
    /**
     * If no language button was pressed, language is still null, and that null is what gets passed
     * to putCacheStringG.
     */
    private void changeLanguage() {
    	//覆盖界面缓存
		cacheP.putCacheStringG(context, "config", "choiceLanguage", language);
		
		Intent intent = new Intent(this, HomeActivity.class);
		//该标志用于启动一个Activity的时候，该Activity会启动于它自己的任务中
		//与FLAG_ACTIVITY_CLEAR_TASK组合使用
		//在清除完整个application后重新打开
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The activity is started before the process is killed, so the system launches
		// HomeActivity in a new process that reads the stored language.
		startActivity(intent);

        // Killing the process also drops any state held in memory. System.exit after it covers the
        // case where the kill has not yet taken effect.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
	}

    
}
