/*
 * Handles OK on the lock screen prompt by clearing the activity's authPending flag and dismissing
 * the dialog; nothing else is started.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class LockScreenDismissListener implements DialogInterface.OnClickListener {

	final LockScreenRequiredRunnable lockScreenPrompt;

	LockScreenDismissListener(LockScreenRequiredRunnable lockScreenPrompt) {
		this.lockScreenPrompt = lockScreenPrompt;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		lockScreenPrompt.activity.authPending = false;
		dialog.dismiss();
	}
}
