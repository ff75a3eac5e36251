/*
 * Dialog button handler that cancels the dialog and nothing else; the event fragment reference is
 * not used.
 */
package app.symptoms;

import android.content.DialogInterface;

class CancelDialogListener3 implements DialogInterface.OnClickListener {
    final EventFragment owner;

    CancelDialogListener3(EventFragment eventFragment) {
        owner = eventFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
