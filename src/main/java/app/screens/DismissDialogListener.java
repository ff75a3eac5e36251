/*
 * Closes its dialog by cancelling it on any button press; the AccountFragment it holds is not
 * consulted.
 */
package app.screens;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final AccountFragment fragment;

    DismissDialogListener(AccountFragment fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        dialog.cancel();
    }
}
