/*
 * Wraps a TimePickerDialog in a dialog fragment that starts at the hour and minute given through
 * setArguments. It reports the choice to the listener from setOnTimeSetListener, which must be set
 * before the dialog is created, and follows the device's 12- or 24-hour setting.
 */
package app.symptoms;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

public class TimePickerFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener timeListener;

    /**
     * Static, so it holds whichever dialog was created last across all instances,
     * until the view of the fragment that created it is destroyed.
     */
    static TimePickerDialog dialog;

    int hour;
    int minute;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new TimePickerDialog(
                getActivity(), timeListener, hour, minute, DateFormat.is24HourFormat(getActivity()));

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new TimeSetDialogListener(this));

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Clears the shared dialog only if it belongs to this fragment, so a newer fragment's
        // dialog stays.
        if (dialog == getDialog()) {
            dialog = null;
        }
        super.onDestroyView();
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.timeListener = listener;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);

        // Missing keys read as 0, so the picker then starts at 00:00.
        this.hour = bundle.getInt("hours");
        this.minute = bundle.getInt("mins");
    }

}
