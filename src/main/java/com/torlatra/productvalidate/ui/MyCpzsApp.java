/*
 * Keeps the Application object in a static field, and keeps a list of registered activities that
 * exitApplication finishes together.
 */
package com.torlatra.productvalidate.ui;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: keeps every activity that the base activities register, so that
 * exitApplication can close them all.
 */
public class MyCpzsApp extends Application {
	private static MyCpzsApp instance;
	private final List<Activity> activities = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * For code that has no Context of its own, such as AddressUtil.
	 */
	public static MyCpzsApp getInstance() {
		// This is null until onCreate has run.
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	// 关闭所有已注册的Activity
	public void exitApplication() {
		// Iterating over a copy means a removeActivity call made while activities finish cannot
		// change the list in the middle of the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Clears the entries even for activities that never unregistered themselves.
		activities.clear();
	}
}
