package app.screens2;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    /** The ItemDetailFragment that owns this listener. */
    final ItemDetailFragment owner;

    /**
     * Constructs the DismissDialogListener.
     * @param owner the ItemDetailFragment that owns this listener
     */
    DismissDialogListener(ItemDetailFragment owner) {
       this.owner = owner;
    }

/**
 * Cancels the dialog; this has the same behaviour as CancelDialogListener2.
 */
public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
