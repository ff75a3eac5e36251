/*
 * Shows the given message in an alert built on the given activity, with one Close button.
 * AlertCloseListener handles that button and sends the onboarding host back a page.
 * AllSetFragment.showError posts this runnable to the UI thread.
 */
package onboarding;

import android.app.AlertDialog;

import com.teldanex.mysymptoms.MySymptomsActivity;

/**
 * Shows an error in the UI
 */
class AllSetErrorRunnable implements Runnable {
    final AllSetFragment fragment;
    final MySymptomsActivity activity;
    final String message;

    AllSetErrorRunnable(AllSetFragment fragment, MySymptomsActivity activity, String message) {
        this.fragment = fragment;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {

        AlertCloseListener closeListener = new AlertCloseListener(this);

        // Show alert UI on main thread handler
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Close", closeListener)
                .show();
    }
}
