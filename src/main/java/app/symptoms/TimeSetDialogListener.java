package app.symptoms;

import android.content.DialogInterface;

/**
 * "Cancel" on the time picker closes it without setting a time.
 */
class TimeSetDialogListener implements DialogInterface.OnClickListener {
    final TimePickerFragment owner;

    TimeSetDialogListener(TimePickerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
