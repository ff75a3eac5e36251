package app.symptoms;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TimePicker;

/**
 * OK on the duration picker: hands the hours and minutes to the listener and closes.
 */
class TimePickConfirmListener implements View.OnClickListener {
    final DurationPickerFragment owner;
    final TimePicker picker;
    final AlertDialog dialog;

    TimePickConfirmListener(DurationPickerFragment owner, TimePicker picker, AlertDialog dialog) {
        this.owner = owner;
        this.picker = picker;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.timeListener.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
        dialog.dismiss();
    }
}
