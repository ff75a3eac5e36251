/*
 * Handles a dialog click where only the positive button acts: it resets the activity's session
 * state first, then starts a new session through the session manager.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

import app.account.SessionManager;

class ConfirmActionListener implements DialogInterface.OnClickListener {

	final MySymptomsActivity activity;

	ConfirmActionListener(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		if (i == DialogInterface.BUTTON_POSITIVE) {
			activity.resetSessionState();
			SessionManager.getInstance()
									  .startSession(activity);
		}
	}
}
