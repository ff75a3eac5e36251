package onboarding;

import android.app.AlertDialog;

import com.teldanex.mysymptoms.MySymptomsActivity;

/**
 * Shows a password error; posted to the UI thread by PasswordFragment. Close only dismisses.
 */
class ErrorDialogHolder implements Runnable {
    final PasswordFragment owner;
    final MySymptomsActivity activity;
    final String message;

    ErrorDialogHolder(PasswordFragment owner, MySymptomsActivity activity, String message) {
        this.owner = owner;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Close", new ErrorDialogDismissListener(this))
                .show();
    }
}
