/*
 * Shows a full-screen splash for at least three seconds, then either offers an app update or moves
 * on to the home screen. onCreate records the start time, the network state and the installed
 * version name, then starts CheckVersionTask on a worker thread. That task fetches the update info
 * and posts a message code to mHandler, which runs on the main thread and turns each code into
 * either the home screen or an update dialog. Accepting an update starts DownloadApkTask, which
 * reports back through the same handler. On success the package goes to
 * DownloadManager.installApk. updateInfo and mPd are shared between these threads.
 */
package com.torlatra.productvalidate.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.CacheGet;
import com.torlatra.productvalidate.common.util.CachePut;
import com.torlatra.productvalidate.common.util.NetWorkHelper;
import com.torlatra.productvalidate.service.apkupdate.DownloadManager;
import com.torlatra.productvalidate.service.apkupdate.UpdateInfoEntity;
import com.torlatra.productvalidate.service.apkupdate.UpdateInfoService;

public class SplashActivity extends Activity {
	private Context context;
	private PackageManager pm;// 包的管理
	private long startTime;// 打开启动画面的时间
	private String version;
	private UpdateInfoService updateInfoService;
	private UpdateInfoEntity updateInfo;
	private ProgressDialog mPd;

	/**
	 * Message codes sent from the worker threads to mHandler. They must stay distinct because
	 * handleMessage switches on them.
	 */
	private final int ERROR_GET_VERSION = 0;
	private final int ERROR_GET_UPDATEINFO = 1;
	private final int SHOW_UPDATE_DIALOG = 2;
	private final int SHOW_MUST_UPDATE_DIALOG = 7;
	private final int SHOW_TEST_UPDATE_DIALOG = 8;
	private final int NOT_SHOW_UPDATE_DIALOG = 3;
	private final int ERROR_DOWNLOAD_APK = 4;
	private final int SUCCESS_DOWNLOAD_APK = 5;
	private final int SDCARD_NOT_EXIST = 6;
	/**
	 * Captured once in onCreate. A true value only permits the automatic check; it does not mean
	 * the fetch will succeed.
	 */
	private boolean isNetConnect = true;
	private CacheGet cacheG = new CacheGet();
	private CachePut cacheP = new CachePut();
	/**
	 * Becomes true as soon as getUpdateInfo returns without throwing. The finally block uses it so
	 * that an exception still leads to the home screen, while the normal paths leave navigation to
	 * the handler.
	 */
	private boolean isNoErr = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_splash);
		// This only warns the user. DownloadApkTask checks the storage state again before
		// downloading.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(SplashActivity.this, "SD卡不存在", Toast.LENGTH_SHORT).show();
		}
		pm = getPackageManager(); // 取得包管理器
		boolean networkConnected = NetWorkHelper.isNetworkAvailable(this);
		if (networkConnected) {
			isNetConnect = true;
		} else {
			isNetConnect = false;
		}
		// CheckVersionTask subtracts the time elapsed since this moment from its three-second
		// minimum, so setup work counts toward the wait.
		startTime = System.currentTimeMillis();
		updateInfoService = new UpdateInfoService();
		// Needs pm, which is assigned above. It returns null when the package lookup fails.
		version = this.getVersion();
		mPd = new ProgressDialog(this);
		// 开启线程
		new Thread(new CheckVersionTask()).start();
	}

	/**
	 * 找到版本名称和版本名,返回版本名
	 */
	private String getVersion() {
		try {
			PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// 信息没有取到
			Message msg = new Message();
			msg.what = ERROR_GET_VERSION;
			mHandler.sendMessage(msg);
		}
		return null;
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Error and no-update codes go home. The three dialog codes pass mode 0 (optional), 1
			// (forced) or 2 (test) to showUpdateDialog. Download outcomes dismiss the progress
			// dialog first.
			switch (msg.what) {
			case ERROR_GET_VERSION:
				loginMainUI();
				break;
			case ERROR_GET_UPDATEINFO:
				loginMainUI();
				break;
			case SHOW_UPDATE_DIALOG:
				showUpdateDialog(0);
				break;
			case SHOW_MUST_UPDATE_DIALOG:
				showUpdateDialog(1);
				break;
			case SHOW_TEST_UPDATE_DIALOG:
				showUpdateDialog(2);
				break;
			case NOT_SHOW_UPDATE_DIALOG:
				loginMainUI();
				break;
			case ERROR_DOWNLOAD_APK:
				mPd.dismiss();
				loginMainUI();
				break;
			case SUCCESS_DOWNLOAD_APK:
				mPd.dismiss();
				DownloadManager.installApk(SplashActivity.this, updateInfo);
				break;
			case SDCARD_NOT_EXIST:
				mPd.dismiss();
				loginMainUI();
				break;
			default:
				break;
			}
		}
	};

	private final class CheckVersionTask implements Runnable {
		@Override
		public void run() {
			// For example, if 800 ms have passed since startTime, this sleeps 2200 ms. If more
			// than 3000 ms have passed, it does not sleep at all.
			long endTime = System.currentTimeMillis();
			long sleepTime = endTime - startTime;
			if (sleepTime < 3000) {
				SystemClock.sleep(3000 - sleepTime);
			}

			// The stored setting defaults to true when it is absent. It is then combined with the
			// network state, so being offline always skips the check.
			boolean isAutoUpdate = cacheG.getCacheBooleanG(SplashActivity.this, "config", "isAutoUpdate", true);
			if(isAutoUpdate){
				isAutoUpdate=isNetConnect;
			}
			
			// 判断是否自动检查更新
			if (isAutoUpdate) {
				try {
					// 检查更新
					updateInfo = updateInfoService.getUpdateInfo("http://updates.example/si/android_updateinfo.xml");
					isNoErr = true;// 检查完毕
					if (updateInfo == null) {
						// 信息没有取到
						Message msg = new Message();
						msg.what = ERROR_GET_UPDATEINFO;
						mHandler.sendMessage(msg);
						return;
					}
					// 判断当前版本和服务器返回版本，一样则不更新
					if (version.equals(updateInfo.getVersion())) {
						// 当前版本不需要更新
						Message msg = new Message();
						msg.what = NOT_SHOW_UPDATE_DIALOG;
						mHandler.sendMessage(msg);
						// 不弹出更新对话框
					} else {
						// 判断强制更新还是非强制更新
						if (updateInfo.getiMust()==0) {
							// 非强制更新
							Message msg = new Message();
							msg.what = SHOW_UPDATE_DIALOG;
							mHandler.sendMessage(msg);
						} else if(1 == updateInfo.getiMust()){
							// 强制更新
							Message msg = new Message();
							msg.what = SHOW_MUST_UPDATE_DIALOG;
							mHandler.sendMessage(msg);
						} else if(2 == updateInfo.getiMust()){
							// 测试更新
							Message msg = new Message();
							msg.what = SHOW_TEST_UPDATE_DIALOG;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Only reached with isNoErr still false when getUpdateInfo threw. Every other
					// path has already posted a message.
					if (!isNoErr) {
						loginMainUI();
					}
				}
			} else {
				loginMainUI();
			}
		}

	}

	/**
	 * 进入主界面
	 */
	private void loginMainUI() {
		// 跳转到主界面
		Intent intent = new Intent();
		// Starts HomeActivity and finishes the splash, so Back from home does not return here. The
		// transition is applied after both calls.
		intent.setClass(SplashActivity.this, HomeActivity.class);
		SharedPreferences sp = getSharedPreferences("bannerData", MODE_PRIVATE);
		String bannerJson = sp.getString("BannerJson", "null");
		 SharedPreferences configsp = getSharedPreferences("config", MODE_PRIVATE);
	     String versionToken = configsp.getString("version_token", "standard");
		startActivity(intent);
		finish();
		// 动画切换
		overridePendingTransition(R.anim.right_to_new, R.anim.left_to_old);
	}

	/**
	 * 版本更新弹框
	 */
	private void showUpdateDialog(final int updateModel) {
		// Mode 1 relabels the buttons as update-now and exit. Mode 2 replaces the server
		// description with a fixed message. Mode 0 keeps the defaults.
		String strTitle = context.getResources().getString(R.string.updatetitle);
		String strMsg = updateInfo.getDescription();
		String strEnsure = context.getResources().getString(R.string.update);
		String strCancel = context.getResources().getString(R.string.cancle);
		switch (updateModel) {
		case 1:
			strEnsure = context.getResources().getString(R.string.update_now);
			strCancel = context.getResources().getString(R.string.exit);
			break;
		case 2:
			strMsg = context.getResources().getString(R.string.msg);
			strEnsure = context.getResources().getString(R.string.btn);
			strCancel = context.getResources().getString(R.string.cancle);
			break;
		default:
			break;
		}
		// The dialog is not cancelable, so the user has to pick one of the two buttons.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(strTitle).setMessage(strMsg).setCancelable(false)
				.setPositiveButton(strEnsure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// In test mode the confirm button just goes home. Otherwise mPd is
						// replaced with a fresh non-cancelable horizontal dialog before
						// DownloadApkTask reads it, so the handler later dismisses this same
						// instance.
						if (updateModel == 2) {
							loginMainUI();
						} else {
							// 创建下载进度条
							mPd = new ProgressDialog(SplashActivity.this);
							mPd.setCancelable(false);// 设置不可取消
							mPd.setMessage(context.getResources().getString(R.string.updateing));// 设置提示信息
							mPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							mPd.show();
							// 下载apk
							new Thread(new DownloadApkTask()).start();
						}
					}
				}).setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// In forced mode, declining closes the splash without ever reaching the
						// home screen.
						if (1 == updateModel) {
							finish();
						} else {
							// 取消更新，直接进入主界面
							loginMainUI();
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * 下载apk
	 */
	private final class DownloadApkTask implements Runnable {
		@Override
		public void run() {
			// Missing storage posts SDCARD_NOT_EXIST, which the handler treats the same as a
			// failed download.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					// A false result and a thrown exception both end up as ERROR_DOWNLOAD_APK.
					boolean result = DownloadManager.download(updateInfo.getUrl(), mPd);
					if (result) {
						Message msg = new Message();
						msg.what = SUCCESS_DOWNLOAD_APK;
						mHandler.sendMessage(msg);
					} else {
						// 下载失败，提示
						Message msg = new Message();
						msg.what = ERROR_DOWNLOAD_APK;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// 下载失败，提示
					Message msg = new Message();
					msg.what = ERROR_DOWNLOAD_APK;
					mHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = SDCARD_NOT_EXIST;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onStop() {
		// Finishes whenever the activity stops, so coming back to the app does not show the splash
		// again.
		finish();
		super.onStop();
	}
}
