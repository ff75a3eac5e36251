/*
 * Returns the one shared tab content view regardless of tag, leaving fragment swaps to show each
 * tab.
 */
package com.teldanex.mysymptoms;

import android.view.View;
import android.widget.TabHost;

class MainTabContentFactoryE implements TabHost.TabContentFactory {

	final MySymptomsActivity activity;

	MainTabContentFactoryE(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public View createTabContent(String tag) {
		return activity.findViewById(R.id.tabcontent);
	}
}
