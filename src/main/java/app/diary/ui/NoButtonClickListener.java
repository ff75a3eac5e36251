/*
 * Click handler that asks the holder's rowEventListener to show the page keyed by the no_button
 * resource id.
 */
package app.diary.ui;

import android.view.View;

import com.teldanex.mysymptoms.R;

class NoButtonClickListener implements View.OnClickListener {
    final RowAdapter holder;

    NoButtonClickListener(RowAdapter holder) {
        this.holder = holder;
    }

    public void onClick(View view) {
        this.holder.rowEventListener.showPage(R.id.no_button);
    }
}
