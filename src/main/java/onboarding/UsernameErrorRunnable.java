/*
 * Shows a message in an alert whose Close button uses DismissDialogListener, which does nothing
 * itself, so the dialog just closes and the user stays on the username page.
 * UsernameFragment.showErrorDialog posts this to the UI thread.
 */
package onboarding;

import android.app.AlertDialog;

import com.teldanex.mysymptoms.MySymptomsActivity;

/**
 * Shows an error in the UI
 */
class UsernameErrorRunnable implements Runnable {
    final UsernameFragment fragment;
    final MySymptomsActivity activity;
    final String message;

    UsernameErrorRunnable(UsernameFragment fragment, MySymptomsActivity activity, String message) {
        this.fragment = fragment;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {

        DismissDialogListener closeListener = new DismissDialogListener(this);

        // Show alert UI on main thread handler
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Close", closeListener)
                .show();
    }
}
