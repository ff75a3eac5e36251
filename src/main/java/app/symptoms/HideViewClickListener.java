package app.symptoms;

import android.view.View;

/**
 * The close button of the search results help hides the help.
 */
class HideViewClickListener implements View.OnClickListener {
    final SearchResultsFragment owner;

    HideViewClickListener(SearchResultsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.helpView.setVisibility(View.GONE);
    }
}
