/*
 * Shows the inactivity kickout message on the current main activity.
 */
package com.teldanex.mysymptoms;

class SessionTimeoutRunnable implements Runnable {

	@Override
	public void run() {
		// The application context must hold a MySymptomsActivity here; SplashActivity also sets
		// it, which would fail this cast.
		MySymptomsActivity activity =
				(MySymptomsActivity) MySymptomsApplication.getInstance().context;
		String message =
				"Your session has timed out after being inactive for 15 minutes." + "\n\n"
						+ "Please enter your device passcode to log back in.";
		activity.showKickoutDialog(null, message, false);
	}

}
