package app.diary.ui;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Holder for a form row's widgets. The constructor does nothing, so every field stays null until
 * it is assigned.
 */
class SubscriptionFormViews {
    public TextView label;
    public TextView valueLabel;
    public EditText input;
    public Spinner typeSpinner;
    public ImageView thumbnail;
    public ImageView icon;
    public SeekBar slider;

    SubscriptionFormViews() {
    }
}
