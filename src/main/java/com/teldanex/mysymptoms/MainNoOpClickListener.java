/*
 * Does nothing on click; an AlertDialog closes itself after a button listener returns.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class MainNoOpClickListener implements DialogInterface.OnClickListener {

	final MySymptomsActivity activity;

	MainNoOpClickListener(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// no-op
	}
}
