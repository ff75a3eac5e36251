package app.diary.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports the notes text to the screen as it is typed; no tag goes with it.
 */
class NotesWatcher implements TextWatcher {
    final RowAdapter owner;

    NotesWatcher(RowAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.checkListener.onResult(null, s.toString());
    }
}
