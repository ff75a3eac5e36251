package app.screens2;

import android.view.View;
import android.widget.TextView;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import app.barcode2.BarcodeScannerFragment;
import app.model.FoodItem;

class RowClickListener implements View.OnClickListener {
    /** The ItemDetailFragment that hosts this row click handler. */
    final ItemDetailFragment owner;

    /**
     * Constructs the RowClickListener.
     * @param owner the ItemDetailFragment that owns this listener
     */
    RowClickListener(ItemDetailFragment owner) {
       this.owner = owner;
    }

/**
 * View ids are row positions, and the layout shifts with category and parentName. Example: Foods
 * with no parentName gives barcode 3, edit 5, change type 6, add 9, children 10 onward.
 */
public void onClick(View v) {
        int fixedElements = 0;
        boolean healthhabit = false;
        // Only these four categories have the barcode row; the others lack two rows, hence -2.
        if(owner.category.name.equalsIgnoreCase("Drinks") || // Drinks
                owner.category.name.equalsIgnoreCase("Foods") || // Foods
                owner.category.name.equalsIgnoreCase("Medications") || // Allow Barcode scan for medications category
                owner.category.name.equalsIgnoreCase("Supplements")) {
            fixedElements = 0;
            healthhabit = true;
        } else {
            fixedElements = -2;
        }

        // one more row (the "in parent" row) when parentName is set
        int nameCount = owner.parentName != null ? 2 : 1;

        // offset for foods
        int itemElements = nameCount - 1;
        // Foods has one extra row, the change-type row, before the add row.
        if(owner.category.name.equalsIgnoreCase("Foods")) {
            itemElements = nameCount;
        }

        // Without healthhabit the barcode check is skipped, so a matching id falls through to the
        // later checks.
        if(healthhabit && v.getId() == nameCount + 2)  {

            BarcodeScannerFragment newF = BarcodeScannerFragment.newInstance(owner);

            MySymptomsActivity parent = (MySymptomsActivity) owner.getActivity();

            parent.showFragment(newF, true);


        } else if(v.getId() == fixedElements + 4 + nameCount) {

            owner.addingChildMode = false;

            MySymptomsActivity parent = (MySymptomsActivity) owner.getActivity();
            parent.showFragment(NewSearchFragment.newSearchForEdit(owner, owner.category, owner.item, owner.parentEvent, owner.addingChildMode), true);
        } else {

            if (owner.category.name.equalsIgnoreCase("Foods") && v.getId() == nameCount + 5) {

                owner.showChangeTypeDialog();

                return;
            }

            // Example: another category with parentName gives 8 + 1 - 2 = 7.
            int addIndex = 8 + itemElements + fixedElements;

            if (v.getId() == addIndex) {
                // add ingredient selected

                owner.addingChildMode = true;

                MySymptomsActivity parent = (MySymptomsActivity) owner.getActivity();
                parent.showFragment(NewSearchFragment.newSearchForItem(owner, owner.category, owner.item, owner.parentEvent), true);


            } else if (v.getId() > addIndex && v.getId() <= addIndex + owner.childUuids.size()) {
                // child item rows follow the add button

                String childUuid = (String) ((TextView) v.findViewById(R.id.uuid)).getText();

                FoodItem newItem = owner.itemDao.findByUuid(childUuid);

                MySymptomsActivity parent = (MySymptomsActivity) ((ItemDetailFragment) owner).getActivity();
                parent.showFragment(ItemDetailFragment.newInstanceWithName(owner, newItem, null, ScreenMode.VIEW, owner.item.name), true);

            }
        }
    }
}
