/*
 * Turns taps on rows of a date-range list into changes to the export fragment's analysis period.
 * Positions 8 and 9 open a date picker seeded with the filter's current start or end bound, with
 * the fragment as target listener and its pickingStartDate flag recording which bound is being
 * picked. Positions 2 to 5 compute or reuse a range and pass it to setDateRange. Other positions
 * do nothing.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import app.symptoms.DatePickerFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class DateRangeItemClickListener implements AdapterView.OnItemClickListener {
    final ExportDiaryFragment owner;

    DateRangeItemClickListener(ExportDiaryFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 8:
                FragmentTransaction transactionSec = owner.getFragmentManager().beginTransaction();
                // Marks the start bound as the one being picked. Position 9 sets the same flag to
                // false for the end bound.
                owner.pickingStartDate = true;
                DatePickerFragment dfSec = new DatePickerFragment();
                Bundle argsSec = new Bundle();
                // The picker is seeded with the filter's current start bound under the "date" key,
                // and position 9 uses the end bound instead.
                argsSec.putLong("date", owner.filter.startAnalysisDate);
                dfSec.setArguments(argsSec);
                dfSec.setTargetListener(owner);
                dfSec.show(transactionSec, "Start Date");
                // Persists the filter at once, before any date has been chosen, because show only
                // schedules the dialog and the picked date comes back later through the target
                // listener.
                owner.filterStore.update(owner.filter);
                break;

            case 9:
                FragmentTransaction transaction = owner.getFragmentManager().beginTransaction();
                owner.pickingStartDate = false;
                DatePickerFragment df = new DatePickerFragment();
                Bundle args = new Bundle();
                args.putLong("date", owner.filter.endAnalysisDate);
                df.setArguments(args);
                df.setTargetListener(owner);
                df.show(transaction, "Start Date");
                owner.filterStore.update(owner.filter);
                break;

            case 2:
                // Passes -1 for both bounds instead of computed times, unlike positions 3 and 4.
                owner.setDateRange(-1, -1);
                break;

            case 3:
                // Last-month range: the end is today at 23:59:59.999 and the start is midnight on
                // the day after the same date one month back. Example: on 15 March the range runs
                // from 16 February 00:00 to 15 March 23:59:59.999.
                GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
                Date endDate = calendar.getTime();

                // The month goes back before the day is added, so a short month clamps first. For
                // example, on 31 March 2023 this gives 28 February, then 1 March.
                calendar.add(Calendar.MONTH, -1);
                calendar.add(Calendar.DATE, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date startDate = calendar.getTime();
                owner.setDateRange(startDate.getTime(), endDate.getTime());
                break;
            case 4:
                // Seven-day range: the end is today at 23:59:59.999 and the start is midnight six
                // days earlier, so today and the six days before it are covered.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 999);
                Date end = cal.getTime();


                int today = cal.get(Calendar.DAY_OF_YEAR);
                int dayOfYear = today - 6;
                int year = cal.get(Calendar.YEAR);
                // Early in January the day number drops below 1, so it wraps into the previous
                // year using that year's length. Example: on 3 January, 3 - 6 = -3 becomes day 362
                // of a 365-day year, which is 28 December.
                if (dayOfYear < 1) {
                    year--;
                    dayOfYear = today - 6 + (((GregorianCalendar) cal).isLeapYear(year) ? 366 : 365);
                }
                // The year is set before the day of year so the wrapped day number is read against
                // the corrected year.
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.DAY_OF_YEAR, dayOfYear);

                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                Date start = cal.getTime();

                owner.setDateRange(start.getTime(), end.getTime());
                break;

            case 5:
                // Reapplies the bounds already stored in the filter without changing them.
                owner.setDateRange(owner.filter.startAnalysisDate, owner.filter.endAnalysisDate);
                break;

            default:
                break;
        }
    }
}
