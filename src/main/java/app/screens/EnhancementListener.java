/*
 * Opens the clinician invite screen by calling ClinicianFragment.showInviteScreen, whichever view
 * was clicked.
 */
package app.screens;

import android.view.View;

class EnhancementListener implements View.OnClickListener {
    final ClinicianFragment fragment;

    EnhancementListener(ClinicianFragment fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onClick(View view){
        fragment.showInviteScreen();
    }
}
