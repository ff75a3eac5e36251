/*
 * Makes MigrationTask's progress view visible; the task posts this runnable to the UI thread.
 */
package app.startup;

import android.view.View;

class ShowSpinnerRunnable implements Runnable {

	final MigrationTask owner;

	ShowSpinnerRunnable(MigrationTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.progressView.setVisibility(View.VISIBLE);
	}
}
