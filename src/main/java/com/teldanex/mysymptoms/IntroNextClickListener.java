/*
 * On a button click, asks the intro activity to show a new IntroPage as an overlay.
 */
package com.teldanex.mysymptoms;

import android.view.View;

import intro.IntroPage;

class IntroNextClickListener implements View.OnClickListener {

	final IntroActivity activity;

	IntroNextClickListener(IntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View button) {
		activity.showOverlay(new IntroPage());
	}
}
