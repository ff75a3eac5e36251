/*
 * Positive button of the symptom organizer's second delete prompt; passes the captured symptom id
 * to restoreSymptom, which flags that record deleted and reloads the list.
 */
package app.screens2;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final SymptomOrganizerFragment owner;
    final long symptomId;

    ConfirmDeleteListener(SymptomOrganizerFragment f, long i) {
        owner = f;
        symptomId = i;
    }

    public void onClick(DialogInterface dialog, int id) {
        owner.restoreSymptom(symptomId);
    }
}
