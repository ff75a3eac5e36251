/*
 * List adapter over a list of mixed model objects that picks a layout for each row by the object's
 * runtime type: action rows, association rows, header text values, item rows with a delete button,
 * and option labels. Clicks go back through the shared SelectionListener. The fix button and the
 * delete button report the row position through onSelected, and tapping an action row reports its
 * uuid through onNamed. Header rows are disabled, and IconTextRow rows are enabled according to
 * their own flag.
 */
package app.diary.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.teldanex.mysymptoms.R;

import java.util.ArrayList;

import model.ActionRow;
import model.AssociationRow;
import model.CodeLabelPair;
import model.IconTextRow;
import model.ItemRow;
import model.TextValue;

public class MixedRowAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Not copied; the count, the items and the row types are read from this list on every call.
     */
    private ArrayList items;
    /**
     * Package-visible so that the click listener classes can reach it through their owning
     * adapter.
     */
    SelectionListener listener;
    private int indexes[];

    public MixedRowAdapter(Context context, SelectionListener listener, ArrayList items,
                           int[] indexes) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.indexes = indexes;
        inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // A new holder is made when there is no recycled view or the recycled view has no tag;
        // otherwise the tagged holder is reused.
        if (convertView == null || (convertView != null &&
                convertView.getTag() == null)) {
            holder = new ViewHolder();
        } else {
            view = (View) convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // All holder fields are cleared so no widget from an earlier row remains; each branch then
        // sets only the fields it uses.
        holder.input = null;
        holder.summary = null;
        holder.title = null;
        holder.spinner = null;
        holder.icon = null;
        holder.slider = null;
        holder.accessory = null;

        // Each branch inflates a fresh view, so the recycled convertView is returned only when the
        // item matches none of the listed types.
        if (items.get(position) instanceof ActionRow) {
            view = inflater.inflate(R.layout.row_issue, null);
            ActionRow row = (ActionRow) items.get(position);
            TextView textView = (TextView)view.findViewById(R.id.uuid);
            textView.setText(row.uuid + "");
            holder.title = (TextView)view.findViewById(R.id.issue_text);
            holder.title.setText(row.text);
            Button button = (Button)view.findViewById(R.id.fix_button);
            String id = row.uuid;
            // The fix button reports the row position, while a tap elsewhere on the row reports
            // the row's uuid.
            button.setOnClickListener(new RowPositionClickListener(this, position));
            view.setOnClickListener(new StringSelectListener(this, id));
        } else if (items.get(position) instanceof AssociationRow) {
            Log.i("SimpleRowListAdapter", "assoc row");
            view = inflater.inflate(R.layout.row_assoc, null);
            AssociationRow row = (AssociationRow) items.get(position);
            TextView textView = (TextView)view.findViewById(R.id.assoc_text);
            textView.setText(row.text);
        } else if (items.get(position) instanceof TextValue) {
            Log.i("SimpleRowListAdapter", "header row");
            view = inflater.inflate(R.layout.row_header, null);
            holder.title = (TextView)view.findViewById(R.id.text);
            TextValue row = (TextValue)items.get(position);
            holder.title.setText(row.value);
        } else if (items.get(position) instanceof ItemRow) {
            ItemRow row = (ItemRow) items.get(position);
            view = inflater.inflate(R.layout.row_center_text, null);
            TextView textView = (TextView)view.findViewById(R.id.rit_id);
            textView.setText(row.id + "");
            holder.title = (TextView)view.findViewById(R.id.rit_text);
            holder.title.setText(row.text);
            Button button = (Button)view.findViewById(R.id.delete_button);
            // A disabled item keeps its delete button's space but hides the button; the click
            // listener is attached either way.
            if (row.enabled) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.INVISIBLE);
            }
            button.setOnClickListener(new DeleteClickListener(this, position));
        } else if (items.get(position) instanceof CodeLabelPair) {
            Log.i("SimpleRowListAdapter", "option row");
            view = inflater.inflate(R.layout.row_option, null);
            holder.title = (TextView)view.findViewById(R.id.text);
            CodeLabelPair row = (CodeLabelPair)items.get(position);
            holder.title.setText(row.label);
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows default to enabled; header TextValue rows are never selectable, and IconTextRow
        // rows follow their enabled field.
        boolean enabled = true;
        if (items.get(position) instanceof TextValue) {
            enabled = false;
        } else if (items.get(position) instanceof IconTextRow) {
            enabled = ((IconTextRow)items.get(position)).enabled;
        }
        return enabled;
    }

}
