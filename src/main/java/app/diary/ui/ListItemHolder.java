/*
 * Caches the icon, id and text views of one ItemAdapter row.
 */
package app.diary.ui;

import android.widget.ImageView;
import android.widget.TextView;

class ListItemHolder {
    public ImageView icon;
    public TextView id;
    public TextView text;

    ListItemHolder() {
    }
}
