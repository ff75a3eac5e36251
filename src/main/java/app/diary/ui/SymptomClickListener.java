/*
 * On click, sends the bound Reaction2's uuid through setTitle2 on the owning DiaryAdapter's
 * listener.
 */
package app.diary.ui;

import android.view.View;

import app.model.Reaction2;

class SymptomClickListener implements View.OnClickListener
{
	final DiaryAdapter owner;
	final Reaction2 item;

	SymptomClickListener(DiaryAdapter c, Reaction2 item)
	{
		owner = c;
		this.item = item;
	}

	public void onClick(View v)
	{
		owner.listener.setTitle2(item.uuid);
	}
}
