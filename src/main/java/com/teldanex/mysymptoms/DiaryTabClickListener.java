/*
 * Switches to the diary tab and, when the top fragment of the current tab's stack is a diary page,
 * pushes an event type picker for the selected date.
 */
package com.teldanex.mysymptoms;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.symptoms.DiaryPageFragment;
import app.symptoms.EventTypeFragment;

class DiaryTabClickListener implements View.OnClickListener {

	final MySymptomsActivity activity;

	DiaryTabClickListener(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {

		activity.tabHost.setCurrentTabByTag("TAB_DIARY");
		// The stack must be non-empty here, since get(size - 1) on an empty list throws.
		final ArrayList stack = activity.getStackForTab(activity.currentTab);
		Fragment topFragment =
				(Fragment) stack.get(stack.size() - 1);

		if (topFragment instanceof DiaryPageFragment) {
			activity.showFragment(EventTypeFragment.newInstance(activity.selectedDate), true);
		}
	}
}
