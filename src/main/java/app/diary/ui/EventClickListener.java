/*
 * On click, passes the bound IngestedEvent's uuid to the owning DiaryAdapter's listener through
 * setTitle2.
 */
package app.diary.ui;

import android.view.View;

import app.model.IngestedEvent;

class EventClickListener implements View.OnClickListener
{
	final DiaryAdapter owner;
	final IngestedEvent item;

	EventClickListener(DiaryAdapter c, IngestedEvent item)
	{
		owner = c;
		this.item = item;
	}

	public void onClick(View v)
	{
		owner.listener.setTitle2(item.uuid);
	}
}
