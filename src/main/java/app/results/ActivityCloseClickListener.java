/*
 * Sends a click back to the host activity. It casts the DemoResultsFragment's activity to
 * MySymptomsActivity and calls handleBack. A host of any other type throws ClassCastException.
 */
package app.results;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;

/**
 * Listener which navigates back
 */
class ActivityCloseClickListener implements View.OnClickListener
{
    final DemoResultsFragment activity;

    /**
     * Creates a new listener
     */
    ActivityCloseClickListener(final DemoResultsFragment fragment)
    {
        activity = fragment;
    }

    @Override
    public void onClick(final View v)
    {

        final MySymptomsActivity activity2 = (MySymptomsActivity) activity.getActivity();

        activity2.handleBack();
    }
}
