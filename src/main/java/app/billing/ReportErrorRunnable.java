package app.billing;

import app.ui.dialogs.DialogUtils;

/**
 * Runs on the UI thread: shows a billing error that has been logged.
 */
class ReportErrorRunnable implements Runnable {
    final BillingManager manager;
    final String message;

    ReportErrorRunnable(BillingManager manager, String message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        DialogUtils.showDialog(manager.activity, "Store Error", message);
    }
}
