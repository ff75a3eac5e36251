/*
 * Swaps fragments on a tab change: it records the old and new tab on the activity, clears system
 * UI flags, shows the action bar and hides the soft keyboard, then removes the previous tab's top
 * fragment and adds the new tab's top fragment to the shared tab content view.
 */
package com.teldanex.mysymptoms;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

class MainTabChangeListener implements TabHost.OnTabChangeListener {

	final MySymptomsActivity activity;

	MainTabChangeListener(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId) {

		// lastTab must be saved before currentTab is overwritten, since the previous tab's stack
		// is looked up from it below.
		activity.lastTab = activity.currentTab;
		activity.currentTab = tabId;

		// clear any system UI flags
		activity.getWindow().getDecorView().setSystemUiVisibility(0);

		activity.getSupportActionBar().show();

		final FragmentManager fm = activity.getSupportFragmentManager();
		InputMethodManager imm =
				(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
																	InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// the last tab's top fragment
		ArrayList stack = activity.getStackForTab(activity.lastTab);
		int stackSize = stack.size();

		if (stackSize > 0) {
			Fragment topFragment =
					(Fragment) stack.get(stackSize - 1);

			FragmentTransaction ft2 = fm.beginTransaction();
			ft2.remove(topFragment);
			ft2.commit();
		}

		stack = activity.getStackForTab(activity.currentTab);
		stackSize = stack.size();

		if (stackSize > 0) {
			Fragment topFragment =
					(Fragment) stack.get(stackSize - 1);

			// An already added top fragment is left alone, because adding it again would make the
			// transaction throw.
			if (topFragment.isAdded()) {
				return;
			}

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.tabcontent, topFragment);
			ft.commit();
		}
	}
}
