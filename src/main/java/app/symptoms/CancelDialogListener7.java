package app.symptoms;

import android.content.DialogInterface;

/**
 * "No" on the discard question: the dialog closes and editing goes on.
 */
class CancelDialogListener7 implements DialogInterface.OnClickListener {
    final SymptomEventFragment2 owner;

    CancelDialogListener7(SymptomEventFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
