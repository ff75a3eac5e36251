/*
 * Row click handler for the duplicates screen. It reads the tapped row's uuid from its hidden text
 * field, toggles that uuid's selection in the owner's adapter, then calls notifyDataSetChanged so
 * the list redraws the new selection state.
 */
package app.screens2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teldanex.mysymptoms.R;

class ItemSelectListener implements AdapterView.OnItemClickListener {
    final DuplicatesFragment owner;

    ItemSelectListener(DuplicatesFragment owner) {
        this.owner=owner;
    }

    public void onItemClick(final AdapterView<?> parent, final View v, int position, final long id) {

        TextView idView = (TextView) v.findViewById(R.id.id);
        String suid = (String) idView.getText();
        TextView uuidView = (TextView) v.findViewById(R.id.uuid);
        String uuid = (String) uuidView.getText();

        owner.adapter.toggleSelected(uuid);
        owner.adapter.notifyDataSetChanged();

    }
}
