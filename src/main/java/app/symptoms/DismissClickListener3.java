/*
 * Click listener that closes its quantity dialog by calling dismiss on every click, whatever view
 * was clicked.
 */
package app.symptoms;

import android.view.View;

class DismissClickListener3 implements View.OnClickListener {
    final QuantityDialogFragment panel;
    DismissClickListener3(QuantityDialogFragment dialog) {
        panel = dialog;
    }

    @Override
    public void onClick(View view) {
        panel.dismiss();
    }
}
