/*
 * Handles a dialog button press by calling deleteEvent on the owning symptom event fragment,
 * ignoring the button id.
 */
package app.symptoms;

import android.content.DialogInterface;

class ConfirmDialogListener2 implements DialogInterface.OnClickListener {
    final SymptomEventFragment owner;

    ConfirmDialogListener2(SymptomEventFragment eventEditorFragment) {
        owner = eventEditorFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.deleteEvent();
    }
}
