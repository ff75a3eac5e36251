/*
 * Sends a tap to the owning RowAdapter's rowEventListener.removeEntry, passing the string key
 * captured when the listener was built.
 */
package app.diary.ui;

import android.view.View;

class KeyClickListener implements View.OnClickListener {

    final RowAdapter owner;
    final String key;

    KeyClickListener(RowAdapter owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        owner.rowEventListener.removeEntry(key);
    }

}
