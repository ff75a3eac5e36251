/*
 * Plain holder for the widgets of one list row; MixedRowAdapter clears every field before each
 * bind and then sets only those its row type uses.
 */
package app.diary.ui;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

class ViewHolder {
    public SeekBar slider;
    public TextView summary;
    public TextView title;
    public Spinner spinner;
    public ImageView icon;
    public EditText input;
    public ImageView accessory;

    ViewHolder() {
    }
}
