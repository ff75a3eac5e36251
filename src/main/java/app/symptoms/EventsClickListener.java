/*
 * Any click on the attached view makes the diary page refresh its search view.
 */
package app.symptoms;

import android.view.View;

class EventsClickListener implements View.OnClickListener {

	final DiaryPageFragment eventsFragment;
	
	EventsClickListener(DiaryPageFragment eventsFragment) {
		
		this.eventsFragment = eventsFragment;
	}
	
	@Override
	public void onClick(View view) {
		
		eventsFragment.updateSearchView();
	}	
}
