/*
 * Runnable that shows a cancelable alert with the error title and message plus Support and Close
 * buttons, both routed to one SupportClickListener that tells them apart by button id.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

class SupportDialogTask implements Runnable {
  final Activity activity;
  final String supportEmail;
  final String title;
  final String message;

  SupportDialogTask(Activity activity, String supportEmail, String title, String message) {
    this.activity = activity;
    this.supportEmail = supportEmail;
    this.title = title;
    this.message = message;
  }

  @Override
  public void run() {
    // The listener holds this task so it can read activity and supportEmail when Support is
    // pressed.
    var dialogClickListener = new SupportClickListener(this);
    var builder = new AlertDialog.Builder(activity);
    builder.setTitle(title);
    builder.setMessage(message)
        .setCancelable(true);
    builder.setPositiveButton("Support", dialogClickListener);
    builder.setNegativeButton("Close", dialogClickListener);
    var alertDialog = builder.create();
    alertDialog.show();
  }
}
