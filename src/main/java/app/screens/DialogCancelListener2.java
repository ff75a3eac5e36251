/*
 * Dialog button handler for the research studies screen that cancels its dialog on any button
 * press, the same as DialogCancelListener.
 */
package app.screens;

import android.content.DialogInterface;

class DialogCancelListener2 implements DialogInterface.OnClickListener {
    final ResearchStudiesFragment owner;

    DialogCancelListener2(ResearchStudiesFragment controller) {
        owner = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
