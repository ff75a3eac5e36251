/*
 * Calls showOverlay on the held DemoResultsFragment for any click on the view it is attached to.
 */
package app.results;

import android.view.View;

/**
 * Shows the overlay on click
 */
class RefreshChartClickListener implements View.OnClickListener
{
    final DemoResultsFragment fragment;

    RefreshChartClickListener(final DemoResultsFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(final View v)
    {
        fragment.showOverlay();
    }
}
