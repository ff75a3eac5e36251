package app.screens2;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable2 implements Runnable {
    /** The SymptomEditFragment whose keyboard is revealed. */
    final SymptomEditFragment owner;

    /**
     * Constructs the ShowKeyboardRunnable2.
     * @param owner the SymptomEditFragment that owns this runnable
     */
    ShowKeyboardRunnable2(SymptomEditFragment owner) {
       this.owner = owner;
    }

/**
 * Posted with a delay from onStart so the field can take focus before the keyboard is requested.
 */
public void run() {
        if (owner.getActivity() == null) {
            return;
        }
        InputMethodManager mgr = (InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(owner.nameEdit, 0);
    }
}
