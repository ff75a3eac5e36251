/*
 * Calls confirmRestore on the restore activity; the dialog closes through AlertDialog's own button
 * handling.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class RestoreRunClickListener implements DialogInterface.OnClickListener {

	final RestoreActivity activity;

	RestoreRunClickListener(RestoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.confirmRestore();
	}
}
