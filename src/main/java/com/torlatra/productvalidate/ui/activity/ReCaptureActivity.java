/*
 * Opens ScannerActivity at once and finishes itself, so it never shows its own screen.
 */
package com.torlatra.productvalidate.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReCaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(this, ScannerActivity.class);
		startActivity(intent);
		finish();
	}
}
