/*
 * Builds and shows an alert dialog with the given message and one Close button;
 * LoginFragment.showMessage posts it to the UI thread.
 */
package app.startup;

import android.app.AlertDialog;

class ShowMessageRunnable implements Runnable {
    final LoginFragment fragment;
    final String message;

    ShowMessageRunnable(LoginFragment loginFragment, String message) {
        this.fragment = loginFragment;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public void run() {
        new AlertDialog.Builder(this.fragment.activity).setMessage(this.message).setPositiveButton("Close", new CloseDialogListener(this)).show();
    }
}
