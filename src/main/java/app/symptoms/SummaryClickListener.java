/*
 * Handles clicks on the summary screen's rows, using the clicked view's id as its row position.
 * Row 3 opens the duration dialog. The row just past the symptom rows opens the symptom organizer.
 * When a duration row exists, the fragment's pendingAction is set to 2 before the check and shifts
 * that organizer row.
 */
package app.symptoms;

import android.view.View;

import app.screens2.SymptomOrganizerFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;

class SummaryClickListener implements View.OnClickListener {

	final SymptomEventFragment2 summaryFragment;
	
	SummaryClickListener(SymptomEventFragment2 summaryFragment) {
		
		this.summaryFragment = summaryFragment;
	}
	
	@Override
	public void onClick(View view) {
		
		int numberOfSymptoms = summaryFragment.symptomTypes.size();
		// Example: with a duration row and 3 symptoms, pendingAction is 2, so the organizer opens
		// at position 5 + 2 + 3 = 10.
		int listAdapterPos = view.getId();
		
		// with a duration row present, the following rows are shifted
		if (summaryFragment.hasDuration)
			summaryFragment.pendingAction = 2;
		
		if (listAdapterPos == 3) {
		
			summaryFragment.showDurationDialog();
		}
		else if (listAdapterPos == 5 + summaryFragment.pendingAction + numberOfSymptoms)
			((MySymptomsActivity) summaryFragment.getActivity()).showFragment(
					new SymptomOrganizerFragment(), true);
	}	
}
