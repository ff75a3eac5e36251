/*
 * Shows a non-cancelable alert asking for the screen lock; its only button, OK, hands off to
 * CredentialPromptOkListener, which opens the system credential screen.
 */
package com.teldanex.mysymptoms;

import android.app.AlertDialog;

/**
 * Asks the user to confirm the device credential.
 */
class CredentialRequiredDialogRunnable implements Runnable {

	final MySymptomsActivity activity;

	CredentialRequiredDialogRunnable(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Because setCancelable is false, back and outside taps cannot close it, so OK is the only
		// way out.
		new AlertDialog.Builder(activity)
				.setTitle("Authentication Required")
				.setMessage(
						"Please enter your screen lock code, fingerprint, or " +
								"face identity to open mySymptoms.")
				.setCancelable(false)
				.setPositiveButton(
						"OK",
						new CredentialPromptOkListener(
								CredentialRequiredDialogRunnable.this)
				)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}
}
