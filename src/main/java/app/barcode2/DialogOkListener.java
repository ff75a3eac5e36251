package app.barcode2;

import android.content.DialogInterface;

/**
 * OK button action: navigates back through the dialog's listener, if one is set when OK is
 * tapped.
 */
class DialogOkListener implements DialogInterface.OnClickListener {

    final MessageDialogFragment fragment;

    DialogOkListener(MessageDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface di, int arg) {

        if (fragment.listener != null) {
            fragment.listener.navigateBack();
        }
    }

}
