package app.symptoms;

import android.content.DialogInterface;

/**
 * "Yes" on the period's discard question leaves without saving.
 */
class SaveClickListener implements DialogInterface.OnClickListener {
    final PeriodFragment owner;

    SaveClickListener(PeriodFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.cancelEdit();
    }
}
