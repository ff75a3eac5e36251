/*
 * Public fields grouping one reaction row's icon, text views and layout; it has no logic and no
 * owner reference.
 */
package app.diary.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ReactionRowHolder
{
    public ImageView iconView;
    public TextView typeView;
    public TextView titleView;
    public TextView notesView;
    public TextView timeView;
    public View layoutView;
}
