/*
 * On any button press, asks AccountFragment to show its password dialog; this dialog is neither
 * cancelled nor dismissed here.
 */
package app.screens;

import android.content.DialogInterface;

class RemoveClinicianDialogListener implements DialogInterface.OnClickListener {
    final AccountFragment fragment;

    RemoveClinicianDialogListener(AccountFragment fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        fragment.showPasswordDialog();
    }
}
