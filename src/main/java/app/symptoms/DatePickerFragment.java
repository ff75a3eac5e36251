/*
 * Wraps a DatePickerDialog that opens on a date passed as epoch milliseconds under "date" in the
 * arguments bundle. The chosen date goes to a target fragment set with setTargetListener, and the
 * dialog also has a neutral "Today" button.
 */
package app.symptoms;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

//============================================================================================================
//DATE PICKER
//============================================================================================================
public class DatePickerFragment extends DialogFragment {

    /**
     * The target fragment is cast to OnDateSetListener here, so a target that doesn't implement it
     * throws ClassCastException when the dialog is created; date must already have been filled by
     * setArguments.
     */
    @Override  
    public Dialog onCreateDialog(Bundle savedInstanceState) {  

        // Use the supplied date as the default values for the picker
        GregorianCalendar c1 = (GregorianCalendar) GregorianCalendar.getInstance();           
        c1.setTime(date);
        final Calendar c = c1;
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog (getActivity(), (DatePickerDialog.OnDateSetListener) listener, year, month, day);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Today", new DatePickerOkListener(this, dialog));


        return dialog;
        
    }
    Fragment listener;
    private Date date;

    public void setTargetListener(Fragment listener) {
        this.listener = listener;

    }

    @Override  
    public void setArguments(Bundle args) { 
        super.setArguments(args);    
        // The date is parsed as soon as arguments are set, so args must not be null.
        date =new Date (args.getLong("date"));
  
    }  

}
