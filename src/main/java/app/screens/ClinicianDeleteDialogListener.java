/*
 * Confirms removal of one clinician: a positive-button press passes the list position captured at
 * construction to ClinicianFragment.confirmRemoveClinician, and other buttons do nothing.
 */
package app.screens;

import android.content.DialogInterface;

class ClinicianDeleteDialogListener implements DialogInterface.OnClickListener {
    final ClinicianFragment fragment;
    final int position;

    ClinicianDeleteDialogListener(ClinicianFragment fragment, int position) {
        super();
        this.fragment=fragment;
        this.position=position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        if(which == DialogInterface.BUTTON_POSITIVE){
            fragment.confirmRemoveClinician(position);
        }
    }
}
