/*
 * Click handler that, on every click, asks the holder's rowEventListener to set its title to the
 * fixed string "-9".
 */
package app.diary.ui;

import android.view.View;

class CentreTextClickListener implements View.OnClickListener {
    final RowAdapter holder;

    CentreTextClickListener(RowAdapter holder) {
        this.holder = holder;
    }

    public void onClick(View view) {
        this.holder.rowEventListener.setTitle2("-9");
    }
}
