/*
 * Click handler that asks the holder's rowEventListener to show page -66 on every click.
 */
package app.diary.ui;

import android.view.View;

class MinusSixtySixClickListener implements View.OnClickListener {
    final RowAdapter holder;

    MinusSixtySixClickListener(RowAdapter holder) {
        this.holder = holder;
    }

    public void onClick(View view) {
        this.holder.rowEventListener.showPage(-66);
    }
}
