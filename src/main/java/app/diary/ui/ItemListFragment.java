package app.diary.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the adapter's "other" free text in step with its field, so the row shows it again when
 * it is rebuilt.
 */
class ItemListFragment implements TextWatcher {
    final OptionAdapter owner;

    ItemListFragment(OptionAdapter owner) {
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
        owner.setOtherText(s.toString());
    }
}
