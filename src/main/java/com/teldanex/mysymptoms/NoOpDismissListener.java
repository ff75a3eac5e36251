/*
 * Leaves the click empty; the AlertDialog closes itself after a button click, so no dismiss call
 * is needed.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class NoOpDismissListener implements DialogInterface.OnClickListener {

	final MySymptomsActivity activity;

	NoOpDismissListener(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
