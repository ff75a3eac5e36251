/*
 * Relays a click on any button of a dialog to the confirm dialog fragment's callback, which is
 * read at click time and must be non-null by then.
 */
package app.symptoms;

import android.content.DialogInterface;

/* Forwards the button click to the fragment's callback */
class DialogDelegateClickListener implements android.content.DialogInterface.OnClickListener{
    final ConfirmDialogFragment outer;

    DialogDelegateClickListener(ConfirmDialogFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.callback.onDismissed();
    }
}
