/*
 * Serves as the Close button handler for ErrorDialogRunnable; it does nothing itself, as an
 * AlertDialog button click already dismisses the dialog.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class ErrorDialogCloseListener implements DialogInterface.OnClickListener {

	final ErrorDialogRunnable dialogCloser;

	ErrorDialogCloseListener(ErrorDialogRunnable dialogCloser) {
		this.dialogCloser = dialogCloser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// no-op, closes dialog
	}
}
