/*
 * Click listener for ErrorDialogTask's dialog: the positive button dismisses the dialog, and any
 * other button is ignored.
 */
package app.ui.dialogs;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
  final ErrorDialogTask owner;

  DismissClickListener(ErrorDialogTask owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        dialog.dismiss();
        break;
    }
  }
}
