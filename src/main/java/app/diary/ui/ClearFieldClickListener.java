package app.diary.ui;

import android.view.View;

class ClearFieldClickListener implements View.OnClickListener
{
	final SymptomFormController owner;
	
	ClearFieldClickListener(SymptomFormController c)
	{
		owner = c;
	}

	/**
	 * Sends the same fixed value whichever view was clicked.
	 */
	public void onClick(View v)
	{
		owner.selectionCallback.onSelected("-9");
	}
}
