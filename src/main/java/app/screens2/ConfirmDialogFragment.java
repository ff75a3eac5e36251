/*
 * Generic yes/no dialog whose title, button labels and callback are plain public fields that the
 * caller sets before showing it. The dialog is built on the application context. The positive
 * button calls callback.navigateBack and the negative one calls callback.onDismissed, so callback
 * must be set before either button is tapped.
 */
package app.screens2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.teldanex.mysymptoms.MySymptomsApplication;

public class ConfirmDialogFragment extends DialogFragment {
    public String title = "";
    public String positiveText = "OK";
    public String negativeText = "Cancel";
    public ScreenCallbacks callback;

    static ConfirmDialogFragment newInstance() {
        return new ConfirmDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(MySymptomsApplication.getInstance().appContext)
                .setTitle(title)
                .setPositiveButton(positiveText, new ConfirmDialogYesListener(this))
                .setNegativeButton(negativeText, new ConfirmDialogNoListener(this))
                .create();
    }
}
