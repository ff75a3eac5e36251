/*
 * Forwards a click to LightResultSuspectsFragment.loadData, so the tapped view reloads that
 * fragment's results.
 */
package app.results;

import android.view.View;

class ResultsClickListener implements View.OnClickListener {
    final LightResultSuspectsFragment owner;

    ResultsClickListener(LightResultSuspectsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.loadData();
    }
}
