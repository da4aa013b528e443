/*
 * Builds a loading dialog that cannot be cancelled, with a spinning image and an optional message,
 * and sizes the message through ScreenManager; the caller shows and dismisses it.
 */
package com.torlatra.productvalidate.common.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlatra.productvalidate.R;

public class DialogUtil {

	public static Dialog getLoadingDialog(Context context, String msg) {

		View v = LayoutInflater.from(context).inflate(R.layout.layout_loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_round);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		// A null or empty message keeps the layout's default tip text.
		if (!TextUtils.isEmpty(msg)) {
			tipTextView.setText(msg);// 设置加载信息
		}

		Dialog loadingDialog = new Dialog(context, R.style.mDialog);// 创建自定义样式dialog
		// The back key cannot close it, so the caller must dismiss it.
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		ScreenManager sm = new ScreenManager(context);
		// tipTextView's parent must be a LinearLayout, since ScreenManager casts its params. On a
		// 480x854 screen, the top and left margins of 10 become 15 pixels each.
		sm.LinearLayoutParams(tipTextView, 0, 0, 10, 10, 0, 0);
		tipTextView.setTextSize(sm.setTextSize(16));
		return loadingDialog;

	}

}
