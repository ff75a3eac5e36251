/*
 * Handles clicks on a symptom event's duration controls: while duration is enabled, any click sets
 * the toggle state to 2, and the view with id 3 opens the duration dialog.
 */
package app.symptoms;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {

    SymptomEventFragment symptomEventFragment;

    ToggleClickListener(SymptomEventFragment symptomEventFragment) {
        this.symptomEventFragment = symptomEventFragment;
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if ( symptomEventFragment.durationEnabled) {
            symptomEventFragment.durationToggleState = 2;
        }

        if (vid == 3) {
            symptomEventFragment.showDurationDialog();
        }
    }

}
