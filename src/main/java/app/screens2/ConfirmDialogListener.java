package app.screens2;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    /** The ItemDetailFragment that owns this dialog listener. */
    final ItemDetailFragment owner;

    /**
     * Constructs the ConfirmDialogListener for the given fragment.
     * @param owner the ItemDetailFragment that owns this listener
     */
    ConfirmDialogListener(ItemDetailFragment owner) {
      this.owner = owner;
    }

/**
 * Runs the owner's irreversible delete when the dialog is confirmed.
 */
public void onClick(DialogInterface dialog, int id) {
      owner.confirmIrreversibleDelete();
  }
}
