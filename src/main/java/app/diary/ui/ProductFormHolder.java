/*
 * Public fields grouping the views of one product entry row, from icon and name to the amount,
 * category, note and clear controls.
 */
package app.diary.ui;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

class ProductFormHolder
{
	public ImageView iconView;
	public TextView nameView;
	public SeekBar amountBar;
	public Spinner categorySpinner;
	public EditText noteEdit;
	public ImageView clearIcon;
}
