/*
 * On the negative button (DialogInterface.BUTTON_NEGATIVE, value -2), resets the shared static
 * duration dialog to the owning fragment's hours and minutes; other buttons do nothing.
 */
package app.symptoms;

import android.content.DialogInterface;

class TimeResetListener implements DialogInterface.OnClickListener {
    final DurationPickerFragment2 outer;

    TimeResetListener(DurationPickerFragment2 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == -2) {
            DurationPickerFragment2.durationDialog.updateTime(this.outer.hours, this.outer.minutes);
        }

    }
}
