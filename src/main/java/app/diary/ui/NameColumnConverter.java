/*
 * Converts a cursor row to the text of its "name" column, which SimpleCursorAdapter uses as that
 * row's string form.
 */
package app.diary.ui;

import android.database.Cursor;

class NameColumnConverter implements androidx.cursoradapter.widget.SimpleCursorAdapter.CursorToStringConverter
{
	final RowAdapter owner;
	
	NameColumnConverter(RowAdapter c)
	{
		owner = c;
	}
	@Override
	public CharSequence convertToString(Cursor cursor)
	{
		return cursor.getString(cursor
				.getColumnIndex("name"));
	}

}
