/*
 * Shows a duration in minutes as hours and minutes on a 24-hour time picker inside an alert dialog
 * whose OK and Cancel buttons come from the layout, not from the dialog. newInstance takes the
 * set-time listener, the title and the starting duration. onCreateDialog splits the duration,
 * builds the view, and hands the picker and dialog to the button listeners.
 */
package app.symptoms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.teldanex.mysymptoms.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DurationPickerFragment extends DialogFragment implements TimePicker.OnTimeChangedListener{

    private String title = "";

    TimePickerDialog.OnTimeSetListener timeListener;

    private long durationMinutes;

    public static final DurationPickerFragment newInstance(TimePickerDialog.OnTimeSetListener listener, String title, long durationMinutes) {

        DurationPickerFragment fragment = new DurationPickerFragment();

        fragment.timeListener = listener;
        fragment.durationMinutes = durationMinutes;
        fragment.title = title;

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = GregorianCalendar.getInstance();

        // Example: 135 minutes gives 2 hours and 15 minutes; integer division truncates toward
        // zero, so -30 gives 0 hours and -30 minutes.
        long hours_temp = durationMinutes/60;
        //calculate minutes
        long minutes_temp = durationMinutes%60;

        int hours = (int)hours_temp;
        int minutes = (int)minutes_temp;

        // Negative parts are clamped to zero, so -30 minutes ends as 0:00.
        if(hours < 0)
            hours = 0;
        if(minutes_temp < 0)
            minutes = 0;

        View dialogLayout = View.inflate(getActivity(), R.layout.screen_duration_picker, null);
        TimePicker picker = dialogLayout.findViewById(R.id.time_picker);

        picker.setIs24HourView(true);
        picker.setCurrentHour(hours);
        picker.setCurrentMinute(minutes);
        picker.setOnTimeChangedListener(this);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(title);

        dialogLayout.findViewById(R.id.btnOk).setOnClickListener(new TimePickConfirmListener(this, picker, alertDialog));

        dialogLayout.findViewById(R.id.btnCancel).setOnClickListener(new DismissClickListener2(this, alertDialog));

        alertDialog.setView(dialogLayout);

        return alertDialog;
    }

    /**
     * Changes are not tracked here; the picker itself is handed to the OK listener.
     */
    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
    }
}
