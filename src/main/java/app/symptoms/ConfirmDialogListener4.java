/*
 * On a dialog button press, calls closeScreen on the owning symptom event fragment; the button id
 * is not checked.
 */
package app.symptoms;

import android.content.DialogInterface;

class ConfirmDialogListener4 implements DialogInterface.OnClickListener {
    final SymptomEventFragment owner;

    ConfirmDialogListener4(SymptomEventFragment eventEditorFragment) {
        owner = eventEditorFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.closeScreen();
    }
}
