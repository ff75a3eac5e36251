/*
 * Dialog fragment whose public fields are set by the caller after newInstance and read when
 * onCreateDialog builds an AlertDialog. The dialog has a title and only a positive button.
 */
package app.barcode2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.teldanex.mysymptoms.MySymptomsApplication;

import app.screens2.ScreenCallbacks;

public class MessageDialogFragment extends DialogFragment {

    public String positiveText = "OK";

    public String negativeText = "Cancel";

    public String title = "";

    public ScreenCallbacks listener = null;

    public static MessageDialogFragment newInstance() {
        MessageDialogFragment result = new MessageDialogFragment();
        result.setStyle(STYLE_NORMAL, 0);
        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Built from the application context; tapping the button runs DialogOkListener, which
        // calls listener.navigateBack only if a listener is set at that moment.
        return new AlertDialog.Builder(MySymptomsApplication.getInstance().appContext).setTitle(title).setPositiveButton(positiveText, new DialogOkListener(this)).create();
    }
}
