package com.teldanex.mysymptoms;

/**
 * Hides the progress bar in the title.
 */
class LicenseProgressHideRunnable implements Runnable {

	final LicenseCheckActivity activity;

	LicenseProgressHideRunnable(LicenseCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Clears only the title spinner and changes no license check state.
		activity.setProgressBarIndeterminateVisibility(false);
	}
}
