package app.diary.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports the title text to the screen as it is typed; no tag goes with it.
 */
class TitleTextWatcher implements TextWatcher {
    final RowAdapter2 owner;

    TitleTextWatcher(RowAdapter2 owner) {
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
        owner.rowListener.onResult(null, s.toString());
    }
}
