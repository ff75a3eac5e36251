/*
 * Hides the soft keyboard from the search field when its editor search action fires.
 */
package app.screens2;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class HideKeyboardListener implements TextView.OnEditorActionListener {
    /** Tracks the enclosing NewSearchFragment instance. */
    final NewSearchFragment owner;

    /**
     * Constructs the HideKeyboardListener.
     * @param owner the NewSearchFragment that owns this listener
     */
    HideKeyboardListener(NewSearchFragment owner) {
      this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Any other editor action leaves the keyboard as it is.
      if(actionId == EditorInfo.IME_ACTION_SEARCH) {
          InputMethodManager mgr = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          mgr.hideSoftInputFromWindow(owner.searchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }

      // Returning false leaves the action unconsumed, so the text view's default handling still
      // runs.
      return false;
  }
}
