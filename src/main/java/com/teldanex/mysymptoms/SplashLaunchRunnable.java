/*
 * Opens the main activity and finishes the splash so that back does not return to it; any
 * exception is printed and swallowed, which leaves the splash open.
 */
package com.teldanex.mysymptoms;

import android.content.Intent;

class SplashLaunchRunnable implements Runnable {

	final SplashActivity splashActivity;

	SplashLaunchRunnable(SplashActivity splashActivity) {
		this.splashActivity = splashActivity;
	}

	@Override
	public void run() {

		// launch main screen
		try {

			final Intent mainIntent =
					new Intent(splashActivity, MySymptomsActivity.class);

			splashActivity.startActivity(mainIntent);

			splashActivity.finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
