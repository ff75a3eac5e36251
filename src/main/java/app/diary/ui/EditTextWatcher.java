package app.diary.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports the row's text to the screen as it is typed, with the tag of its row.
 */
class EditTextWatcher implements TextWatcher {
    final RowAdapter owner;
    final Object tag;

    EditTextWatcher(RowAdapter owner, Object tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.checkListener.onResult(tag, s.toString());
    }
}
