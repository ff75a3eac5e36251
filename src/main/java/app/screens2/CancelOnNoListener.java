/*
 * Negative button of the symptom organizer's final delete prompt: cancels the dialog and leaves
 * the symptom record untouched.
 */
package app.screens2;

import android.content.DialogInterface;

class CancelOnNoListener implements DialogInterface.OnClickListener {
    final SymptomOrganizerFragment owner;

    CancelOnNoListener(SymptomOrganizerFragment f) {
        owner = f;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
