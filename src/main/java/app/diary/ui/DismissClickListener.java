/*
 * Click handler that passes the fixed string "-9" to setTitle2 on the owner's rowEventListener.
 */
package app.diary.ui;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final RowAdapter owner;

    DismissClickListener(RowAdapter rowAdapter) {
        this.owner = rowAdapter;
    }

    @Override
    public void onClick(View view) {
        owner.rowEventListener.setTitle2("-9");
    }
}
