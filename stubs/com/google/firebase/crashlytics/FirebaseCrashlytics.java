package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics, which needs the app's Firebase project and a crash-report
 * server: the messages and exceptions that the app records are written to the log.
 */
public class FirebaseCrashlytics {

	private static FirebaseCrashlytics instance;

	public static synchronized FirebaseCrashlytics getInstance() {
		if (instance == null) {
			instance = new FirebaseCrashlytics();
		}
		return instance;
	}

	public void log(String message) {
		Log.i("Crashlytics", message);
	}

	public void recordException(Throwable throwable) {
		Log.w("Crashlytics", "non-fatal", throwable);
	}
}
