/*
 * Builds and shows an alert on the given activity with the stored message and a Close button.
 * EmailFragment.showError runs it through runOnUiThread, so the dialog is created on the main
 * thread.
 */
package onboarding;

import android.content.DialogInterface;

import com.teldanex.mysymptoms.MySymptomsActivity;

// Runnable - ShowErrorRunnable
class ShowErrorRunnable implements Runnable {
    final EmailFragment owner;
    final MySymptomsActivity activity;
    final String message;
    ShowErrorRunnable(
            EmailFragment owner,
            MySymptomsActivity activity,
            String message) {
        this.owner = owner;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        DialogInterface.OnClickListener listner = new ErrorDismissListener(this);
        android.app.AlertDialog.Builder dlgBldr = new android.app.AlertDialog.Builder(activity);
        dlgBldr.setMessage(message).setPositiveButton("Close", listner).show();
    }
}
