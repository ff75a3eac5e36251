/*
 * Shows an alert with the given title and message and a single Close button; as a Runnable it can
 * be posted to run later on the UI thread.
 */
package com.teldanex.mysymptoms;

import android.app.Activity;
import android.app.AlertDialog;

class ErrorDialogRunnable implements Runnable {

	final String message;
	final String title;
	final Activity activity;

	ErrorDialogRunnable(Activity activity, String aTitle,
											String aMessage) {
		this.activity = activity;
		this.title = aTitle;
		this.message = aMessage;
	}

	@Override
	public void run() {
		final ErrorDialogCloseListener closeListener = new ErrorDialogCloseListener(this);

		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Close", closeListener)
				.show();
	}
}
