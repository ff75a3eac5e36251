package app.symptoms;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped search result opens its entry's editor.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final SearchResultsFragment owner;

    ItemClickListener(SearchResultsFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.openItem(position);
    }
}
