/*
 * Builds list rows from a database cursor and picks a layout for each row from its uuid column.
 * The uuids "-9", "-8", "-10" and "-11" give, in turn, a centred text row, a reused show-more row,
 * a header and a bold centred text row. Every other uuid gives a full item row with the name and
 * brand, a kind label, ingredient names and count, a source badge and an add icon. The add icon's
 * image shows whether the uuid is in a selection set, which toggleSelected and setSelected change
 * for the next redraw. getView reads the current row through a cursor field, and swapCursor keeps
 * that field in step with the adapter's own cursor.
 */
package app.diary.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.teldanex.mysymptoms.R;

import java.util.HashSet;

public class ItemCursorAdapter extends SimpleCursorAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, item rows hide the add icon and attach no click listener to it.
     */
    private boolean hideAddIcon;
    /**
     * Uuids toggled by toggleSelected; getView picks the add icon image by membership in this set.
     * setSelected replaces the set outright, and getSelected hands out the same set by reference.
     */
    private HashSet selectedUuids;
    /**
     * Private copy of the cursor that getView reads from; swapCursor must update it, or rows would
     * be read from the old cursor.
     */
    private Cursor cursor;
    private View.OnClickListener addClickListener;
    /**
     * The single show-more row, created once and returned for every "-8" row so that its progress
     * state lasts across redraws.
     */
    private View moreView;
    /**
     * Chooses between the progress bar and the text on the show-more row; it is reset to false
     * when that row is first created.
     */
    private boolean loadingMore = false;

    public ItemCursorAdapter(
            Context context,
            View.OnClickListener addClickListener,
            int layout, Cursor c, String[] from, int[] to, boolean hide) {
        super(context, layout, c, from, to);
        this.cursor = c;
        this.context = context;
        this.addClickListener = addClickListener;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.hideAddIcon = hide;
        this.selectedUuids = new HashSet();
    }

    /**
     * Returns "Kind of: " plus the base item name and a newline, or an empty string when the name
     * is null; for example "Bread" gives "Kind of: Bread\n", which getView places above the
     * ingredient names.
     */
    private String buildKindLabel(String baseItem, String baseItemName) {
        String label = "";
        if (baseItemName != null) {
            label = "Kind of: " + baseItemName;
        }

        if (label.length() > 0) {
            label = label + "\n";
        }
        return label;
    }

    public HashSet getSelected() {
        return selectedUuids;
    }

    public void setSelected(HashSet selected) {
        selectedUuids = selected;
    }

    /**
     * Adds the uuid and returns true if it was absent, or removes it and returns false if it was
     * present, so the result is the uuid's new membership.
     */
    public boolean toggleSelected(String uuid) {
        boolean nowSelected = false;
        if (selectedUuids.contains(uuid)) {
            selectedUuids.remove(uuid);
        } else {
            selectedUuids.add(uuid);
            nowSelected = true;
        }
        return nowSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass call moves the cursor to this position, which the column reads below
        // depend on; the view it returns is not used.
        super.getView(position, convertView, parent);
        View row = null;
        String baseItem = null;
        String baseItemName = null;
        String source = null;
        String brand = null;
        String ingredientNames = null;
        String idRef = null;
        String name = null;
        int ingredientCount = 0;
        int isItem = 1;
        String itemUuid = null;

        // A missing column stops the reads at that point and leaves every later value at its
        // default; the exception is only printed.
        try {
            itemUuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
            idRef = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            brand = cursor.getString(cursor.getColumnIndexOrThrow("brand"));
            // A cursor that has a baseitemname column supplies the name directly; otherwise only
            // baseitem is read, baseItemName stays null and no kind label is shown.
            if (cursor.getColumnIndex("baseitemname") == -1) {
                baseItem = cursor.getString(cursor.getColumnIndexOrThrow("baseitem"));
            } else {
                baseItemName = cursor.getString(
                        cursor.getColumnIndexOrThrow("baseitemname"));
                if (baseItemName != null) {
                    // The text "null", in any letter case, is treated the same as a missing name.
                    if (baseItemName.equalsIgnoreCase("null")) baseItemName = null;
                }
            }
            ingredientNames = cursor.getString(
                    cursor.getColumnIndexOrThrow("ingredientnames"));
            ingredientCount = cursor.getInt(
                    cursor.getColumnIndexOrThrow("ingredientcount"));
            cursor.getInt(
                    cursor.getColumnIndexOrThrow("usage"));
            isItem = cursor.getInt(
                    cursor.getColumnIndexOrThrow("isitem"));
            source = cursor.getString(
                    cursor.getColumnIndexOrThrow("source"));
            cursor.getInt(
                    cursor.getColumnIndexOrThrow("verified"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Specific uuid strings select special row layouts; each comparison ignores case.
        if (itemUuid.equalsIgnoreCase("-9")) {
            row = inflater.inflate(R.layout.row_centre_text, null);
            TextView textView = (TextView)row.findViewById(R.id.text);
            textView.setText(name);
        } else if (itemUuid.equalsIgnoreCase("-8")) {
            // The show-more row is inflated once and then reused, so a later redraw returns the
            // same view with the same loadingMore state.
            if (moreView == null) {
                moreView = inflater.inflate(R.layout.row_show_more, null);
                loadingMore = false;
            }
            row = moreView;
            TextView textView = (TextView)row.findViewById(R.id.name);
            textView.setText(name);
            ProgressBar progressBar = (ProgressBar)row.findViewById(R.id.progressBar);
            // INVISIBLE keeps each view's space, so the row keeps its size when it switches
            // between the spinner and the label.
            if (loadingMore) {
                progressBar.setVisibility(View.VISIBLE);
                textView.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                textView.setVisibility(View.VISIBLE);
            }
        } else if (itemUuid.equalsIgnoreCase("-10")) {
            row = inflater.inflate(R.layout.row_header, null);
            TextView textView = (TextView)row.findViewById(R.id.text);
            String text = "Header";
            // If the name column cannot be read, the header shows the default text "Header".
            try {
                text = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            textView.setText(text);
        } else if (itemUuid.equalsIgnoreCase("-11")) {
            row = inflater.inflate(R.layout.row_text, null);
            TextView textView = (TextView)row.findViewById(R.id.text);
            textView.setText(name);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            ImageView imageView = (ImageView)row.findViewById(R.id.icon);
            imageView.setVisibility(View.GONE);
            imageView = (ImageView)row.findViewById(R.id.rit_righticon);
            imageView.setVisibility(View.GONE);
        } else {
            // Every other uuid gets a freshly inflated item row; convertView is never reused, so
            // each call inflates a new view except for the show-more row.
            row = inflater.inflate(R.layout.row_item, null);
        }

        // These lookups run for every row type, so each of the layouts above needs id and uuid
        // TextViews.
        TextView textView = (TextView)row.findViewById(R.id.id);
        textView.setText(idRef);
        textView = (TextView)row.findViewById(R.id.uuid);
        textView.setText(itemUuid);

        // Only ordinary item rows get the colours, icons and add button below; the header and the
        // other special rows keep what their own branch set.
        if (itemUuid.equalsIgnoreCase("-10")) {
            // header
        } else if (itemUuid.equalsIgnoreCase("-8") ||
                itemUuid.equalsIgnoreCase("-9") ||
                itemUuid.equalsIgnoreCase("-11")) {

        } else {
            TextView nameView = (TextView)row.findViewById(R.id.name);
            nameView.setTextColor(Color.BLACK);
            TextView descriptionView = (TextView) row.findViewById(R.id.description);
            descriptionView.setTextColor(Color.GRAY);

            TextView sourceView = (TextView) row.findViewById(R.id.source);
            sourceView.setTextColor(Color.WHITE);
            sourceView.setText(source);
            // The source badge is hidden when the source is null, empty, or equal to one fixed
            // default source name, ignoring case.
            if (source == null || source.length() == 0 || source.equalsIgnoreCase("mysymptoms")) {
                sourceView.setVisibility(View.GONE);
            } else {
                sourceView.setVisibility(View.VISIBLE);
            }

            ImageView iconView = (ImageView) row.findViewById(R.id.icon);
            // The brand is appended in brackets unless it is null, empty or the text "null"; for
            // example name "Soup" with brand "Home" shows "Soup (Home)".
            if (brand != null && !brand.equalsIgnoreCase("null") && brand.length() > 0) {
                name = name + " (" + brand + ")";
            }
            nameView.setText(name);
            iconView.setImageResource(2131165548);
            // An isitem of 1, the default if it was never read, shows the kind label, followed by
            // the ingredient names and the count when there are ingredients; any other value shows
            // the names and the count with no kind label and a different icon.
            if (isItem == 1) {
                if (ingredientCount > 0) {
                    //icon ingredients
                    iconView.setImageResource(2131165548);
                    textView = (TextView)row.findViewById(R.id.description);
                    String ingredients = ingredientNames;
                    if (ingredients == null || ingredients.length() == 0) {
                        ingredients = "";
                    }
                    ingredients = buildKindLabel(baseItem, baseItemName) + ingredients;
                    textView.setText(ingredients);
                    textView = (TextView)row.findViewById(R.id.ingredientCount);
                    textView.setText("" + ingredientCount);
                    textView.setTextColor(Color.GRAY);
                } else {
                    iconView.setImageResource(2131165546);
                    textView = (TextView) row.findViewById(R.id.description);
                    String kind = buildKindLabel(baseItem, baseItemName);
                    textView.setText(kind);
                }
            } else {
                iconView.setImageResource(2131165704);
                textView = (TextView)row.findViewById(R.id.description);
                String ingredients = ingredientNames;
                if (ingredients == null || ingredients.length() == 0) {
                    ingredients = "";
                }
                textView.setText(ingredients);
                textView = (TextView)row.findViewById(R.id.ingredientCount);
                textView.setText("" + ingredientCount);
                textView.setTextColor(Color.GRAY);
            }

            ImageView addIcon = (ImageView) row.findViewById(R.id.addIcon);
            // The add icon's image shows whether this uuid is in the selection set; one listener
            // is shared by all rows and receives only the clicked icon view.
            if (hideAddIcon) {
                addIcon.setVisibility(View.INVISIBLE);
            } else {
                if (selectedUuids.contains(itemUuid)) {
                    addIcon.setImageDrawable(
                            context.getResources().getDrawable(
                                    2131165469));
                } else {
                    addIcon.setImageDrawable(
                            context.getResources().getDrawable(
                                    2131165673));
                }
                addIcon.setOnClickListener(addClickListener);
            }
        }
        return row;
    }

    @Override
    public void setViewText(TextView v, String text) {
        super.setViewText(v, text);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = super.swapCursor(newCursor);
        cursor = newCursor;
        return oldCursor;
    }


}
