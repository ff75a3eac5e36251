/*
 * Dialog button handler that only cancels the dialog; the stored event fragment reference is never
 * read here.
 */
package app.symptoms;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final EventFragment owner;

    CancelDialogListener(EventFragment eventFragment) {
        owner = eventFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
