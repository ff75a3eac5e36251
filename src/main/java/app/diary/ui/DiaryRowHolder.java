/*
 * Caches one diary card's icon, text and layout views; DiaryEventAdapter stores it as the row tag
 * so that recycled rows skip findViewById.
 */
package app.diary.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class DiaryRowHolder
{	
	final DiaryEventAdapter owner;

    public ImageView iconView;
    public TextView typeView;
    public TextView contentsView;
    public TextView timeView;
    public View layoutView;

    DiaryRowHolder(DiaryEventAdapter adapter) {
        owner = adapter;
    }
}
