/*
 * Dialog button handler that calls deleteEvent on the owning bowel fragment, whichever button was
 * pressed.
 */
package app.symptoms;

import android.content.DialogInterface;

class ItemDialogConfirmListener implements DialogInterface.OnClickListener {
    final BowelFragment owner;

    ItemDialogConfirmListener(BowelFragment bowelFragment) {
        owner = bowelFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.deleteEvent();
    }
}
