/*
 * Click listener that passes each click to the quantity dialog's saveQuantity method and does
 * nothing else.
 */
package app.symptoms;

import android.view.View;

class ActionClickListener2 implements View.OnClickListener {
    final QuantityDialogFragment panel;
    ActionClickListener2(QuantityDialogFragment dialog) {
        panel = dialog;
    }

    @Override
    public void onClick(View view) {
        panel.saveQuantity();
    }
}
