/*
 * After cancelling the dialog, returns through the restore activity's openSplash with true as its
 * argument.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class RestoreRetryClickListener implements DialogInterface.OnClickListener {

	final RestoreActivity activity;

	RestoreRetryClickListener(RestoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		activity.openSplash(true);
	}
}
