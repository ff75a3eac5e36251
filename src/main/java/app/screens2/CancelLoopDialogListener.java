/*
 * Dialog button listener for the loop detail screen that only cancels the dialog it was clicked
 * in.
 */
package app.screens2;

import android.content.DialogInterface;

class CancelLoopDialogListener implements DialogInterface.OnClickListener {
    final LoopDetailFragment owner;

    CancelLoopDialogListener(LoopDetailFragment f) {
        owner = f;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
