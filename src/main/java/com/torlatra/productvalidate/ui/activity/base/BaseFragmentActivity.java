/*
 * Same base setup as the plain activity base, but on FragmentActivity. The window is configured,
 * the activity is registered in the MyCpzsApp container, and the hooks run in order: loadView,
 * findViews, setFragment, initDatas, initListener, screenMatch. Open action modes are closed on
 * pause, and onDestroy removes the activity from the container. exitApplication hands shutdown to
 * the application object.
 */
package com.torlatra.productvalidate.ui.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Window;
import android.view.WindowManager;

import com.torlatra.productvalidate.ui.MyCpzsApp;

public abstract class BaseFragmentActivity extends FragmentActivity {
	private MyCpzsApp locationApplication;
	private ActionMode mActionMode;
	

	// 退出应用
	public void exitApplication() {
		// Depends on onCreate having set locationApplication; calling this before onCreate throws
		// a NullPointerException.
		locationApplication.exitApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// setFragment runs where the plain activity base calls initTitleBar: after views are found
		// and before data is loaded.
		setFragment();
		initDatas();
		initListener();
		screenMatch();
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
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
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Only the status bar is made translucent here. The flag is passed as its own mask, so
			// no other window flags change.
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	protected void onResume() {
		// Portrait is reapplied on each resume in case the requested orientation was changed
		// elsewhere.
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

	public abstract void setFragment();

	public abstract void initDatas();

	public abstract void initListener();

	public abstract void screenMatch();

}
