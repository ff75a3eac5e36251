/*
 * Click handler holding a fixed index that it passes to showPage on the owning RowAdapter's
 * rowEventListener when tapped.
 */
package app.diary.ui;

import android.view.View;

class ChooseIndexClickListener implements View.OnClickListener {
    final int index;
    final RowAdapter owner;

    ChooseIndexClickListener(RowAdapter rowAdapter, int index2) {
        this.owner = rowAdapter;
        this.index = index2;
    }

    @Override
    public void onClick(View view) {
        owner.rowEventListener.showPage(this.index);
    }
}
