/*
 * Deferred task that shows the soft keyboard for the search screen's text field, and does nothing
 * if the fragment has no activity or the field is not showing.
 */
package app.screens2;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final NewSearchFragment owner;

    ShowKeyboardRunnable(NewSearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        Context context = this.owner.getActivity();
        // getActivity returns null once the fragment is detached, which can happen before a posted
        // runnable runs.
        if (context==null) {return;}
        if (!owner.searchText.isShown()) {return;}
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(owner.searchText, InputMethodManager.SHOW_IMPLICIT);
        }

    }
}
