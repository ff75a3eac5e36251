/*
 * Handles a dialog button press by cancelling the dialog; the symptom event fragment kept in owner
 * is not consulted.
 */
package app.symptoms;

import android.content.DialogInterface;

class CancelDialogListener4 implements DialogInterface.OnClickListener {
    final SymptomEventFragment owner;

    CancelDialogListener4(SymptomEventFragment eventEditorFragment) {
        owner = eventEditorFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
