/*
 * ArrayAdapter that draws IconTextRow items through one builder, both for the collapsed view and
 * for its dropdown. A view is inflated from the given layout only when none is supplied. Its
 * widgets are cached in a ListItemHolder stored as the view's tag. Each bind writes the id, text,
 * font, icon, alignment and background from the item.
 */
package app.diary.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;

import model.IconTextRow;

public final class ItemAdapter extends ArrayAdapter {
    private final int layoutId;

    public ItemAdapter(Context context, int layoutId, ArrayList list) {
        super(context, layoutId, list);
        this.layoutId = layoutId;
    }

    /**
     * Reuses the holder found on the tag. Otherwise it looks up the three child views once and
     * stores them, replacing any other kind of tag.
     */
    private ListItemHolder getHolder(View view) {
        ListItemHolder holder;
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof ListItemHolder)) {
            holder = new ListItemHolder();
            holder.id = (TextView) view.findViewById(R.id.rit_id);
            holder.text = (TextView) view.findViewById(R.id.rit_text);
            holder.icon = (ImageView) view.findViewById(R.id.rit_icon);
            view.setTag(holder);
        } else {
            holder = (ListItemHolder) tag;
        }
        return holder;
    }

    private View inflateIfNull(View view) {
        return view == null ? ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layoutId, null) : view;
    }

    public View buildRow(int i, View view, ViewGroup viewGroup) {
        ListItemHolder holder;
        View inflateIfNull = inflateIfNull(view);
        holder = getHolder(inflateIfNull);
        IconTextRow item = (IconTextRow) getItem(i);
        TextView textView = holder.id;
        // The numeric id is shown as text; the concatenation turns 42 into "42".
        textView.setText("" + item.id);
        holder.text.setText(item.text);
        holder.text.setTypeface(MySymptomsActivity.regularTypeface, Typeface.NORMAL);
        int i2 = item.iconRes;
        // -1 means no icon, so the icon view is cleared.
        if (i2 != -1) {
            holder.icon.setImageResource(i2);
        } else {
            holder.icon.setImageDrawable(null);
        }
        // Right alignment is applied here; other items are set back to left.
        if (item.alignEnd) {
            holder.text.setGravity(Gravity.RIGHT);
        } else {
            holder.text.setGravity(Gravity.LEFT);
        }
        // A backgroundColor of -1 leaves the view's current background as it is.
        int i3 = item.backgroundColor;
        if (i3 != -1) {
            inflateIfNull.setBackgroundColor(i3);
        }
        return inflateIfNull;
    }

    /**
     * Dropdown entries look the same as the collapsed view because both go through buildRow.
     */
    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return buildRow(i, view, viewGroup);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return buildRow(i, view, viewGroup);
    }
}
