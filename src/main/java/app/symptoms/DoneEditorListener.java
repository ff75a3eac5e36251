/*
 * Sends the keyboard's Done action from a text field to the quantity dialog so that the typed size
 * is committed.
 */
package app.symptoms;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DoneEditorListener implements TextView.OnEditorActionListener {

    QuantityDialogFragment quantityDialog;

    DoneEditorListener(QuantityDialogFragment quantityDialog) {
        this.quantityDialog = quantityDialog;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            quantityDialog.commitSizeInput();
        }
        // Returning false lets the framework still run its default Done handling, such as closing
        // the soft keyboard.
        return false;
    }

}
