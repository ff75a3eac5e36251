package app.diary.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Hides the keyboard when Done is pressed in the labelled field.
 */
class LabelEditorActionListener implements TextView.OnEditorActionListener {
    final RowAdapter2 owner;

    LabelEditorActionListener(RowAdapter2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Returning false leaves the action to the default handling as well.
        return false;
    }
}
