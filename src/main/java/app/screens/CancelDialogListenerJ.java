/*
 * Cancels the dialog it belongs to whenever any of its buttons is pressed, whichever button that
 * is.
 */
package app.screens;

import android.content.DialogInterface;

class CancelDialogListenerJ implements DialogInterface.OnClickListener {
    final AccountFragment fragment;

    CancelDialogListenerJ(AccountFragment fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        dialog.cancel();
    }
}
