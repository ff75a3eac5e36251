/*
 * On any button, asks AccountFragment to show its delete-cancelled dialog first and then cancels
 * this dialog.
 */
package app.screens;

import android.content.DialogInterface;

class ConfirmDialogListenerJ implements DialogInterface.OnClickListener {
    final AccountFragment fragment;

    ConfirmDialogListenerJ(AccountFragment fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        fragment.showDeleteCancelledDialog();
        dialog.cancel();
    }
}
