/*
 * Click handler that asks the owning RowAdapter2's callback to remove the entry whose id was
 * captured at construction.
 */
package app.diary.ui;

import android.view.View;

class NamedClickListener implements View.OnClickListener {
    final RowAdapter2 owner;
    final String id;

    NamedClickListener(RowAdapter2 owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    public void onClick(View view) {
        this.owner.callback.removeEntry(this.id);
    }
}
