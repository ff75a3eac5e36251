/*
 * Click handler that passes its captured id to the MixedRowAdapter's listener through onNamed;
 * that adapter attaches it to whole action rows.
 */
package app.diary.ui;

import android.view.View;

class StringSelectListener implements View.OnClickListener {
    final MixedRowAdapter owner;
    final String id;

    StringSelectListener(MixedRowAdapter owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    public void onClick(View view) {
        this.owner.listener.onNamed(this.id);
    }
}
