/*
 * Shows the server's answer for a scanned code in one WebView and opens links from it in a second
 * WebView that replaces it on screen. The base activity hooks build the screen: loadView creates
 * sm and cacheG, which initTitleBar and initDatas then use. initDatas builds a query string from
 * cached user, language and location values plus the scanned code, and POSTs it to
 * Config.scannerUrl. EchoWebViewClient routes every navigation from both views. backHome records
 * which layer is showing, and both the title-bar back button and the Back key read it to either
 * return to the first layer or finish.
 */
package com.torlatra.productvalidate.ui.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.config.Config;
import com.torlatra.productvalidate.common.util.CacheGet;
import com.torlatra.productvalidate.common.util.LanguageUtil;
import com.torlatra.productvalidate.common.util.LogUtil;
import com.torlatra.productvalidate.common.util.ScreenManager;
import com.torlatra.productvalidate.common.util.StringUtils;
import com.torlatra.productvalidate.ui.activity.base.BaseActivity;

import org.apache.http.util.EncodingUtils;

/**
 * 二维码扫描返回浏览页面扫描结果<br>
 * 第一层WebView显示扫描结果，第二层WebView显示从结果页打开的网址<br>
 */
public class ScannerResultActivity extends BaseActivity {
    /** 標題顯示內容 */
    private TextView tv_title_bar_title;
    /** 加载视图 */
    private View view_loading;
    /** 无数据视图 */
    private View view_nodata;
    
    /**第一层WebView浏览器*/
    private WebView webview_scanner_result;
    /**第二层WebView浏览器*/
    private WebView webview_scanner_result_second;

    /** ScreenManager 尺寸调整 */
    private ScreenManager sm;
    /** CacheGet 缓存对象 */
    private CacheGet cacheG;

    /** mHandler */
    private Handler mHandler = new Handler();

    /** 传递扫描编码 */
    private String scannerCode;
    /** 拼接字符串 */
    byte[] QRcode;

    /** 等待网络加载数据显示，首次加载的时候禁止进行显示 */
    private boolean blockLoadingNetworkImage = false;
    /**
     * Same one-shot image-blocking flag as blockLoadingNetworkImage, but for the second WebView.
     */
    private boolean blockLoadingNetworkImageR = false;

    /** 首页显示返回键，第一页返回主页，不是第一页显示*/
    private boolean backHome = true;

    /**加载错误信息*/
    private String error = "";
    /**二维码数据是否解析，存在错误信息*/
    private boolean ecodeError = false;
    /** 调试页面 */
    private TextView tv_test_korea;
    
	/**
	 * Keeps the soft keyboard closed on entry, and resizes the window when it opens so that inputs
	 * in the page stay in view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置软件盘布局状态
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

    /**
     * 拼装提交给扫描结果页面的参数
     * 
     * @param labelId 扫描编码
     * @return 参数字符串
     */
    private String getQRStr(String labelId) {
        // The user id comes from the "userInfo" cache group; the language, address and coordinates
        // come from the "config" group.
        String userId = cacheG.getCacheStringG(getApplicationContext(),
                "userInfo",
                "openId");
        String language = LanguageUtil.getLanguage(getApplicationContext());
        // Hyphens in the language tag become underscores, so a tag such as "zh-CN" is sent as
        // "zh_CN".
        if(language.contains("-")){
        	language = language.replaceAll("-", "_");
        } 
        String addressname = cacheG.getCacheStringG(getApplicationContext(),
                "config",
                "address");
        int addressCode = cacheG.getCacheIntegerG(getApplicationContext(),
                "config",
                "cityAreaCode");
        String jd = cacheG.getCacheStringG(getApplicationContext(),
                "config", "Longitude");
        String wd = cacheG.getCacheStringG(getApplicationContext(),
                "config", "Latitude");

        // Values are inserted as they are and are not URL-encoded; String.format writes a null
        // value as the text "null".
        return String
                .format("userid=%s&labelid=%s&lang=%s&addressname=%s&addresscode=%d&jd=%s&wd=%s",
                        userId, labelId, language, addressname, addressCode, jd,
                        wd);
    }

    @Override
    public int loadView() {
        // Both helpers are created here rather than in initDatas, because initTitleBar and
        // getQRStr use them.
        sm = new ScreenManager(this);
        cacheG = new CacheGet();

        // This layout holds both WebViews, the loading view and the no-data view.
        return R.layout.activity_scanner_result_wv;
    }

    @Override
    public void findViews() {
        // webview_scanner
        webview_scanner_result = (WebView) findViewById(R.id.webview_scanner_result);
        // The second layer lives in the same layout and starts out as the layout sets it; only
        // showSecondWebView and backFirstWebView change its visibility.
        webview_scanner_result_second = (WebView) findViewById(R.id.webview_scanner_result_second);
        // loading
        view_loading = findViewById(R.id.view_loading);
        // no data
        view_nodata = findViewById(R.id.view_nodata);
        // The no-data view is never shown on this screen, so it is hidden at startup.
        if (view_nodata.getVisibility() == View.VISIBLE) {
            view_nodata.setVisibility(View.GONE);
        }
        //测试文字
        tv_test_korea = (TextView) findViewById(R.id.tv_test_korea);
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
				// When the second layer is showing, back returns to the first one; otherwise the
				// activity closes.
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
        // If the extra is missing, scannerCode is null and the label id is sent as "null".
        scannerCode = intent.getStringExtra("scannerCode");
        
        // Turns the query string into bytes for the POST body sent to the result page.
        QRcode = EncodingUtils.getBytes(getQRStr(scannerCode), "BASE64");

        // 设置扫描结果
        tv_title_bar_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //第二层
		initSecondWebView();
        
        // 加载浏览数据
        webview_scanner_result.setWebChromeClient(new WebChromeClient());
        // EchoWebViewClient decides what every link does; see shouldOverrideUrlLoading.
        webview_scanner_result.setWebViewClient(new EchoWebViewClient());

        // 脚本支持 获取浏览器设置
        WebSettings webSetting = webview_scanner_result.getSettings();
        // 支持JS
        webSetting.setJavaScriptEnabled(true);

        // 设置 允许访问文件数据
        webSetting.setAllowFileAccess(true);

        // 图片相关优化
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images stay blocked until the first load reaches 100% progress, so the page text
        // appears first.
        webSetting.setBlockNetworkImage(true);
        // The flag makes the unblock below run only once, so later loads in this view are not
        // affected.
        blockLoadingNetworkImage = true;
        // Replaces the plain WebChromeClient set above; only this one is in effect.
        webview_scanner_result.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress can reach 100 more than once, but dissmissLoading only acts while the
                // loading view is still visible.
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
        if(QRcode != null){
        	// A POST rather than a GET, with the parameter bytes as the body.
        	webview_scanner_result.postUrl(Config.scannerUrl, QRcode);
        }
    }
    
    /**第二层WebView添加*/
    @SuppressLint("SetJavaScriptEnabled") 
	private void initSecondWebView() {
		//第二层扫描内容显示
		webview_scanner_result_second.setWebChromeClient(new WebChromeClient());
		// Uses the same routing client as the first layer, so links clicked in the second layer
		// follow the same rules.
		webview_scanner_result_second.setWebViewClient(new EchoWebViewClient());

		// The settings are captured by the progress callback below, which unblocks images for this
		// view.
		WebSettings resultWebSetting = webview_scanner_result_second.getSettings();
		//支持JS
		resultWebSetting.setJavaScriptEnabled(true);
        //设置 允许访问文件数据
		resultWebSetting.setAllowFileAccess(true);
        // 图片相关优化
		resultWebSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Like the first layer, images wait until the first load completes; after that, pages
		// reloaded here are not blocked.
		resultWebSetting.setBlockNetworkImage(true);
		blockLoadingNetworkImageR = true;

		// Replaces the plain WebChromeClient set above; this one hides the shared loading view and
		// unblocks images once.
		webview_scanner_result_second.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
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
         * Always returns true, so the WebView never navigates on its own; every load happens here.
         * URLs that are neither tel: nor http(s), such as javascript: or file:, are dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d("echoScannerResult", "url-->" + url);
            if (url.startsWith("tel:")) {
                // 调用打电话方法
                String tel = url.substring(4, url.length());
                // The number is everything after "tel:". For "tel:12345" it is "12345", and
                // ACTION_DIAL only fills in the dialer without placing the call.
                LogUtil.d("echoScannerResult", " " + tel);

                // 打开拨号界面，由用户确认后拨出
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + tel));
                startActivity(phoneIntent);
            } else if (URLUtil.isNetworkUrl(url)) {
            	
            	// Links that isSecondUrl rejects load in the view that raised them, so they do not
            	// switch layers.
            	if (isSecondUrl(url)) {
                	LogUtil.d("echoScannerResult", " showSecondWebView");
            		//打开第二个Web加载
                	showSecondWebView(url);
                } 
            	else if (!StringUtils.isEmpty(url)) {
                	LogUtil.d("echoScannerResult", " view.loadUrl --  else");
                		// Reloads in whichever WebView raised the link, first or second.
                		view.loadUrl(url);
                }
            }
			// Returning true also covers the tel: case, so the WebView does not try to load the
			// tel: URL itself.
			return true;

        }
    }

    // 消失
	private void dissmissLoading() {
		// view_loading
		if (view_loading.getVisibility() == View.VISIBLE) {
			// Shared by both layers; once hidden, the loading view is not shown again.
			view_loading.setVisibility(View.GONE);
		}
	}

    @Override
    public void finish() {
        super.finish();
        // The exit animation must follow super.finish() to replace the default transition.
        overridePendingTransition(R.anim.anim_exit_left, R.anim.anim_exit_right);
    }

    /**
     * 使用键盘返回，立即返回
     * 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key mirrors the title-bar back button: with the second layer showing, it
        // returns to the first and consumes the event.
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
     * 第二次点击返回按鈕 
     */
    private void backFirstWebView() {
    	// The second view keeps its page while hidden; showSecondWebView clears it before reuse.
    	webview_scanner_result.setVisibility(View.VISIBLE);
    	webview_scanner_result_second.setVisibility(View.GONE);
    	
        backHome = true;
    }

    /**
     * 第二次点击文字 显示第二个WebView显示
     * @param secondWUrl 网络连接地址
     */
    private void showSecondWebView(String secondWUrl) {
    	// Clears the previous page and history before loading, so nothing from the last opened
    	// link stays in the second view.
    	webview_scanner_result_second.clearHistory();
    	webview_scanner_result_second.clearView();
    	webview_scanner_result_second.loadUrl(secondWUrl);
    	
    	webview_scanner_result.setVisibility(View.GONE);
    	webview_scanner_result_second.setVisibility(View.VISIBLE);
    	
    	backHome = false;
    }
 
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
