/*
 * Flags the bowel fragment as changed on every click; for view ids in range it sets the reaction
 * intensity and rebuilds the rows.
 */
package app.symptoms;

import android.view.View;

class ItemIdClickListener implements View.OnClickListener {
    final BowelFragment owner;

    ItemIdClickListener(BowelFragment bowelFragment) {
        owner = bowelFragment;
    }

    @Override
    public void onClick(View v) {
        int ID = v.getId();
        owner.changed = true;
        // views 4..10 map to the choices 1..7
        if (ID > 3 && ID < 11)
        {
            // For example, view id 7 stores intensity 4.
            owner.reaction.intensity = ID - 3;
            owner.buildRows();
        }

    }
}
