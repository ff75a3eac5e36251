package app.screens2;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
    /** The ItemDetailFragment that owns this listener. */
    final ItemDetailFragment owner;

    /**
     * Constructs the CancelDialogListener2.
     * @param owner the ItemDetailFragment that owns this listener
     */
    CancelDialogListener2(ItemDetailFragment owner) {
      this.owner = owner;
    }

/**
 * Cancels the dialog and does nothing else; the owner is never used.
 */
public void onClick(DialogInterface dialog, int id) {
      dialog.cancel();
  }
}
