package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics, which needs the app's Firebase project and Google Play
 * services: screen views are written to the log while collection is enabled. setEnabled is the
 * name the app calls for turning collection on and off.
 */
public class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	private boolean enabled = true;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		if (enabled) {
			Log.i("FirebaseAnalytics", "screen_view: " + screenName);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
