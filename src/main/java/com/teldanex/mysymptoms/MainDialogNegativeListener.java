/*
 * Cancels the dialog when clicked; any OnCancelListener attached to the dialog then runs.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class MainDialogNegativeListener implements DialogInterface.OnClickListener {

	final MySymptomsActivity activity;

	MainDialogNegativeListener(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
