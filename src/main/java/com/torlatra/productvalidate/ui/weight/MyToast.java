/*
 * Shows messages through a single Toast created on first use; later calls only change its text and
 * duration, then show it again.
 */
package com.torlatra.productvalidate.ui.weight;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast reused for every message, so a new message replaces the one on screen.
 */
public class MyToast {
	private Context context;
	private Toast toast;

	public MyToast(Context context) {
		this.context = context;
	}

	public void show(int resId, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, resId, duration);
		} else {
			toast.setText(resId);
			toast.setDuration(duration);
		}
		toast.show();
	}

	public void cancel() {
		// Before the first show, there is no Toast to cancel.
		if (toast != null) {
			toast.cancel();
		}
	}
}
