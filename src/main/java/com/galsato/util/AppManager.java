package com.galsato.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the app's activities on a stack, so they can all be finished together (on logout).
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * Adds the activity once; adding it again does nothing.
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * Finishes every activity on the stack and empties it.
	 */
	public void finishAllActivity() {
		if (activityStack == null) {
			return;
		}
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
	}
}
