/*
 * Finishes the license check activity when any button of the dialog it is attached to is clicked.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class LicenseFinishClickListener implements DialogInterface.OnClickListener {

	final LicenseCheckActivity activity;

	LicenseFinishClickListener(LicenseCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
