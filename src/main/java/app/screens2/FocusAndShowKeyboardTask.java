/*
 * Runnable posted by HideAndFocusClickListener, in which owner.owner is the search fragment. It
 * focuses the search field first, then asks the input method service to show the keyboard for it,
 * skipping that step when no service is returned.
 */
package app.screens2;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class FocusAndShowKeyboardTask implements Runnable {
    final HideAndFocusClickListener owner;

    FocusAndShowKeyboardTask(HideAndFocusClickListener f) {
        owner = f;
    }

    public void run() {
        owner.owner.searchText.requestFocus();
        InputMethodManager keyboard = (InputMethodManager)
                owner.owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.showSoftInput(owner.owner.searchText, 1);
        }
    }
}
