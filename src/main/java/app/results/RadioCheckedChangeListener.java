package app.results;

import android.widget.RadioGroup;

/**
 * Provides a listener for radio button events
 */
class RadioCheckedChangeListener implements RadioGroup.OnCheckedChangeListener
{
    final ResultsEventsFragment resultsFragment;

    /**
     * Creates a new listener
     */
    RadioCheckedChangeListener(final ResultsEventsFragment fragment)
    {
        resultsFragment = fragment;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android
     * .widget.RadioGroup, int)
     */
    public void onCheckedChanged(final RadioGroup group, final int checkedId)
    {
        // All handling of the chosen button is in applyFilter.
        resultsFragment.applyFilter(group, checkedId);
    }
}
