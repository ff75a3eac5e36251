package app.screens2;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import com.teldanex.mysymptoms.MySymptomsApplication;

class HideKeyboardOnScrollListener implements AbsListView.OnScrollListener {
    /** The NewSearchFragment whose keyboard is hidden on scroll. */
    final NewSearchFragment owner;

    /**
     * Constructs the HideKeyboardOnScrollListener.
     * @param owner the NewSearchFragment that owns this listener
     */
    HideKeyboardOnScrollListener(NewSearchFragment owner) {
      this.owner = owner;
    }

    /**
     * Any change in scroll state hides the keyboard, using the results list's window token.
     */
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
          InputMethodManager imm = (InputMethodManager)MySymptomsApplication.getInstance().getSystemService(
                  Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(owner.listView.getWindowToken(), 0);
      }

    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
      }
}
