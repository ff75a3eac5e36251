/*
 * Plain holder of public view references for one row; the empty constructor leaves every field
 * null until the caller assigns them.
 */
package app.diary.ui;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

class SubscriptionFormViews {
    public TextView text;
    public TextView valueLabel;
    public EditText editText;
    public Spinner spinner;
    public ImageView thumbnail;
    public ImageView icon;
    public ImageView rightIcon;
    public TextView detail;
    public SeekBar seekBar;

    SubscriptionFormViews() {
    }
}
