/*
 * Opens the diary at the time of a tapped results row. The row position indexes the fragment's
 * results list. For an IngestedEvent or a Reaction2 the entry's timestamp is passed to
 * MySymptomsActivity.showDiaryForDate, and other entry types are ignored.
 */
package app.results;

import android.view.View;
import android.widget.AdapterView;

import com.teldanex.mysymptoms.MySymptomsActivity;

import app.model.IngestedEvent;
import app.model.Reaction2;
import app.model.TimestampedEntity;

/**
 * Provides a listener for symptom list item click events
 */
class SymptomListItemClickListener implements AdapterView.OnItemClickListener
{
    final ResultsEventsFragment resultsEventsFragment;

    SymptomListItemClickListener(final ResultsEventsFragment fragment)
    {
        resultsEventsFragment = fragment;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    public void onItemClick(final AdapterView<?> parent, final View row, final int arg2, final long arg3)
    {
        // The adapter position is used as an index into results directly, so results must keep the
        // same order as the rows shown.
        final Object o = resultsEventsFragment.results.get(arg2);
        if (o instanceof IngestedEvent)
        {
            // Both branches read timestamp through TimestampedEntity, so only the type check
            // differs.
            final TimestampedEntity e = (IngestedEvent) o;
            final MySymptomsActivity ma = (MySymptomsActivity) resultsEventsFragment.getActivity();
            ma.showDiaryForDate(e.timestamp);
        }
        else if (o instanceof Reaction2)
        {
            final TimestampedEntity e = (Reaction2) o;
            final MySymptomsActivity ma = (MySymptomsActivity) resultsEventsFragment.getActivity();
            ma.showDiaryForDate(e.timestamp);

        }
    }
}
