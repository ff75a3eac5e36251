/*
 * Click listener whose handler does nothing, so clicks on the view it is attached to have no
 * effect.
 */
package app.symptoms;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final QuantityDialogFragment panel;
    NoOpClickListener(QuantityDialogFragment dialog) {
        panel = dialog;
    }

    @Override
    public void onClick(View view) {
        // NO-OP
    }
}
