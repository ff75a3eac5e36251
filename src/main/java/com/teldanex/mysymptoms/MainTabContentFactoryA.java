/*
 * Returns the activity's shared tab content view for any tag, so tabs differ only by the fragments
 * placed in it.
 */
package com.teldanex.mysymptoms;

import android.view.View;
import android.widget.TabHost;

class MainTabContentFactoryA implements TabHost.TabContentFactory {

	final MySymptomsActivity activity;

	MainTabContentFactoryA(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public View createTabContent(String tag) {
		return activity.findViewById(R.id.tabcontent);
	}
}
