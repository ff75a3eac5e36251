package app.symptoms;

import android.view.View;

/**
 * Row clicks of the period editor: the duration row (view id 3) opens the duration picker.
 */
class ButtonClickListener implements View.OnClickListener {
    final PeriodFragment owner;

    ButtonClickListener(PeriodFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.durationMode && view.getId() == 3) {
            owner.showDurationPicker();
        }
    }
}
