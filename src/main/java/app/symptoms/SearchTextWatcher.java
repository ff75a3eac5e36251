package app.symptoms;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs the diary search again on every change of the search text.
 */
class SearchTextWatcher implements TextWatcher {
    final DiaryPageFragment owner;

    SearchTextWatcher(DiaryPageFragment diaryPageFragment) {
        owner = diaryPageFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.runSearch(s.toString());
    }
}
