/*
 * On click, hands the string "-9" to the owning RowAdapter's rowEventListener through setTitle2.
 */
package app.diary.ui;

import android.view.View;

class ClearFieldClickListener implements View.OnClickListener
{
	final RowAdapter owner;
	
	ClearFieldClickListener(RowAdapter c)
	{
		owner = c;
	}

	public void onClick(View v)
	{
		owner.rowEventListener.setTitle2("-9");
	}
}
