/*
 * Runs a new search after every edit of SearchResultsFragment's search box; blank or
 * whitespace-only text clears the list with a null cursor instead of querying.
 */
package app.results;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final SearchResultsFragment owner;

    SearchTextWatcher(SearchResultsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming applies only to this check. Text such as "  " clears the list, while runSearch
        // gets the untrimmed text, so leading spaces stay part of the prefix.
        if (this.owner.searchText.getText().toString().trim().length() == 0) {
            this.owner.cursor = null;
            this.owner.showCursor(this.owner.cursor);
            return;
        }
        this.owner.searching = true;
        this.owner.runSearch(this.owner.searchText.getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
