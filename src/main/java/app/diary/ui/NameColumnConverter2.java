package app.diary.ui;

import android.database.Cursor;

import cursor.CursorConverter;

class NameColumnConverter2 implements CursorConverter {
    final BrandSearchController owner;

    NameColumnConverter2(BrandSearchController owner2) {
        owner = owner2;
    }

    @Override
    public CharSequence convert(Cursor cursor) {
        // Conversion text is the current row's "name" column.
        return cursor.getString(cursor.getColumnIndex("name"));
    }
}
