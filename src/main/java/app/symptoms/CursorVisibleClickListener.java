package app.symptoms;

import android.view.View;
import android.widget.EditText;

/**
 * Shows the ingredient quantity field's cursor on click; EditorActionListener hides it again.
 */
class CursorVisibleClickListener implements View.OnClickListener {
    final IngredientQuantityDialog owner;
    final EditText input;

    CursorVisibleClickListener(IngredientQuantityDialog dialog, EditText input) {
        owner = dialog;
        this.input = input;
    }

    @Override
    public void onClick(View view) {
        input.setCursorVisible(true);
    }
}
