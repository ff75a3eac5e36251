/*
 * Forwards the click to the restore activity's confirmRestore without touching the dialog.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class RestoreStartClickListener implements DialogInterface.OnClickListener {

	final RestoreActivity activity;

	RestoreStartClickListener(RestoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.confirmRestore();
	}
}
