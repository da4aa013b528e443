/*
 * Base for the app's portrait, title-less activities. onCreate sets up the window and registers
 * the activity with the MyCpzsApp container. It then calls the subclass hooks in a fixed order:
 * loadView supplies the layout id, followed by findViews, initTitleBar, initDatas, initListener
 * and screenMatch. onDestroy removes the activity from the container, and any action mode that
 * starts is tracked so onPause can close it.
 */
package com.torlatra.productvalidate.ui.activity.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Window;
import android.view.WindowManager;

import com.torlatra.productvalidate.ui.MyCpzsApp;

public abstract class BaseActivity extends Activity {
	private MyCpzsApp locationApplication;
	private ActionMode mActionMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags and requestWindowFeature must run before setContentView, because
		// Android rejects feature requests once content has been set.
		setTranslucentStatus();
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置竖屏显示，当屏幕旋转为横屏时界面固定为竖屏。
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 初始化Application
		locationApplication = (MyCpzsApp) getApplication();
		// 将Activity设置到容器中
		locationApplication.addActivity(this);

		setContentView(loadView());
		findViews();
		initTitleBar();
		initDatas();
		initListener();
		screenMatch();
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
		// The mode is held only until onActionModeFinished clears it, so onPause finishes only a
		// mode that is still open.
		mActionMode = mode;
	}

	@Override
	protected void onPause() {
		super.onPause();
		endActionMode();
	}

	private void endActionMode() {
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
		mActionMode = null;
	}

	/**
	 * 沉浸式状态栏 ，4。4 以上版本有效
	 */
	private void setTranslucentStatus() {
		// The translucent status and navigation flags exist only from API 19 (KitKat), so older
		// devices skip this block.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	protected void onResume() {
		// Portrait is reapplied on each resume in case the requested orientation was changed while
		// the activity was away.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 当Activity销毁时从容器中移除
		locationApplication.removeActivity(this);
	}

	public abstract int loadView();

	public abstract void findViews();

	public abstract void initTitleBar();

	public abstract void initDatas();

	public abstract void initListener();

	public abstract void screenMatch();
}
