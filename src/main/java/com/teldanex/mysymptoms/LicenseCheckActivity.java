package com.teldanex.mysymptoms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import com.google.android.vending.licensing.LicenseChecker;

/**
 * Runs the Google Play licence check and shows its result. A refused or failed check ends in a
 * dialog; any button or key on it closes this screen.
 */
public class LicenseCheckActivity extends Activity {

	public static boolean checkPending;
	public static boolean checkInProgress;
	public static boolean checkFailed;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private LicenseChecker checker;
	private TextView statusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.screen_license_check);
		statusText = (TextView) findViewById(R.id.statusText);

		checker = new LicenseChecker(this);
		checkInProgress = true;
		setProgressBarIndeterminateVisibility(true);
		statusText.setText(R.string.checking_license);
		checker.checkAccess(new LicenseResultHandler(this));
	}

	/**
	 * The result may come from another thread, so the text and the spinner are changed on the main
	 * thread.
	 */
	void postCheckResult(final String result) {
		handler.post(() -> statusText.setText(result));
		handler.post(new LicenseProgressHideRunnable(this));
	}

	/**
	 * Dialog 0: the check could not be completed and may be tried later; 1: the app is not
	 * licensed; 2: the check failed with an application error.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		int message = R.string.license_error_body;
		if (id == 0) {
			message = R.string.license_retry_body;
		} else if (id == 1) {
			message = R.string.license_denied_body;
		}
		return new AlertDialog.Builder(this)
				.setTitle(R.string.license_dialog_title)
				.setMessage(message)
				.setPositiveButton(R.string.license_quit_button, new LicenseFinishClickListener(this))
				.setOnKeyListener(new LicenseBackKeyListener(this))
				.create();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		checker.onDestroy();
	}
}
