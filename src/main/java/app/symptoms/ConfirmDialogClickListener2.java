package app.symptoms;

import android.content.DialogInterface;

/**
 * "Yes" on the symptom editor's discard question leaves without saving.
 */
class ConfirmDialogClickListener2 implements DialogInterface.OnClickListener {
    final SymptomEventFragment2 owner;

    ConfirmDialogClickListener2(SymptomEventFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.closeWithoutSaving();
    }
}
