/*
 * Dialog button handler that calls markCompletedAndClose on the owning event fragment, whichever
 * button id is passed.
 */
package app.symptoms;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final EventFragment owner;

    ConfirmDialogListener(EventFragment eventFragment) {
        owner = eventFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.markCompletedAndClose();
    }
}
