/*
 * Hides the tab bar and add button while the view is much shorter than its window root, which
 * suggests an open soft keyboard, and otherwise posts TabBarRevealRunnable after 50 ms to show
 * them again.
 */
package com.teldanex.mysymptoms;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final MySymptomsActivity activity;

	final View rootView;

	KeyboardVisibilityListener(MySymptomsActivity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
	}

	@Override
	public void onGlobalLayout() {

		// Example: if 200 dp is 400 px on the device, a 700 px difference hides the bars, while a
		// 300 px difference reveals them.
		int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();

		final float MOFIFIED_SIZE = 200.0F;
		if (heightDiff > (MySymptomsActivity.dpToPx(activity.getApplicationContext(), MOFIFIED_SIZE))) {

			//
			// make Tab bar disappear
			View tabBar = rootView.findViewById(android.R.id.tabs);
			View hideKeyboardButton = rootView.findViewById(R.id.addButton);
			tabBar.setVisibility(View.GONE);
			hideKeyboardButton.setVisibility(View.GONE);

		} else {

			// make Tab bar reappear
			//
			new Handler().postDelayed(new TabBarRevealRunnable(KeyboardVisibilityListener.this),
																50);
		}
	}
}
