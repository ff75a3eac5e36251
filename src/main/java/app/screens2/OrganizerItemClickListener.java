/*
 * Turns a tap on the category list back into data, relying on the row layout CategoryListFragment
 * builds.
 */
package app.screens2;

import android.view.View;
import android.widget.AdapterView;

import app.model.SortableRecord;
import model.IconTextRow;

import com.teldanex.mysymptoms.MySymptomsActivity;

class OrganizerItemClickListener implements AdapterView.OnItemClickListener {
    final CategoryListFragment owner;

    OrganizerItemClickListener(CategoryListFragment f) {
        owner = f;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MySymptomsActivity activity = (MySymptomsActivity) owner.getActivity();
        // Category rows occupy positions 1 to items.size(); the OUTCOMES header is at items.size()
        // + 1 and Symptoms at items.size() + 2. With three categories, position 2 opens a search
        // for items.get(1) and position 5 opens the symptom organizer, while position 4 does
        // nothing.
        if (position <= owner.items.size()) {
            IconTextRow row = (IconTextRow) owner.rows.get(position);
            NewSearchFragment screen = NewSearchFragment.newSearchForItem(
                    null, (SortableRecord) owner.items.get(Integer.parseInt(row.id)), null, null);
            activity.showFragment(screen, true);
        } else if (position == owner.items.size() + 2) {
            SymptomOrganizerFragment screen = new SymptomOrganizerFragment();
            activity.showFragment(screen, true);
        }
    }
}
