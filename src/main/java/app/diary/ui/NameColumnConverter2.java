/*
 * CursorToStringConverter that yields the value of the "name" column in the cursor's current row.
 */
package app.diary.ui;

import android.database.Cursor;

import androidx.cursoradapter.widget.SimpleCursorAdapter.CursorToStringConverter;

class NameColumnConverter2 implements CursorToStringConverter {
    final RowAdapter2 owner;

    NameColumnConverter2(RowAdapter2 owner2) {
        owner = owner2;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("name"));
    }
}
