/*
 * Click listener that sets the quantity dialog's help view to GONE, so it no longer takes up
 * layout space.
 */
package app.symptoms;

import android.view.View;

class HideViewClickListener2 implements View.OnClickListener {
    final QuantityDialogFragment panel;
    HideViewClickListener2(QuantityDialogFragment dialog) {
        panel = dialog;
    }

    @Override
    public void onClick(View view) {
        panel.helpView.setVisibility(View.GONE);
    }
}
