/*
 * Dialog button handler that cancels the dialog only; the bowel fragment passed in is stored but
 * unused.
 */
package app.symptoms;

import android.content.DialogInterface;

class CancelDialogListener5 implements DialogInterface.OnClickListener {
    final BowelFragment owner;

    CancelDialogListener5(BowelFragment bowelFragment) {
        owner = bowelFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
