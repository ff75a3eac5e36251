/*
 * Hides the quantity field's cursor whenever an editor action fires on it; returning false lets
 * the framework's default handling of that action still run.
 */
package app.symptoms;

import android.view.KeyEvent;
import android.widget.TextView;

class HideCursorEditorListener implements TextView.OnEditorActionListener {
    final QuantityDialogFragment owner;

    HideCursorEditorListener(QuantityDialogFragment quantityDialogFragment) {
        owner = quantityDialogFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        owner.quantityText.setCursorVisible(false);
        return false;
    }
}
