/*
 * Adds 2 to the shared counter, sets progress to 100 times it and reposts refreshRunnable after 50
 * ms while it is below 100.
 */
package com.teldanex.mysymptoms;

class ProgressIncrementRunnable implements Runnable {

	final MySymptomsActivity activity;

	ProgressIncrementRunnable(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MySymptomsActivity.defaultLimit += 2;
		activity.setProgress(100 * MySymptomsActivity.defaultLimit);
		// Example: 98 becomes 100, progress is set to 10000 and nothing is reposted.
		if (MySymptomsActivity.defaultLimit < 100) {
			activity.mainHandler.postDelayed(activity.refreshRunnable, 50);
		}
	}
}
