/*
 * Handles taps on rows of the results fragment's list. The row's SymptomScoreView item is resolved
 * through the fragment's own list, cast to a symptom type and stored in the fragment's
 * selectedEntry. The license check then runs on that entry. If the item is null, the event is
 * logged and recorded as a non-fatal exception in Crashlytics, and the user sees a long apology
 * toast instead.
 */
package app.results;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.teldanex.mysymptoms.MySymptomsActivity;

import app.model.SymptomType;
import model.SymptomScoreView;

class ResultItemClickListener implements AdapterView.OnItemClickListener
    {
        final LightResultsFragment fragment;

        ResultItemClickListener(LightResultsFragment fragment) { this.fragment = fragment; }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            AdapterView list = (AdapterView)fragment.resultsList;
            SymptomScoreView group = (SymptomScoreView)list.getItemAtPosition(position);
            fragment.selectedEntry = (SymptomType) group.item;
            if (fragment.selectedEntry != null) {
                fragment.checkLicense(fragment.selectedEntry);
            }
            else {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("selectedRET is null");
                crashlytics.recordException(new Exception("INVESTIGATE"));  // record the error
                Toast.makeText((MySymptomsActivity) fragment.getActivity(), "Oops - something went wrong!\n\nWe're investigating it.\n\nSorry for any inconvenience caused.", Toast.LENGTH_LONG).show();
            }
        }
    }
