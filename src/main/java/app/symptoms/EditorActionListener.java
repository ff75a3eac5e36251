package app.symptoms;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Hides the ingredient quantity field's cursor on any editor action; returning false leaves the
 * action's default handling in place.
 */
class EditorActionListener implements TextView.OnEditorActionListener {
    final IngredientQuantityDialog owner;
    final EditText input;

    EditorActionListener(IngredientQuantityDialog dialog, EditText input) {
        owner = dialog;
        this.input = input;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        input.setCursorVisible(false);
        return false;
    }
}
