package app.screens2;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    /** The SymptomOrganizerFragment that hosts this cancel listener. */
    final SymptomOrganizerFragment owner;

    /**
     * Constructs the CancelListener.
     * @param owner the SymptomOrganizerFragment that owns this listener
     */
    CancelListener(SymptomOrganizerFragment owner) {
      this.owner = owner;
    }

/**
 * Only cancels the dialog; the owner is not used.
 */
public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
