/*
 * Sets ResultsEventsFragment's helpView to GONE, so it is hidden and also takes no layout space.
 */
package app.results;

import android.view.View;

/**
 * Hides the help view on click
 */
class HideViewClickListener implements View.OnClickListener
{
    final ResultsEventsFragment fragment;

    HideViewClickListener(final ResultsEventsFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(final View v)
    {
        fragment.helpView.setVisibility(View.GONE);
    }
}
