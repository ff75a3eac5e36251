/*
 * Closes the dialog by cancelling it and then calls openSplash(true) on the restore activity.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class RestoreConfirmClickListener implements DialogInterface.OnClickListener {

	final RestoreActivity activity;

	RestoreConfirmClickListener(RestoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		activity.openSplash(true);
	}
}
