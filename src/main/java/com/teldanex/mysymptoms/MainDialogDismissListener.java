/*
 * Despite the dismiss role, it calls cancel, which closes the dialog and also fires any cancel
 * listener.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class MainDialogDismissListener implements DialogInterface.OnClickListener {

	final MySymptomsActivity activity;

	MainDialogDismissListener(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
