/*
 * Posts a delayed task on the main looper that finishes the activity. Each onActivity call removes
 * and reposts it, so the activity ends five minutes after the last call. onPause removes the task,
 * onResume reposts it, and shutdown stops all reposting.
 */
package com.google.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the activity after five minutes without activity.
 */
public class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;
	private boolean shutdown;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	/**
	 * Starts the five minutes again.
	 */
	public void onActivity() {
		handler.removeCallbacks(finishTask);
		// After shutdown, onActivity and onResume only remove the task.
		if (!shutdown) {
			handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
		}
	}

	public void onPause() {
		handler.removeCallbacks(finishTask);
	}

	public void onResume() {
		onActivity();
	}

	/**
	 * Stops the timer for good.
	 */
	public void shutdown() {
		shutdown = true;
		handler.removeCallbacks(finishTask);
	}
}
