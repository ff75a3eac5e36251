/*
 * Cancels the dialog first, then asks the restore activity to open the splash screen, passing
 * true.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class RestoreCancelAndRetryListener implements DialogInterface.OnClickListener {

	final RestoreActivity activity;

	RestoreCancelAndRetryListener(RestoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		activity.openSplash(true);
	}
}
