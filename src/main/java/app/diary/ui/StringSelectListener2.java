/*
 * Click handler that passes the id captured at construction to setTitle2 on the owning
 * RowAdapter2's callback.
 */
package app.diary.ui;

import android.view.View;

class StringSelectListener2 implements View.OnClickListener {
    final RowAdapter2 owner;
    final String id;

    StringSelectListener2(RowAdapter2 owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    public void onClick(View view) {
        this.owner.callback.setTitle2(this.id);
    }
}
