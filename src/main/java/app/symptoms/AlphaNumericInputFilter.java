package app.symptoms;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only letters, digits and spaces in the diary search text, so a typed quote or wildcard
 * never reaches the LIKE patterns of the search.
 */
class AlphaNumericInputFilter implements InputFilter {
    final DiaryPageFragment owner;

    AlphaNumericInputFilter(DiaryPageFragment diaryPageFragment) {
        owner = diaryPageFragment;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ') {
                kept.append(c);
            }
        }
        // null keeps the input as typed
        return kept.length() == end - start ? null : kept;
    }
}
