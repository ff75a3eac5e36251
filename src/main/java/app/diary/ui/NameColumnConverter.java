package app.diary.ui;

import android.database.Cursor;

class NameColumnConverter implements s1.g_2
{
	final SymptomFormController owner;
	
	NameColumnConverter(SymptomFormController c)
	{
		owner = c;
	}
	@Override
	public CharSequence a(Cursor cursor)
	{
		return cursor.getString(cursor
				.getColumnIndex("name"));
	}

}
