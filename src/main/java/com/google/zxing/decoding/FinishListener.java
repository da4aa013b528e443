/*
 * Dialog listener that finishes the given activity on any button click or on cancel, so a dialog
 * using it always closes that screen.
 */
package com.google.zxing.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity when the dialog is cancelled or a button is clicked.
 */
public class FinishListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activityToFinish.finish();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		activityToFinish.finish();
	}
}
