/*
 * For any tag, hands the TabHost the activity's single tab content view, which all tabs share.
 */
package com.teldanex.mysymptoms;

import android.view.View;
import android.widget.TabHost;

class MainTabContentFactoryC implements TabHost.TabContentFactory {

	final MySymptomsActivity activity;

	MainTabContentFactoryC(MySymptomsActivity activity) {
		this.activity = activity;
	}

	@Override
	public View createTabContent(String tag) {
		return activity.findViewById(R.id.tabcontent);
	}
}
