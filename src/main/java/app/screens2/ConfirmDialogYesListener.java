/*
 * Positive button of ConfirmDialogFragment; reports the choice through callback.navigateBack, so
 * that callback must be set beforehand.
 */
package app.screens2;

import android.content.DialogInterface;

class ConfirmDialogYesListener implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment owner;

    ConfirmDialogYesListener(ConfirmDialogFragment f) {
        owner = f;
    }

    public void onClick(DialogInterface dialog, int id) {
        owner.callback.navigateBack();
    }
}
