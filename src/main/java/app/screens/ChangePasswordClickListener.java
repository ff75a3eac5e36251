/*
 * Passes clicks on the view with id 1 to the screen's time picker; other views are ignored.
 */
package app.screens;

import android.view.View;

class ChangePasswordClickListener implements View.OnClickListener {
	final ReminderEditFragment screen;
	ChangePasswordClickListener(ReminderEditFragment screen) {
		this.screen = screen;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == 1) {
			screen.showTimePicker();
		}
	}
}
