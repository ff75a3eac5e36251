package app.symptoms;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel on the duration picker closes it.
 */
class DismissClickListener2 implements View.OnClickListener {
    final DurationPickerFragment owner;
    final AlertDialog dialog;

    DismissClickListener2(DurationPickerFragment owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
