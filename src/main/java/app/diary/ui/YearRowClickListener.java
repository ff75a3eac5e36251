/*
 * Click handler that asks the owning RowAdapter2's callback to show the page numbered by the row
 * position captured at construction.
 */
package app.diary.ui;

import android.view.View;

class YearRowClickListener implements View.OnClickListener {
    final RowAdapter2 owner;
    final int position;

    YearRowClickListener(RowAdapter2 owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public void onClick(View view) {
        this.owner.callback.showPage(this.position);
    }
}
