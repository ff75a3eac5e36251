/*
 * Shows the quantity field's cursor on tap; it pairs with the editor listener that hides the
 * cursor again after an editor action.
 */
package app.symptoms;

import android.view.View;

class ShowCursorClickListener implements View.OnClickListener {
    final QuantityDialogFragment owner;

    ShowCursorClickListener(QuantityDialogFragment quantityDialogFragment) {
        owner = quantityDialogFragment;
    }

    @Override
    public void onClick(View view) {
        owner.quantityText.setCursorVisible(true);
    }
}
