/*
 * Dialog fragment that shows a 24-hour time picker titled Duration. The picker starts at the hours
 * and minutes from the arguments and reports the chosen time to a listener the caller sets.
 */
package app.symptoms;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class DurationPickerFragment2 extends DialogFragment {

    int hours;
    int minutes;

    /**
     * Static, so it holds the picker from the most recently created dialog of any instance.
     */
    static TimePickerDialog durationDialog;

    private TimePickerDialog.OnTimeSetListener timeSetListener;

    public DurationPickerFragment2() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        durationDialog = new TimePickerDialog(getActivity(), timeSetListener, hours, minutes, true);
        durationDialog.setTitle("Duration");
        durationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new TimeResetListener(this));

        return durationDialog;
    }

    /**
     * Call this before the dialog is created, because onCreateDialog hands the listener to the
     * picker only at that point.
     */
    public void setTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        timeSetListener = listener;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);

        hours = bundle.getInt("hours");
        minutes = bundle.getInt("mins");
    }

}
