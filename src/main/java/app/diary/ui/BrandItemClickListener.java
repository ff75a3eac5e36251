/*
 * On an item click, reads the "name" column of the cursor row at the clicked position and reports
 * it to the owning RowAdapter's checkListener with the label "Brand".
 */
package app.diary.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class BrandItemClickListener implements AdapterView.OnItemClickListener
{
	final RowAdapter owner;
	
	BrandItemClickListener(RowAdapter c)
	{
		owner = c;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		Cursor cursor = (Cursor)parent.getItemAtPosition(position);
		String brandName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		owner.checkListener.onResult("Brand", brandName);
	}
}
