/*
 * Closes the dialog by cancelling it, so any cancel listener on that dialog runs as well.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class MainDialogCancelListener implements DialogInterface.OnClickListener {

	final MySymptomsActivity activity;

	MainDialogCancelListener(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
