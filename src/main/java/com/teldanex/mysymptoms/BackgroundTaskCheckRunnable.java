package com.teldanex.mysymptoms;

class BackgroundTaskCheckRunnable implements Runnable {

	final MySymptomsActivity activity;

	BackgroundTaskCheckRunnable(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The store may be null or already stopped. It is stopped only while it is alive.
		if (MySymptomsApplication.getInstance().reminderStore != null && MySymptomsApplication.getInstance().reminderStore.isAlive()) {
			MySymptomsApplication.getInstance().reminderStore.quit();
		}
	}
}
