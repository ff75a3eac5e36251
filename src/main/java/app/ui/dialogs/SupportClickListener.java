/*
 * Click listener for SupportDialogTask's dialog, reading the activity and the support address from
 * its owner.
 */
package app.ui.dialogs;

import android.content.DialogInterface;

class SupportClickListener implements DialogInterface.OnClickListener {
  final SupportDialogTask owner;

  SupportClickListener(SupportDialogTask owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      // Support closes the dialog first, then starts the feedback email through
      // DialogUtils.sendFeedback.
      case DialogInterface.BUTTON_POSITIVE:
        dialog.dismiss();
        DialogUtils.sendFeedback(owner.activity, owner.supportEmail);
        break;

      case DialogInterface.BUTTON_NEGATIVE:
        dialog.dismiss();
        break;
    }
  }
}
