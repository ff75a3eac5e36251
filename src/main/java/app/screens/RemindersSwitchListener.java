/*
 * Switch click handler that copies the switch's new checked state into the fragment and clears
 * ignoreToggle first, so every click reaches setRemindersEnabled's save and scheduling.
 */
package app.screens;

import android.view.View;
import android.widget.Switch;

class RemindersSwitchListener implements View.OnClickListener {
    final RemindersFragment fragment;

    RemindersSwitchListener(RemindersFragment remindersFragment) {
        this.fragment = remindersFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.remindersOn = ((Switch) v).isChecked();
        this.fragment.ignoreToggle = false;
        this.fragment.setRemindersEnabled(this.fragment.remindersOn);
    }
}
