/*
 * Click handler for a dialog button that cancels the dialog and takes no further action.
 */
package app.screens2;

import android.content.DialogInterface;

class CancelDialogOnClick implements DialogInterface.OnClickListener {
    final DeleteAccountFragment owner;

    CancelDialogOnClick(DeleteAccountFragment f) {
        owner = f;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
