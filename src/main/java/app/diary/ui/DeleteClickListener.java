/*
 * Click handler that reports its fixed row position to the MixedRowAdapter's listener through
 * onSelected; that adapter attaches it to each ItemRow's delete button.
 */
package app.diary.ui;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final MixedRowAdapter owner;
    final int position;

    DeleteClickListener(MixedRowAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public void onClick(View view) {
        this.owner.listener.onSelected(this.position);
    }
}
