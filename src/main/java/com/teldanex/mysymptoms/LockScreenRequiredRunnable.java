/*
 * Shows a non-cancelable alert telling the user to enable the device lock screen in Settings; its
 * single OK button is the negative button and runs LockScreenDismissListener.
 */
package com.teldanex.mysymptoms;

import android.app.AlertDialog;

/**
 * Tells the user that the device lock screen has to be enabled.
 */
class LockScreenRequiredRunnable implements Runnable {

	final MySymptomsActivity activity;

	LockScreenRequiredRunnable(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Unlike the credential prompt, OK here opens no credential screen.
		new AlertDialog.Builder(activity)
				.setTitle("Authentication Required")
				.setMessage("To use mySymptoms with a named account, mySymptoms requires the lock screen on your device to be enabled for "
						+ "additional security.\n\nThis can be done from the Settings app.")
				.setCancelable(false)
				.setNegativeButton(
						"OK",
						new LockScreenDismissListener(
								LockScreenRequiredRunnable.this)
				)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}
}
