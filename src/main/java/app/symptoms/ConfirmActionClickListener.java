package app.symptoms;

import android.content.DialogInterface;

/**
 * "Yes" on the period's delete question deletes the event.
 */
class ConfirmActionClickListener implements DialogInterface.OnClickListener {
    final PeriodFragment owner;

    ConfirmActionClickListener(PeriodFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.deleteEvent();
    }
}
