/*
 * Caches one search row's views plus the numeric type of its result.
 */
package app.diary.ui;

import android.widget.ImageView;
import android.widget.TextView;

class SearchResultHolder {
    TextView name;
    TextView uuid;
    ImageView icon;
    int type;

    SearchResultHolder() {
    }
}
