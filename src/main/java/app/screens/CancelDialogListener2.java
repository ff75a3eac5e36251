/*
 * Dialog button handler for the diary sharing screen's screen-lock notice; it cancels the dialog,
 * which also fires any cancel listener, unlike a plain dismiss.
 */
package app.screens;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final DiarySharingFragment fragment;

    CancelDialogListener2(DiarySharingFragment diarySharingFragment) {
        this.fragment = diarySharingFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        dialog.cancel();
    }
}
