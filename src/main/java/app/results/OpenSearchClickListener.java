/*
 * Opens SearchResultsFragment for the suspects screen's reaction type, taken from its ret field,
 * and shows it through the hosting MySymptomsActivity.
 */
package app.results;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;

class OpenSearchClickListener implements View.OnClickListener{
    final LightResultSuspectsFragment owner;

    OpenSearchClickListener(LightResultSuspectsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        MySymptomsActivity activity = (MySymptomsActivity)owner.getActivity();
        SearchResultsFragment fragment = SearchResultsFragment.newInstance(owner.ret);
        activity.showFragment(fragment,true);
    }
}
