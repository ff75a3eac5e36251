/*
 * Click listener that makes the clinician invite screen submit its form.
 */
package app.screens;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
    final ClinicianInviteFragment screen;

    CloseButtonListener(ClinicianInviteFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.submitForm();
    }
}
