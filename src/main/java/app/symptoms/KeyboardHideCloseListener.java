/*
 * On click, hides the soft keyboard for the quantity field and dismisses the dialog without
 * saving; hiding runs first, while the field's window still exists.
 */
package app.symptoms;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class KeyboardHideCloseListener implements View.OnClickListener {
    final IngredientQuantityDialog outer;

    KeyboardHideCloseListener(IngredientQuantityDialog outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) outer.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(outer.quantityEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        outer.dismiss();
    }
}
