/*
 * Dialog button handler for the research studies screen that cancels the dialog it is attached to,
 * whichever button was pressed.
 */
package app.screens;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final ResearchStudiesFragment owner;

    DialogCancelListener(ResearchStudiesFragment controller) {
        owner = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
