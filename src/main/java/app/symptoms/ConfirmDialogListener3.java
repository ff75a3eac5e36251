/*
 * Dialog button handler that calls returnToList on the owning event fragment; the dialog and
 * button id are ignored.
 */
package app.symptoms;

import android.content.DialogInterface;

class ConfirmDialogListener3 implements DialogInterface.OnClickListener {
    final EventFragment owner;

    ConfirmDialogListener3(EventFragment eventFragment) {
        owner = eventFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.returnToList();
    }
}
