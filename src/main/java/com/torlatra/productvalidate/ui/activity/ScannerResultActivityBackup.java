/*
 * Shows the server's answer for a scanned code in a WebView and opens links from it in a stack of
 * WebViews inside rel_custom_wv. The POST body arrives ready-made in the "QRcode" extra. webList
 * holds the views, with index 0 being the result view, and currentView is the index on screen.
 * showSecondWebView moves one step up the stack, reusing the next view if one exists and creating
 * it otherwise; backFirstWebView moves one step down. backHome is true exactly when currentView is
 * 0, and the back button and Back key use it to either step down or finish.
 */
package com.torlatra.productvalidate.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.config.Config;
import com.torlatra.productvalidate.common.util.LogUtil;
import com.torlatra.productvalidate.common.util.ScreenManager;
import com.torlatra.productvalidate.common.util.StringUtils;
import com.torlatra.productvalidate.ui.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码扫描返回浏览页面<br>
 * 扫描结果<br>
 */
public class ScannerResultActivityBackup extends BaseActivity {
    /** 標題顯示內容 */
    private TextView tv_title_bar_title;
    /** 加载视图 */
    private View view_loading;
    /** 无数据视图 */
    private View view_nodata;
    /** 浏览器 */
    private WebView webview_scanner_result;
    
    /**浏览器容器*/
    private RelativeLayout rel_custom_wv;

    /** ScreenManager 尺寸调整 */
    private ScreenManager sm;

    /** mHandler */
    private Handler mHandler = new Handler();

    /** 临时扫描码存入扫描码 */
    private String tempScanner;
    /** 拼接字符串 */
    byte[] QRcode;

    /** 等待网络加载数据显示，首次加载的时候禁止进行显示 */
    private boolean blockLoadingNetworkImage = false;

    /** 首页显示返回键，第一页返回主页，不是第一页显示*/
    private boolean backHome = true;
    /**浏览器记录*/
    private List<String> historyWebUrl = new ArrayList<String>();
    
    /**浏览器集合控制*/
    private List<WebView> webList = new ArrayList<WebView>();
    /**
     * Held so that showSecondWebView can construct new WebViews from this activity.
     */
    private Context context;
    /**当前显示的 view*/
    private int currentView = 0;

	/**
	 * Keeps the keyboard hidden on entry, and resizes the window when it opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置软件盘布局状态
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

    @Override
    public int loadView() {
        sm = new ScreenManager(this);
        // Set here because loadView runs before any WebView is created in showSecondWebView.
        context = this;
        return R.layout.activity_scanner_result;
    }

    @Override
    public void findViews() {
        // rel_custom_wv
        rel_custom_wv = (RelativeLayout) findViewById(R.id.rel_custom_wv);
        // webview_scanner
        webview_scanner_result = (WebView) findViewById(R.id.webview_scanner_result);
        // The result view takes index 0 of the stack, which the index arithmetic in
        // showSecondWebView and backFirstWebView relies on.
        webList.add(webview_scanner_result);
        // loading
        view_loading = findViewById(R.id.view_loading);
        // no data
        view_nodata = findViewById(R.id.view_nodata);
        // The no-data view is never used here, so it is hidden at once.
        if (view_nodata.getVisibility() == View.VISIBLE) {
            view_nodata.setVisibility(View.GONE);
        }
    }

    @Override
    public void initTitleBar() {
        // rel_title_bar
        View rel_title_bar = findViewById(R.id.rel_title_bar);
        sm.RelativeLayoutParams(rel_title_bar, 0, 46, 0, 0, 0, 0);
        // 返回按钮
        View image_title_bar_back = findViewById(R.id.image_title_bar_back);
        image_title_bar_back.setVisibility(View.VISIBLE);
        image_title_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a stacked view is on screen, back steps down one level; at the result view
				// it closes the activity.
				if (!backHome){
		        	backFirstWebView();
		        } else {
		            finish();
		        }
			}
		});
        // 標題
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText(getResources().getString(
                R.string.tv_title_bar_title_scanning_result));//扫描结果
    }

    @Override
    public void initDatas() {
        Intent intent = getIntent();
        tempScanner = intent.getStringExtra("tempScanner");//临时码
        // The POST body is taken as given by the caller; tempScanner is read but not used in the
        // request.
        QRcode = intent.getByteArrayExtra("QRcode"); /*传递二维码值*/
        // 设置扫描结果
        tv_title_bar_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    
        // 加载浏览数据
        webview_scanner_result.setWebChromeClient(new WebChromeClient());
        webview_scanner_result.setWebViewClient(new EchoWebViewClient());

        // 脚本支持 获取浏览器设置
        WebSettings webSetting = webview_scanner_result.getSettings();
        // 支持JS
        webSetting.setJavaScriptEnabled(true);

        // 设置 允许访问文件数据
        webSetting.setAllowFileAccess(true);

        // 图片相关优化
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Images stay blocked until the first load completes, then are unblocked once, guarded by
        // the flag.
        webSetting.setBlockNetworkImage(true);
        blockLoadingNetworkImage = true;
        webview_scanner_result.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    dissmissLoading();
                    if (blockLoadingNetworkImage) {
                        webSetting.setBlockNetworkImage(false);
                        blockLoadingNetworkImage = false;
                    }
                }
            }
        });
        // 注册调用对象
        webview_scanner_result.addJavascriptInterface(new Contact(), "contact");
        // 扫描结果
        webview_scanner_result.postUrl(Config.scannerUrl, QRcode);
        
        historyWebUrl.add("echoScanner");
    }
    
  /**
   * 新建WebView加入浏览器容器并进行设置
   */
  @SuppressLint("SetJavaScriptEnabled") 
  private void setWebViewConfig(WebView wv) {
		// Each new view fills the container. Because a RelativeLayout draws later children on top,
		// the newest view covers the earlier ones.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		wv.setLayoutParams(p);
		rel_custom_wv.addView(wv);
		//打开第二层内容读入
		wv.setWebChromeClient(new WebChromeClient());
		wv.setWebViewClient(new EchoWebViewClient());

		WebSettings resultWebSetting = wv.getSettings();
		// Unlike the result view, stacked views do not block network images.
		resultWebSetting.setJavaScriptEnabled(true);
		resultWebSetting.setAllowFileAccess(true);
		// 图片相关优化
		resultWebSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

		wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            	// Every view in the stack hides the same loading view, which is only ever hidden
            	// once.
            	if(newProgress >= 100) {
            		dissmissLoading();
            		LogUtil.d("echoScannerResult", "加载完成");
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

   /**
    * 提供js访问的调用对象
    * 
    */
    private final class Contact {
        /**
         * js中调用的方法，在js端的调用方法为：
         * 
         * window.contact.call(phone)
         */
        @JavascriptInterface
		public void call(String phone) {
        }
    }

    /**
     * 浏览器加载工具类
     *
     */
    private class EchoWebViewClient extends WebViewClient {
        /**
         * Always returns true, so every load is done by this method. tel: links open the dialer;
         * network URLs either push a stacked view or reload in place; other schemes are dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("echoScannerResult", "url-->" + url);
            if (url.startsWith("tel:")) {
                // 调用打电话方法
                String tel = url.substring(4, url.length());
                LogUtil.d("echoScannerResult", " " + tel);

                // 打开拨号界面，由用户确认后拨出
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + tel));
                startActivity(phoneIntent);
            } else if (URLUtil.isNetworkUrl(url)) {
            	
            	// Each accepted link pushes one level, so repeated clicks build a deeper stack.
            	if (isSecondUrl(url)) {
                	LogUtil.d("echoScannerResult", " showSecondWebView");
            		//打开第二个Web加载
                	showSecondWebView(url);
                } 
            	else if (!StringUtils.isEmpty(url)) {
                	LogUtil.d("echoScannerResult", " view.loadUrl --  else");
	                	// Links that isSecondUrl rejects reload in the view that raised them,
	                	// without changing the stack.
	                	view.loadUrl(url);
                }
            }
			return true;

        }
    }

    // 消失
	private void dissmissLoading() {
		// view_loading
		if (view_loading.getVisibility() == View.VISIBLE) {
			view_loading.setVisibility(View.GONE);
		}
	}

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_exit_left, R.anim.anim_exit_right);
    }

    /**
     * 使用键盘返回，立即返回
     * 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key steps down the stack like the title-bar button while backHome is false.
        boolean ret = true;
        LogUtil.d("echoScanner", " backHome:" + backHome);
        if (keyCode == KeyEvent.KEYCODE_BACK && backHome == false) {
            backFirstWebView();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }
    
    /**
     * 第二次点击返回按鈕，返回上一层WebView
     */
    private void backFirstWebView() {
		// Going from level 1 to 0 hides the whole container, which reveals the result view. The
		// view at index 1 keeps its own visibility, which is why the reuse path in
		// showSecondWebView sets it visible again.
		if (currentView == 1) {
			rel_custom_wv.setVisibility(View.GONE);

			backHome = true;
			currentView--;
			LogUtil.d("echoScannerResult", "back first if " + currentView);
		} else {
			LogUtil.d("echoScannerResult", "back first else " + currentView);
			// For example, with currentView 3 this shows index 2, hides index 3 and leaves
			// currentView at 2. backHome stays false because a stacked view is still showing.
			WebView wv = webList.get(currentView - 1);
			wv.setVisibility(View.VISIBLE);
			webList.get(currentView).setVisibility(View.GONE);
			
			backHome = false;
			currentView--;
		}
	}

    /**
     * 第二次点击文字 显示第二个WebView显示
     * @param secondWUrl 网络连接地址
     */
    private void showSecondWebView(String secondWUrl) {
    	// The container must be visible for any stacked view to appear, including after it was
    	// hidden by a return to level 0.
    	rel_custom_wv.setVisibility(View.VISIBLE);

		// A new view is created only when the current view is the last in the list. For example,
		// with [result, A] and currentView 1, 1 >= 1 adds a new view at index 2. After stepping
		// back to 1, the list has size 3, 1 >= 2 is false, and index 2 is reused.
		if (currentView >= webList.size() - 1) {
			LogUtil.d("echoScannerResult", "show if " + currentView);
			currentView++;
			WebView wv = new WebView(context);
			setWebViewConfig(wv);
			wv.loadUrl(secondWUrl);
			// Added after currentView was incremented, so the new view's index equals currentView.
			webList.add(wv);
		} else {
			LogUtil.d("echoScannerResult", "show else " + currentView);
			// 清空数据
			WebView cwv = webList.get(currentView + 1);
			cwv.clearHistory();
			cwv.clearView();
			cwv.loadUrl(secondWUrl);
			cwv.setVisibility(View.VISIBLE);
			currentView++;
		}

		// Any push leaves a stacked view on top, so back must step down rather than finish.
		backHome = false;
    }

	/**
	 * False keeps the link in the current view: URLs ending in /app/company, /app/product or
	 * /app/other, and any URL that contains /app/consCode or /app/lchk. Every other network URL
	 * pushes a stacked view.
	 */
	private boolean isSecondUrl(String url) {
		boolean isSecondUrl = true;
        if (url.endsWith("/app/company") || url.endsWith("/app/product")
                || url.endsWith("/app/other")) {
        	isSecondUrl = false;
        } else if (url.contains("/app/consCode")) {
        	isSecondUrl = false;
        } else if (url.contains("/app/lchk")) {
        	isSecondUrl = false;
        }

		return isSecondUrl;
	}
}
