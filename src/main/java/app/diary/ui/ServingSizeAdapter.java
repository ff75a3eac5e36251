/*
 * SimpleCursorAdapter that lists serving sizes from uuid, size and name columns. A row whose uuid
 * is "Add" shows as an "Add..." entry with a plus icon. In getView, the superclass first moves the
 * cursor to the position; then the row is read through the cursor field and a fresh view is
 * inflated. The row whose uuid matches the filter, ignoring case, gets the brand highlight color.
 */
package app.diary.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.teldanex.mysymptoms.R;

public class ServingSizeAdapter extends SimpleCursorAdapter {
    private View.OnClickListener clickListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Copy of the superclass cursor that getView reads from, so changeCursor and swapCursor must
     * update it.
     */
    private Cursor cursor;
    /**
     * Uuid of the serving size to highlight.
     */
    private String uuidFilter;

    public ServingSizeAdapter(Context context, View.OnClickListener listener, int layout, Cursor c, String[] from, int[] to, String selectedUuid) {
        super(context, layout, c, from, to);
        this.cursor = c;
        this.context = context;
        this.uuidFilter = selectedUuid;
        this.clickListener = listener;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This only stores the value. Rows change color at their next getView, so they keep the old
     * highlight until the list redraws.
     */
    public void setUuidFilter(String uuidFilter2) {
        this.uuidFilter = uuidFilter2;
    }

    @Override
    public void changeCursor(Cursor cursor2) {
        super.changeCursor(cursor2);
        this.cursor = cursor2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass call moves the cursor to this position; the view it returns is not used.
        super.getView(position, convertView, parent);
        String name = "";
        String size = "";
        String uuid2 = null;
        try {
            Cursor cursor2 = this.cursor;
            uuid2 = cursor2.getString(cursor2.getColumnIndexOrThrow("uuid"));
            Cursor cursor3 = this.cursor;
            size = cursor3.getString(cursor3.getColumnIndexOrThrow("size"));
            Cursor cursor4 = this.cursor;
            name = cursor4.getString(cursor4.getColumnIndexOrThrow("name"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // the "Add" row offers creating a new serving size
        if (uuid2.equalsIgnoreCase("Add")) {
            View view2 = this.inflater.inflate(R.layout.row_servingsize, null);
            TextView textView2 = (TextView) view2.findViewById(R.id.text);
            textView2.setText("Add...");
            // A null typeface with style 0 selects the default font at normal weight.
            textView2.setTypeface(null, 0);
            ((ImageView) view2.findViewById(R.id.icon)).setImageResource(R.drawable.icon_green_plus);
            ((TextView) view2.findViewById(R.id.uuid)).setText(uuid2);
            view2.setBackgroundColor(0);
            return view2;
        }
        View view = this.inflater.inflate(R.layout.row_servingsize, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        // Shows size then name, so size "2" and name "slices" read "2 slices".
        textView.setText(size + " " + name);
        textView.setTypeface(null, 0);
        ((TextView) view.findViewById(R.id.uuid)).setText(uuid2);
        if (uuid2.equalsIgnoreCase(this.uuidFilter)) {
            view.setBackgroundColor(this.context.getResources().getColor(R.color.brand_color_selector));
        } else {
            view.setBackgroundColor(0);
        }
        return view;
    }

    @Override
    public void setViewText(TextView v, String text) {
        super.setViewText(v, text);
    }

    /**
     * Unlike changeCursor, swapCursor returns the old cursor without closing it, leaving the
     * caller to close it.
     */
    @Override
    public Cursor swapCursor(Cursor cursor2) {
        Cursor swapped = super.swapCursor(cursor2);
        this.cursor = cursor2;
        return swapped;
    }
}
