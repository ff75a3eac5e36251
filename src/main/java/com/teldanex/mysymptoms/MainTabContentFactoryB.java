/*
 * Supplies the same tab content container for every tag; fragments added later decide what the tab
 * shows.
 */
package com.teldanex.mysymptoms;

import android.view.View;
import android.widget.TabHost;

class MainTabContentFactoryB implements TabHost.TabContentFactory {

	final MySymptomsActivity activity;

	MainTabContentFactoryB(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public View createTabContent(String tag) {
		return activity.findViewById(R.id.tabcontent);
	}
}
