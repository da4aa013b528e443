/*
 * Shows a dialog that fills the screen, is anchored to the bottom and animates from bottom to top.
 * It inflates dialog_third_share and sizes its two icon views through ScreenManager.
 */
package com.torlatra.productvalidate.ui.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.ScreenManager;

public class AddressDialog extends Dialog {
	private Context context;

	private ScreenManager sm;

	/**
	 * The constructor is protected, so instances come only from this package or from subclasses.
	 */
	protected AddressDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_third_share);
		// ScreenManager is built from the stored context here, before screenMatch uses it.
		sm = new ScreenManager(context);
		initDialogStyle();
		initView();
		setListener();
		screenMatch();
	}

	private void setListener() {
	}

	private void initView() {
	}

	private void screenMatch() {
		View image_login_icon_wechat = findViewById(R.id.image_login_icon_wechat);
		// Each icon gets 30 for its first two ScreenManager values and 0 for the remaining four.
		sm.LinearLayoutParams(image_login_icon_wechat, 30f, 30f, 0f, 0f, 0f,
				0f);
		View image_login_icon_qq = findViewById(R.id.image_login_icon_qq);
		sm.LinearLayoutParams(image_login_icon_qq, 30f, 30f, 0f, 0f, 0f, 0f);
	}

	private void initDialogStyle() {
		Window win = getWindow();
		win.setBackgroundDrawableResource(R.drawable.anim_dialog);
		WindowManager.LayoutParams lp = win.getAttributes();
		// Width and height are both MATCH_PARENT, so the window covers the whole screen, unlike
		// the login dialog's wrap-content height.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		win.setAttributes(lp);
		win.setWindowAnimations(R.style.DlgBottomTopAnim);
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	@Override
	public void dismiss() {
		try {
			// The isShowing check skips dismissing a dialog that is not on screen, and any
			// exception from super.dismiss is ignored.
			if (this != null && this.isShowing()) {
				super.dismiss();
			}
		} catch (Exception e) {

		}
	}
}
