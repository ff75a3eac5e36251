package com.teldanex.mysymptoms;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Handles the results of the license check.
 */
public class LicenseResultHandler implements LicenseCheckerCallback {

	final LicenseCheckActivity activity;

	protected LicenseResultHandler(LicenseCheckActivity activity) {
		this.activity = activity;
	}

	/**
	 * All three callbacks skip everything, static flags included, once the activity is finishing.
	 */
	@Override
	public void allow(int reason) {
		if (activity.isFinishing()) {
			// Don't update UI if Activity is finishing.
			return;
		}
		// Should allow user access.
		activity.postCheckResult(activity.getString(R.string.allow));
		LicenseCheckActivity.checkPending = true;
		LicenseCheckActivity.checkInProgress = false;
		LicenseCheckActivity.checkFailed = true;
	}

	@Override
	public void applicationError(int errorCode) {
		if (activity.isFinishing()) {
			// Don't update UI if Activity is finishing.
			return;
		}
		// The integer error code fills the format placeholder in application_error, for example
		// code 3.
		String result = String.format(activity.getString(R.string.application_error),
																	errorCode);
		activity.postCheckResult(result);
		// Errors and denials both clear pending and in-progress and mark the check failed before
		// showing a dialog.
		LicenseCheckActivity.checkPending = false;
		LicenseCheckActivity.checkInProgress = false;
		LicenseCheckActivity.checkFailed = true;
		// Dialog ids: 2 for errors, and in dontAllow 0 or 1 depending on the reason.
		activity.showDialog(2);
	}

	@Override
	public void dontAllow(int policyReason) {
		if (activity.isFinishing()) {
			// Don't update UI if Activity is finishing.
			return;
		}
		// Should not allow access.
		activity.postCheckResult(activity.getString(R.string.dont_allow));
		LicenseCheckActivity.checkPending = false;
		LicenseCheckActivity.checkInProgress = false;
		LicenseCheckActivity.checkFailed = true;
		// Reason 291 gets dialog 0. Every other denial reason gets dialog 1.
		if (policyReason == 291) {
			activity.showDialog(0);
		} else {
			activity.showDialog(1);
		}
	}
}
