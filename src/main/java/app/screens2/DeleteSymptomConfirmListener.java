/*
 * Positive button of the first delete prompt in the symptom organizer; moves on to the second,
 * irreversible confirmation by calling confirmDeleteSymptom with the same id.
 */
package app.screens2;

import android.content.DialogInterface;

class DeleteSymptomConfirmListener implements DialogInterface.OnClickListener {
    final SymptomOrganizerFragment owner;
    final long symptomId;

    DeleteSymptomConfirmListener(SymptomOrganizerFragment f, long i) {
        owner = f;
        symptomId = i;
    }

    public void onClick(DialogInterface dialog, int id) {
        owner.confirmDeleteSymptom(symptomId);
    }
}
