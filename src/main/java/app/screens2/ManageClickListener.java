/*
 * Click handler that starts the owning duplicates screen's merge of the duplicate items.
 */
package app.screens2;

import android.view.View;

class ManageClickListener implements View.OnClickListener {
    final DuplicatesFragment owner;

    ManageClickListener(DuplicatesFragment owner) {
        this.owner=owner;
    }

    @Override
    public void onClick(View v) {
        owner.mergeDuplicates();
    }
}
