/*
 * Cancels the dialog on click; unlike dismiss, cancelling also triggers any OnCancelListener set
 * on that dialog.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class MainCancelClickListener implements DialogInterface.OnClickListener {

	final MySymptomsActivity activity;

	MainCancelClickListener(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
