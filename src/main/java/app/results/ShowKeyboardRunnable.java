/*
 * Shows the soft keyboard for SearchResultsFragment's search box when onStart's delayed post runs;
 * if the fragment has lost its activity by then, it does nothing.
 */
package app.results;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable{
    final SearchResultsFragment owner;

    ShowKeyboardRunnable(SearchResultsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.getActivity() == null) {
            return;
        }
        InputMethodManager keyboard = (InputMethodManager)owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(owner.searchText, 0);
    }
}
