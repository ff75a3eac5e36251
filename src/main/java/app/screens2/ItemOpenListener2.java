package app.screens2;

import android.view.View;
import android.widget.AdapterView;

import com.teldanex.mysymptoms.MySymptomsActivity;

import app.model.SymptomType;
import model.EditTextRow;

class ItemOpenListener2 implements AdapterView.OnItemClickListener {
    /** The SymptomOrganizerFragment whose row clicks open the detail screen. */
    final SymptomOrganizerFragment owner;

    /**
     * Constructs the ItemOpenListener2.
     * @param owner the SymptomOrganizerFragment that owns this listener
     */
    ItemOpenListener2(SymptomOrganizerFragment owner) {
        this.owner = owner;
    }

/**
 * The click position indexes symptomRows and is also passed as the symptom's position.
 */
public void onItemClick(AdapterView parent, View view, final int item, long id) {

          SymptomType tp = (SymptomType) ((EditTextRow) owner.symptomRows.get(item)).data;

          // Marks the symptom unsynced before its detail screen opens.
          tp.syncStatus = 0;

          MySymptomsActivity activity = (MySymptomsActivity) owner.getActivity();
          activity.showFragment(SymptomEditFragment.newInstance(tp, EditMode.VIEW, item), true);

      }
}
