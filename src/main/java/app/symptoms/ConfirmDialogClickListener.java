/*
 * Dialog button handler that sends the bowel movement screen back whenever any button of the
 * confirm dialog is pressed.
 */
package app.symptoms;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements android.content.DialogInterface.OnClickListener {

	final BowelFragment bowelMovementFragment;
	
	ConfirmDialogClickListener(BowelFragment bowelMovementFragment) {
		
		this.bowelMovementFragment = bowelMovementFragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// The pressed button ("which") is ignored, so every dialog button leads back.
		bowelMovementFragment.goBack();		
	}
}
