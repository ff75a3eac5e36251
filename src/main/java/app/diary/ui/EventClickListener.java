package app.diary.ui;

import android.view.View;

import app.model.IngestedEvent;

class EventClickListener implements View.OnClickListener
{
	final EventMode owner;
	final IngestedEvent item;

	/**
	 * The item is captured here, so a click always reports the uuid of the event bound at
	 * creation.
	 */
	EventClickListener(EventMode c, IngestedEvent item)
	{
		owner = c;
		this.item = item;
	}

	public void onClick(View v)
	{
		owner.selectionCallback.onSelected(item.uuid);
	}
}
