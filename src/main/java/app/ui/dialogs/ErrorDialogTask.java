/*
 * Runnable that builds and shows a cancelable alert dialog with the stored title and message,
 * whose single positive button is handled by DismissClickListener.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

class ErrorDialogTask implements Runnable {
  final Activity activity;
  final String title;
  final String message;

  ErrorDialogTask(Activity activity, String title, String message) {
    this.activity = activity;
    this.title = title;
    this.message = message;
  }

  /**
   * Must run on the UI thread, and DialogUtils.showDialog posts it there.
   */
  @Override
  public void run() {
    var dialogClickListener = new DismissClickListener(this);
    var builder = new AlertDialog.Builder(activity);
    builder.setTitle(title);
    builder.setMessage(message)
        .setCancelable(true);
    builder.setPositiveButton("", dialogClickListener);
    var alertDialog = builder.create();
    alertDialog.show();
  }
}
