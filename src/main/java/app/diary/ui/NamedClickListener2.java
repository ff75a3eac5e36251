/*
 * Click handler that asks the owning RowAdapter's rowEventListener to remove the entry whose id
 * was captured at construction.
 */
package app.diary.ui;

import android.view.View;

class NamedClickListener2 implements View.OnClickListener {
    final RowAdapter owner;
    final String id;

    NamedClickListener2(RowAdapter owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    public void onClick(View view) {
        this.owner.rowEventListener.removeEntry(this.id);
    }
}
