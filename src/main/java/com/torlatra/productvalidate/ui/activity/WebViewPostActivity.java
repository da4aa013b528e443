/*
 * Shows a page fetched by POST in one WebView and can open links from it in a second WebView that
 * takes its place. initDatas reads the webUrl, pageTitle and postParmas extras and posts the body
 * to the first view. When the title equals the scanner_result string, EchoWebClient sends clicked
 * non-tel links to showSecondWebView, which hides the first view and clears backHome. The back
 * arrow or Back key then calls backFirstWebView, which re-posts the original request and sets
 * backHome again, so a second press is needed to leave. Each view blocks network images until its
 * own load completes.
 */
package com.torlatra.productvalidate.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.LogUtil;
import com.torlatra.productvalidate.common.util.ScreenManager;
import com.torlatra.productvalidate.common.util.StringUtils;
import com.torlatra.productvalidate.ui.activity.base.BaseActivity;

public class WebViewPostActivity extends BaseActivity {
	private WebView webview_scanner_result,webview_scanner_result_second;
	private View view_loading;
	private View view_nodata;
	private  TextView tv_title_bar_title;
	private ScreenManager sm;
	 // handler对象  
    private Handler mHandler = new Handler();  
    /**参数*/
    private byte[] postParmas;
	  /**记录是否在加载页面时屏蔽网络图片显示*/
    private boolean blockLoadingNetworkImage = false;
    /**
     * This is a separate flag for the second view, so each view unblocks its images on its own
     * schedule.
     */
    private boolean blockLoadingNetworkImageR = false;
    /**
     * True while the first view is showing. It decides whether back closes the activity or returns
     * to the first page.
     */
    private boolean backHome=true;
    private String title;
    private String webUrl;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }
	 @Override
		public int loadView() {
			// sm is needed by initTitleBar, so this must run first.
			sm = new ScreenManager(this);
			return R.layout.activity_web_post;
		}

		@Override
		public void findViews() {
			webview_scanner_result_second=(WebView) findViewById(R.id.webview_scanner_result_second);
			webview_scanner_result=(WebView) findViewById(R.id.webview_scanner_result);
			view_loading=findViewById(R.id.view_loading);
			view_nodata=findViewById(R.id.view_nodata);
			 if (view_nodata.getVisibility()==View.VISIBLE) {
				 view_nodata.setVisibility(View.GONE);
			 }
		        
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
					// Mirrors onKeyDown, so the arrow and the hardware Back key behave the same
					// way.
					if (backHome) {
						finish();
					}else {
						backFirstWebView();
					}

				}
			});
			tv_title_bar_title=(TextView) findViewById(R.id.tv_title_bar_title);
		}
        /**
         * Clears the first view's history and content and re-posts the same body. The first page
         * is reloaded from the server rather than restored.
         */
        private void backFirstWebView(){
        	webview_scanner_result.setVisibility(View.VISIBLE);
			webview_scanner_result_second.setVisibility(View.GONE);
			webview_scanner_result.clearHistory();
			webview_scanner_result.clearView();
			webview_scanner_result.postUrl(webUrl, postParmas);
			backHome=true;
        }
		@SuppressLint("JavascriptInterface")
		@Override
		public void initDatas() {
			Intent intent=getIntent();
			// The raw bytes are passed unchanged as the POST body, both here and on every return
			// to the first page.
			postParmas=intent.getByteArrayExtra("postParmas");
			title=intent.getStringExtra("pageTitle");
			webUrl=intent.getStringExtra("webUrl");
			tv_title_bar_title.setText(title);

			// The second view is configured before the first page loads, so it is ready for any
			// link clicked there.
			initSecondWebView();
		    /** 
		     * 设置webview 
		     */  
			webview_scanner_result.setWebChromeClient(new WebChromeClient());//设置WebChromeClient  
			// EchoWebClient is installed on both views, so links clicked in either one follow the
			// same routing.
			webview_scanner_result.setWebViewClient(new EchoWebClient());  
			final WebSettings webSetting = webview_scanner_result.getSettings();  
			// 设置支持 JavaScript 脚本  
			webSetting.setJavaScriptEnabled(true);  
			//设置可以访问文件  
			webSetting.setAllowFileAccess(true);  
			 // 设置优先级高一些  
			  webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);  
			  //设置网页在加载的时候暂时不加载图片  
			  webSetting.setBlockNetworkImage(true); 
			  blockLoadingNetworkImage = true;
			  webview_scanner_result.setWebChromeClient(new WebChromeClient() {  
				  @Override  
				  public void onProgressChanged(WebView view, int progress) {  
					  // 加载完成后显示网络图片  
					  if (progress >= 100) {  
						  dissmissLoading();
						  
					      // Progress can reach 100 repeatedly. The flag limits image unblocking to
					      // the first time.
					      if (blockLoadingNetworkImage) {  
					    	  webSetting.setBlockNetworkImage(false);
					    	  blockLoadingNetworkImage = false;  
					      }  
					  }  
				      
				  }  
			  });  

			LogUtil.d("echoShareLogin", " webUrl:  "+webUrl);
			webview_scanner_result.postUrl(webUrl, postParmas);
		}
		 @Override
		    public boolean onKeyDown(int keyCode, KeyEvent event) {
		        // Back is intercepted only while the second view is showing. Otherwise the default
		        // handling closes the activity.
		        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(!backHome)) {
		        	backFirstWebView();
		        	 return true;
		        }

		        return super.onKeyDown(keyCode, event);
		    }
		 private void initSecondWebView(){
			    /** 
			     * 设置webview 
			     */  
				webview_scanner_result_second.setWebChromeClient(new WebChromeClient());//设置WebChromeClient  
				webview_scanner_result_second.setWebViewClient(new EchoWebClient());  
				final WebSettings resultWebSetting = webview_scanner_result_second.getSettings();  
				// 设置支持 JavaScript 脚本  
				resultWebSetting.setJavaScriptEnabled(true);  
				//设置可以访问文件  
				resultWebSetting.setAllowFileAccess(true);  
				 // 设置优先级高一些  
				  resultWebSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);  
				  //设置网页在加载的时候暂时不加载图片  
				  resultWebSetting.setBlockNetworkImage(true); 
				  // dissmissLoading is shared by both views, but each view keeps its own
				  // image-blocking flag.
				  blockLoadingNetworkImageR = true;
				  webview_scanner_result_second.setWebChromeClient(new WebChromeClient() {  
					  @Override  
					  public void onProgressChanged(WebView view, int progress) {  
						  // 加载完成后显示网络图片  
						  if (progress >= 100) {  
							  dissmissLoading();
						      if (blockLoadingNetworkImageR) {  
						    	  resultWebSetting.setBlockNetworkImage(false);
						    	  blockLoadingNetworkImageR = false;  
						      }  
						      
						  }  
					  }  
				  });  
		 }
		@Override
		public void initListener() {
		
		}
		@Override
		public void screenMatch() {
		
		}
		private void dissmissLoading(){
			if (view_loading.getVisibility()==View.VISIBLE) {
				view_loading.setVisibility(View.GONE);
			}
		}

	
		/**
		 * Clears the second view, loads the link, then swaps visibility and clears backHome so
		 * back returns to the first page.
		 */
		private void showSecondWebView(String secondWUrl){
			webview_scanner_result_second.clearHistory();
			webview_scanner_result_second.clearView();
			webview_scanner_result_second.loadUrl(secondWUrl);
			webview_scanner_result.setVisibility(View.GONE);
			webview_scanner_result_second.setVisibility(View.VISIBLE);
			backHome=false;
		}
	private class EchoWebClient extends WebViewClient {  
		  
	    @Override  
	    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {  
	    	LogUtil.d("echoShareLogin", "url-->"+url+"   -->"+url.indexOf("tel:")+"  "+url.startsWith("tel:"));
	    	// A non-empty link goes to the second view only when the page title equals
	    	// scanner_result; in that case tel: links are neither shown nor loaded. Every other
	    	// link, including an empty one, loads in the view that was clicked. Returning true
	    	// stops WebView from handling the URL itself.
	    	if (!StringUtils.isEmpty(url)&&getResources().getString(R.string.scanner_result).equals(title)) {
	    	if (!url.startsWith("tel:")) {
	    		showSecondWebView(url);
	    		 }
	    	}else {
	    		view.loadUrl(url);
	    	}

	        return true;
	    }  
	}  
			
}
