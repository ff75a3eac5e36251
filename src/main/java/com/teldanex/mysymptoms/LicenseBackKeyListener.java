/*
 * Finishes the license check activity on any key event in the dialog, not only back, and returns
 * true to consume it.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LicenseBackKeyListener implements DialogInterface.OnKeyListener {

	final LicenseCheckActivity activity;

	LicenseBackKeyListener(LicenseCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int i, KeyEvent keyEvent) {
		activity.finish();
		return true;
	}
}
