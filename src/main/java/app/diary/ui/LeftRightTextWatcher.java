package app.diary.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports the value text to the screen as it is typed, with the name of its row.
 */
class LeftRightTextWatcher implements TextWatcher {
    final RowAdapter owner;
    final String name;

    LeftRightTextWatcher(RowAdapter owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.checkListener.onResult(name, s.toString());
    }
}
