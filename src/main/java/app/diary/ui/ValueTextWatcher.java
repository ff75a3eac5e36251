package app.diary.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports the row's text to the screen as it is typed, with the tag of its row.
 */
class ValueTextWatcher implements TextWatcher {
    final RowAdapter2 owner;
    final Object tag;

    ValueTextWatcher(RowAdapter2 owner, Object tag) {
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
        owner.rowListener.onResult(tag, s.toString());
    }
}
