/*
 * Callback base for AsyncHttpClient. The client calls sendSuccess or sendFailure on its worker
 * thread, and these post onSuccess or onFailure to the handler chosen when this object was built.
 */
package com.torlatra.productvalidate.common.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the result of an AsyncHttpClient request on the looper of the thread that created it.
 * Subclasses override onSuccess and onFailure.
 */
public class AsyncHttpResponseHandler {
	private final Handler handler;

	public AsyncHttpResponseHandler() {
		Looper looper = Looper.myLooper();
		// A thread with no looper falls back to the main looper, so callbacks for an object built
		// on a worker thread still run on the UI thread.
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	/**
	 * The body of a 2xx answer, read as UTF-8.
	 */
	public void onSuccess(String content) {
	}

	/**
	 * An I/O error, or an answer whose status is not 2xx.
	 */
	public void onFailure(Throwable error) {
	}

	void sendSuccess(final String content) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onSuccess(content);
			}
		});
	}

	void sendFailure(final Throwable error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onFailure(error);
			}
		});
	}
}
