package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldanex.mysymptoms.R;

import java.util.ArrayList;

import app.screens2.SymptomOrganizerFragment;
import model.EditTextRow;

/**
 * The symptom organizer's rows: drag handle, symptom name and a delete button. The rows are the
 * organizer's list itself, so a drag in the DynamicListView shows here at once.
 */
public class SymptomRowAdapter extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private final ArrayList rows;
    private final SymptomOrganizerFragment owner;

    public SymptomRowAdapter(Context context, int layoutId, ArrayList rows, SymptomOrganizerFragment owner) {
        this.context = context;
        this.layoutId = layoutId;
        this.rows = rows;
        this.owner = owner;
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        final EditTextRow row = (EditTextRow) rows.get(position);
        ((TextView) view.findViewById(R.id.uuid)).setText(row.id);
        ((TextView) view.findViewById(R.id.text)).setText(row.text);
        if (row.icon != -1) {
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(row.icon);
        }
        // the delete button asks the organizer, which confirms twice before deleting
        view.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.removeEntry(row.id);
            }
        });
        return view;
    }
}
