/*
 * Dialog button handler whose onClick takes no action for any button; it is built with a
 * ClinicianFragment reference.
 */
package app.screens;

import android.content.DialogInterface;

class NoOpDialogListenerI implements DialogInterface.OnClickListener {
    final ClinicianFragment fragment;

    NoOpDialogListenerI(ClinicianFragment fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
    }
}
