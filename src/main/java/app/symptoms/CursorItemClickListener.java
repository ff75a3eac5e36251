/*
 * Opens the diary event for a tapped search result. It reads the row's uuid and type from the
 * list's cursor and hands both to the page fragment's openEvent.
 */
package app.symptoms;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class CursorItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	final DiaryPageFragment eventsFragment;
	
	CursorItemClickListener(DiaryPageFragment eventsFragment) {
		
		this.eventsFragment = eventsFragment;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View itemView, int position, long rowId) {
		
		// Get the cursor, positioned to the corresponding row in the result set
	    Cursor cursor = (Cursor) eventsFragment.searchResultsList.getItemAtPosition(position);
	    // getColumnIndexOrThrow throws IllegalArgumentException if the query lacks a "uuid" or
	    // "type" column.
	    String uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
	    int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
	    
	    eventsFragment.openEvent(uuid, type);
	}
}
