/*
 * Shows a two-button confirmation alert whose title and labels come from public fields. The
 * positive button reaches the callback's navigateBack through PositiveClickListener, and the
 * negative goes to DialogDelegateClickListener.
 */
package app.symptoms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.screens2.ScreenCallbacks;

import com.teldanex.mysymptoms.MySymptomsApplication;

public class ConfirmDialogFragment extends DialogFragment {
    public ScreenCallbacks callback;
    public String title = "";
    public String positiveText = "OK";
    public String negativeText ="Cancel";
    public static ConfirmDialogFragment newInstance(){
        ConfirmDialogFragment f = new ConfirmDialogFragment();
        return f;
    }

    @Override 
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The alert is built on the application context held by MySymptomsApplication, and the
		// title and labels are read only here, so they must be set before the dialog is shown.
		Context ctx = MySymptomsApplication.getInstance().appContext;
        return new AlertDialog.Builder(ctx)
            .setTitle(title)
            .setPositiveButton(positiveText, new PositiveClickListener(this) )
            .setNegativeButton(negativeText, new DialogDelegateClickListener(this))
            .create();
    }

}
