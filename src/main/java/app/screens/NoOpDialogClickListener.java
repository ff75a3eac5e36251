/*
 * Dialog click listener whose onClick ignores both the dialog and the pressed button, taking no
 * action.
 */
package app.screens;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	final PasswordChangeFragment host;
	NoOpDialogClickListener( PasswordChangeFragment host) {
		this.host = host;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
