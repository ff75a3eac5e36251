/*
 * Empties the search box of SearchResultsFragment and shows a null cursor, which closes the
 * results currently shown; clearing the text also fires the search watcher, which resets the list
 * the same way.
 */
package app.results;

import android.view.View;

class ClearButtonClickListener implements View.OnClickListener{
    final SearchResultsFragment owner;

    ClearButtonClickListener(SearchResultsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.searchText.getText().clear();
        owner.cursor = null;
        owner.showCursor(owner.cursor);
    }
}
