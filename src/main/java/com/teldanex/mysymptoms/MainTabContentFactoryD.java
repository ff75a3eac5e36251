/*
 * Gives each tab it serves the shared tab content view; tab changes swap fragments inside that
 * view.
 */
package com.teldanex.mysymptoms;

import android.view.View;
import android.widget.TabHost;

class MainTabContentFactoryD implements TabHost.TabContentFactory {

	final MySymptomsActivity activity;

	MainTabContentFactoryD(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public View createTabContent(String tag) {
		return activity.findViewById(R.id.tabcontent);
	}
}
