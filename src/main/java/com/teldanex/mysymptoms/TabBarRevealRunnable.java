/*
 * Posted by KeyboardVisibilityListener, it shows the tab bar again and shows the add button only
 * while the activity has no overlay fragment.
 */
package com.teldanex.mysymptoms;

import android.view.View;

/**
 * Show the tab and button.
 */
class TabBarRevealRunnable implements Runnable {

	final KeyboardVisibilityListener handler;

	TabBarRevealRunnable(KeyboardVisibilityListener handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		View tabBar = handler.rootView.findViewById(android.R.id.tabs);
		View addButton = handler.rootView.findViewById(R.id.addButton);
		tabBar.setVisibility(View.VISIBLE);
		addButton.setVisibility(handler.activity.overlayFragment == null ? View.VISIBLE : View.GONE);
	}
}
