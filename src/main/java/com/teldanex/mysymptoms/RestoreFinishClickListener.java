/*
 * On click, calls the restore activity's restoreFromIntent; unlike the retry listeners, it does
 * not cancel the dialog itself.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class RestoreFinishClickListener implements DialogInterface.OnClickListener {

	final RestoreActivity activity;

	RestoreFinishClickListener(RestoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.restoreFromIntent();
	}
}
