/*
 * Handles clicks on the rows of an event screen, using each row view's id as its position. Any
 * click marks the fragment dirty. The add row opens the search screen and item rows open the
 * item's detail view. For Exercise and Stress, the duration row opens a duration picker whose
 * result goes back to the fragment.
 */
package app.symptoms;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.model.FoodItem;

import app.screens2.ItemDetailFragment;
import app.screens2.NewSearchFragment;
import app.screens2.ScreenMode;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

class ItemClickListener2 implements View.OnClickListener {

    EventFragment eventFragment;
    ItemClickListener2(EventFragment eventFragment) {
        this.eventFragment = eventFragment;
    }

    @Override
    public void onClick(View view) {
        eventFragment.dirty = true;
        int ndx = 0;
        // Stress rows sit two positions earlier, so the item and duration ids below are shifted
        // down by 2.
        if ( eventFragment.eventType.name.equalsIgnoreCase("Stress")) ndx = 2;

        switch(view.getId()) {
            case 2:
                break;
            case 4: // Add Items Row
                if ( !eventFragment.eventType.name.equalsIgnoreCase("Stress")) {
                    MySymptomsActivity activity = (MySymptomsActivity) eventFragment.getActivity();
                    activity.showFragment(NewSearchFragment.newSearchForList(eventFragment, eventFragment.currentItems, eventFragment.eventType, eventFragment.ingestedEvent), true);
                }
                break;
            default:
                // Item rows follow the add row, so with rowCount 3 and no shift their ids are 5 to
                // 7. The item is loaded by the uuid text stored in the row.
                if (view.getId() > (4-ndx) && view.getId() <=(4-ndx) + eventFragment.rowCount ) {
                    if ( !eventFragment.eventType.name.equalsIgnoreCase("Stress") ) {
                        String idUuid = (String) ((TextView) view.findViewById(R.id.uuid)).getText();
                        FoodItem foodItem = eventFragment.ingestedItemDao.findByUuid(idUuid);
                        MySymptomsActivity activity = (MySymptomsActivity) eventFragment.getActivity();
                        activity.showFragment(ItemDetailFragment.newInstanceForParent(null, eventFragment, null, foodItem, eventFragment.ingestedEvent, ScreenMode.VIEW), true);
                    }
                }
                else if ( (eventFragment.eventType.name.equalsIgnoreCase("Exercise") || eventFragment.eventType.name.equalsIgnoreCase("Stress")) && view.getId() == (7-ndx) + eventFragment.rowCount) { // Duration Value
                    // The duration row sits three ids after the last item, so Exercise with
                    // rowCount 3 uses id 10. The stored minutes are split into hours and minutes,
                    // so 135 gives 2 and 15, and negative parts are raised to 0.
                    eventFragment.isClockTime = false;
                    FragmentTransaction fragmentManager = eventFragment.getFragmentManager().beginTransaction();
                    DurationPickerFragment2 durationDialog = new DurationPickerFragment2();
                    int hours = eventFragment.durationMinutes / 60;
                    int mins = eventFragment.durationMinutes % 60;
                    if (hours < 0) hours = 0;
                    if (mins < 0) mins = 0;
                    Bundle args = new Bundle();
                    args.putInt("hours",hours);
                    args.putInt("mins",mins);
                    durationDialog.setArguments(args);
                    durationDialog.setTimeSetListener(eventFragment);
                    durationDialog.show(fragmentManager, "dialog");
                }
        }
    }
}
