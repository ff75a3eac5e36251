/*
 * Click handler that calls showPage on the owner's rowEventListener, passing the yes_button
 * resource id as the page index.
 */
package app.diary.ui;

import android.view.View;

import com.teldanex.mysymptoms.R;

class YesClickListener implements View.OnClickListener {
    final RowAdapter owner;

    YesClickListener(RowAdapter rowAdapter) {
        this.owner = rowAdapter;
    }

    @Override
    public void onClick(View view) {
        owner.rowEventListener.showPage(R.id.yes_button);
    }
}
