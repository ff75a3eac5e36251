/*
 * Cancels the dialog on a button press; the stored bowel fragment reference plays no part in the
 * handling.
 */
package app.symptoms;

import android.content.DialogInterface;

class CancelDialogListener6 implements DialogInterface.OnClickListener {
    final BowelFragment owner;

    CancelDialogListener6(BowelFragment bowelFragment) {
        owner = bowelFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
