package app.symptoms;

import android.os.Bundle;
import android.view.View;

import java.util.Date;

/**
 * Opens the date picker on the date shown; the page gets the chosen date in onDateSet.
 */
class DateDialogClickListener implements View.OnClickListener {
    final DiaryPageFragment owner;
    final Date date;

    DateDialogClickListener(DiaryPageFragment diaryPageFragment, Date date) {
        owner = diaryPageFragment;
        this.date = date;
    }

    @Override
    public void onClick(View view) {
        DatePickerFragment dateFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putLong("date", date.getTime());
        dateFragment.setArguments(args);
        dateFragment.setTargetListener(owner);
        dateFragment.show(owner.getFragmentManager().beginTransaction(), "dialog");
    }
}
