/*
 * On click, passes the bound Reaction2's uuid to the owning DiaryAdapter's listener through
 * setTitle2.
 */
package app.diary.ui;

import android.view.View;

import app.model.Reaction2;

class ReactionClickListener implements View.OnClickListener
{
	final DiaryAdapter owner;
	final Reaction2 item;
	
	ReactionClickListener(DiaryAdapter c, Reaction2 item)
	{
		owner = c;
		this.item = item;
	}

	public void onClick(View v)
	{
		owner.listener.setTitle2(item.uuid);
	}
}
