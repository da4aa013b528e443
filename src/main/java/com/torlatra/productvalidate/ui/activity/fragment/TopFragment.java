/*
 * Shows the ranking page in a WebView hosted by a BaseFragment, following the same steps as the
 * discover tab with Config.topUrl. loadView sets the context and ScreenManager, findViews binds
 * the web view and overlays, and initDatas configures the web view and starts the load. Network
 * images and the loading overlay stay in place until progress reaches 100. Other links open in
 * WebViewActivity, and the fragment passes its lifecycle callbacks on to the web view.
 */
package com.torlatra.productvalidate.ui.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.config.Config;
import com.torlatra.productvalidate.common.util.ScreenManager;
import com.torlatra.productvalidate.common.util.StringUtils;
import com.torlatra.productvalidate.ui.activity.WebViewActivity;
import com.torlatra.productvalidate.ui.activity.base.BaseFragment;

/**
 * Project Name:Product Validate 
 * ClassName: TopFragment <br/>
 * Description: 排行
 */
public class TopFragment extends BaseFragment{
	private View view_loading ,view_nodata;
	private WebView webview_top;
	private ScreenManager sm;
	private Context context;
	/**
	 * Set only while network images are blocked for the first load, so the block is lifted once.
	 */
	private boolean blockLoadingNetworkImage = false;

	
	/**
	 * Stores the string under the "data" argument key, which the framework keeps when it
	 * re-creates the fragment.
	 */
	public static TopFragment newInstance(String data) {
		TopFragment newFragment = new TopFragment();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public void onResume() {
		super.onResume();
		// Guards against lifecycle calls made before findViews has bound webview_top.
		if(webview_top!=null){
		webview_top.onResume();
		}
	}

	public void onPause() {
		super.onPause();
		if(webview_top!=null){
			webview_top.onPause();
			}
	}

	public void onDestroy() {
		super.onDestroy();
		if(webview_top!=null){
			webview_top.destroy();
		}
	}
	
	
	
	@Override
	public View loadView(LayoutInflater inflater) {
		// sm is created here, so initTitleBar and screenMatch depend on this running first.
		context = getActivity();
		sm = new ScreenManager(context);
		return inflater.inflate(R.layout.fragment_top, null);
	}

	@Override
	public void findViews(View view) {
		webview_top = (WebView) view.findViewById(R.id.webview_top);
		view_loading = view.findViewById(R.id.view_loading);
		view_nodata = view.findViewById(R.id.view_nodata);
		
		// The no-data overlay is hidden and never shown again by this fragment.
		if(view_nodata.getVisibility() == View.VISIBLE){
			view_nodata.setVisibility(View.GONE);
		}
	}

	@Override
	public void initDatas() {		
		webview_top.setWebViewClient(new TopWebClient());
		final WebSettings webSetting = webview_top.getSettings();
		/*********** 得到WebView的设置 ***********/
		webSetting.setJavaScriptEnabled(true);// 让JavaScript可用
		webSetting.setAllowFileAccess(true);// 允许访问文件
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存加载
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		// Network images wait until the progress callback sees 100.
		webSetting.setBlockNetworkImage(true);
		blockLoadingNetworkImage = true;
		

		/*********** 得到WebView的设置 ***********/

		webview_top.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				/*********** 获得WebView加载数据的进度值 ***********/
				if (newProgress >= 100) {
					// Reports of 40, 90 and 100 hide the overlay and unblock images only at 100.
					dissmissLoading();
					/***** 当页面加载完成去掉图片阻塞设置，显示图片 ******/
					if (blockLoadingNetworkImage) {
						webSetting.setBlockNetworkImage(false);
						blockLoadingNetworkImage = false;
					}
				}
			}
		});
		
		
		// Starts loading after both clients are set, so they see the first navigation.
		webview_top.loadUrl(Config.topUrl);

		
		
	}

	@Override
	public void initListener() {
		
	}

	@Override
	public void initTitleBar(View view) {
		View rel_title_bar = view.findViewById(R.id.rel_title_bar);
		sm.RelativeLayoutParams(rel_title_bar, 0, 35, 0, 0, 0, 0);
		TextView tv_title_bar_title = (TextView) view
				.findViewById(R.id.tv_title_bar_title);
		tv_title_bar_title.setText(context.getResources().getString(
				R.string.home_bottom_bar_top));
	}

	@Override
	public void screenMatch(View view) {
		// Sizes the web view with the same values as the discover tab.
		sm.RelativeLayoutParams(webview_top, 0, 0, 0, 0, 0, 53);

	}

	private void dissmissLoading(){
		if(view_loading.getVisibility() == View.VISIBLE){
			view_loading.setVisibility(View.GONE);
		}
	}

	
	class TopWebClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result;
			// Both topUrl and topUrl + "/" load in place; every other URL is routed below.
			if (url.equals(Config.topUrl+"/")||url.equals(Config.topUrl)) {
				result=false;
			} 
			else if (!StringUtils.isEmpty(url)){
				Intent intent = new Intent(context,
						WebViewActivity.class);
				intent.putExtra("needWebTitle", true);
				// The title text comes from a numeric resource id rather than an R constant.
				intent.putExtra("webTitle", context.getResources().getString(2131099663));
				intent.putExtra(
						"webUrl", url);
				startActivity(intent);
			    // True tells the web view that the app handled the link, so the ranking page stays
			    // loaded.
			    result=true;
			}else {
				// An empty URL is consumed without opening anything.
				result=true;
			}

		    return result;
		}

		
	}
}
