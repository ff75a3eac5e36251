/*
 * Static helpers that show a plain error dialog, or log an error to Crashlytics and then show a
 * support dialog, or start a support email.
 */
package app.ui.dialogs;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import report.SupportEmailHelper;

abstract public class DialogUtils {
    public static void showDialog(Activity activity, String title, String msg) {
        // The task is posted to the UI thread so that callers on any thread can show the dialog.
        activity.runOnUiThread(new ErrorDialogTask(activity, title, msg));
    }

    public static void sendFeedback(Activity activity, String supportEmail) {
        new SupportEmailHelper(activity, null).sendErrorReport(supportEmail);
    }

    public static void reportError(Activity activity, String title, String errorMsg, String supportEmail) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Crashlytics attaches this log to the report, so the real message travels with the
        // generic exception.
        crashlytics.log("ErrorMessage: " + errorMsg);
        crashlytics.recordException(new Exception("GenericError"));
        activity.runOnUiThread(new SupportDialogTask(activity, supportEmail, title, errorMsg));
    }

}
