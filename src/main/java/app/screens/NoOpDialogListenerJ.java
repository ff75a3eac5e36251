/*
 * Dialog button handler whose onClick takes no action for any button; it is built with an
 * AccountFragment reference.
 */
package app.screens;

import android.content.DialogInterface;

class NoOpDialogListenerJ implements DialogInterface.OnClickListener {
    final AccountFragment fragment;

    NoOpDialogListenerJ(AccountFragment fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
    }
}
