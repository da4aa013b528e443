/*
 * Displays one web page named by the launching intent, with a back arrow that closes the screen.
 * loadView supplies the layout and creates the ScreenManager, findViews looks up the views, and
 * initTitleBar wires the title bar. initDatas depends on all of these having run, since it uses
 * their views. It reads the webUrl, needWebTitle and webTitle extras, configures the WebView and
 * loads the URL. Network images stay blocked until progress reaches 100; at that point they are
 * unblocked and the loading view is hidden.
 */
package com.torlatra.productvalidate.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.ScreenManager;
import com.torlatra.productvalidate.ui.activity.base.BaseActivity;

public class WebViewActivity extends BaseActivity {
	private WebView webview_common;
	private View view_loading;
	private View view_nodata;
	private  TextView tv_title_bar_title;
	View include_web_title;
	private ScreenManager sm;
	 /**记录是否在加载页面时屏蔽网络图片显示*/
    private boolean blockLoadingNetworkImage = false;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }
	 @Override
		public int loadView() {
			// sm is created here because initTitleBar uses it, so loadView must run before
			// initTitleBar.
			sm = new ScreenManager(this);
			return R.layout.activity_web;
		}

		@Override
		public void findViews() {
			webview_common=(WebView) findViewById(R.id.webview_common);
			view_loading=findViewById(R.id.view_loading);
			view_nodata=findViewById(R.id.view_nodata);
			 // Starts the no-data view hidden. Nothing in this class shows it again.
			 if (view_nodata.getVisibility()==View.VISIBLE) {
				 view_nodata.setVisibility(View.GONE);
			 }
			 include_web_title=findViewById(R.id.include_web_title);
	        
		}
		@Override
		public void initTitleBar() {
			View rel_title_bar=findViewById(R.id.rel_title_bar);
			sm.RelativeLayoutParams(rel_title_bar, 0, 46, 0, 0, 0, 0);
			View image_title_bar_back = findViewById(R.id.image_title_bar_back);
			image_title_bar_back.setVisibility(View.VISIBLE);
			image_title_bar_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						finish();
				}
			});
			tv_title_bar_title=(TextView) findViewById(R.id.tv_title_bar_title);
		}
		@Override
		public void initDatas() {
			Intent intent=getIntent();
			// needWebTitle defaults to false, so the title stays blank unless the caller asks for
			// one.
			boolean needWebTitle=intent.getBooleanExtra("needWebTitle", false);
			String webUrl=intent.getStringExtra("webUrl");

			if (needWebTitle) {
				String title=intent.getStringExtra("webTitle");
				tv_title_bar_title.setText(title);
			}else {
				tv_title_bar_title.setText("");
			}
		    /** 
		     * 设置webview 
		     */  
			webview_common.setWebChromeClient(new WebChromeClient());//设置WebChromeClient  
			// Setting a WebViewClient keeps link navigation inside this WebView instead of handing
			// it to a browser.
			webview_common.setWebViewClient(new WebViewClient());  
			final WebSettings webSetting = webview_common.getSettings();  
			// 设置支持 JavaScript 脚本  
			webSetting.setJavaScriptEnabled(true);  
			//设置可以访问文件  
			webSetting.setAllowFileAccess(true);  
			 // 设置优先级高一些  
			  webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);  
			  //设置网页在加载的时候暂时不加载图片  
			  webSetting.setBlockNetworkImage(true); 
			  blockLoadingNetworkImage = true;
			  // This replaces the plain WebChromeClient set above, so only this progress listener
			  // is active.
			  webview_common.setWebChromeClient(new WebChromeClient() {  
				  @Override  
				  public void onProgressChanged(WebView view, int progress) {  
					  // 加载完成后显示网络图片  
					  if (progress >= 100) {  
						  dissmissLoading();
					      // onProgressChanged can report 100 more than once. The flag makes images
					      // get unblocked only the first time.
					      if (blockLoadingNetworkImage) {  
					    	  webSetting.setBlockNetworkImage(false);
					    	  blockLoadingNetworkImage = false;  
					      }  
					  }  
				  }  
			  });  
			webview_common.loadUrl(webUrl);
		}
		private void dissmissLoading(){
			if (view_loading.getVisibility()==View.VISIBLE) {
				view_loading.setVisibility(View.GONE);
			}
		}
		@Override
		public void initListener() {
		
		}
		@Override
		public void screenMatch() {
		
		}

			
}
