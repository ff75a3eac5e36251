package app.screens2;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    /** The ItemDetailFragment that owns this dialog listener. */
    final ItemDetailFragment owner;

    /**
     * Constructs the NoOpDialogListener for the given fragment.
     * @param owner the ItemDetailFragment that owns this listener
     */
    NoOpDialogListener(ItemDetailFragment owner) {
       this.owner = owner;
    }

/**
 * Does nothing, so the click only closes the dialog.
 */
public void onClick(DialogInterface dialog, int id) {
    }
}
