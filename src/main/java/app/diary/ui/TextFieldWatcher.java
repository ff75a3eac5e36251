package app.diary.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports the value text to the screen as it is typed, with the name of its row.
 */
class TextFieldWatcher implements TextWatcher {
    final RowAdapter2 owner;
    final String name;

    TextFieldWatcher(RowAdapter2 owner, String name) {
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
        owner.rowListener.onResult(name, s.toString());
    }
}
