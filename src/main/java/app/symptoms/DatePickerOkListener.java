/*
 * On a dialog button click, reports a date to the outer fragment's listener, then dismisses the
 * dialog that was clicked.
 */
package app.symptoms;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.GregorianCalendar;

class DatePickerOkListener implements android.content.DialogInterface.OnClickListener {
    final DatePickerFragment outer;
    final DatePickerDialog dialog;

    DatePickerOkListener(DatePickerFragment outer, DatePickerDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog_, int which) {
        // The month comes from Calendar, so it is zero-based, as OnDateSetListener expects;
        // outer.listener must implement that interface or the cast throws ClassCastException.
        Calendar cal = GregorianCalendar.getInstance();
        ((DatePickerDialog.OnDateSetListener)outer.listener).onDateSet(dialog.getDatePicker(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog_.dismiss();
    }
}
