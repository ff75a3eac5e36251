/*
 * Keeps the JSONObject captured when the dialog was built and hands that same object to
 * ClinicianFragment.sendRemoveRequest, but only when the positive button is pressed.
 */
package app.screens;

import android.content.DialogInterface;

import org.json.JSONObject;

class ClinicianJsonDialogListener implements DialogInterface.OnClickListener {
    final ClinicianFragment fragment;
    final JSONObject response;

    ClinicianJsonDialogListener(ClinicianFragment fragment, JSONObject response) {
        super();
        this.fragment=fragment;
        this.response=response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        if(which == DialogInterface.BUTTON_POSITIVE){
            fragment.sendRemoveRequest(response);
        }
    }
}
