/*
 * Cancels the dialog when its button is pressed; the symptom event fragment passed in is kept but
 * not used.
 */
package app.symptoms;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final SymptomEventFragment owner;

    CancelDialogListener2(SymptomEventFragment eventEditorFragment) {
        owner = eventEditorFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
