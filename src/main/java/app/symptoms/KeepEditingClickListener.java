package app.symptoms;

import android.content.DialogInterface;

/**
 * "No" on the discard question: the dialog closes and editing goes on.
 */
class KeepEditingClickListener implements DialogInterface.OnClickListener {
    final PeriodFragment owner;

    KeepEditingClickListener(PeriodFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
