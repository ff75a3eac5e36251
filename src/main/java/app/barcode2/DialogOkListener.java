package app.barcode2;

import android.content.DialogInterface;

/**
 * OK button action: navigates back through the dialog's listener, which must be set before OK is
 * tapped.
 */
class DialogOkListener implements DialogInterface.OnClickListener {

    final MessageDialogFragment fragment;

    DialogOkListener(MessageDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface di, int arg) {

        fragment.listener.navigateBack();
    }

}
