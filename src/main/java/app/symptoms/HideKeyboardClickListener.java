/*
 * On click, hides the soft keyboard using the quantity field's window token, then has the dialog
 * save the quantity.
 */
package app.symptoms;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// Hides the keyboard, then saves the quantity.
class HideKeyboardClickListener implements View.OnClickListener {
    final IngredientQuantityDialog outer;

    HideKeyboardClickListener(IngredientQuantityDialog outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) outer.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        imm.hideSoftInputFromWindow(outer.quantityEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        outer.saveQuantity();
    }
}
