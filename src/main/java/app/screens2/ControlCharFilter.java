/*
 * Search-field input filter that blocks text containing UTF-16 surrogates, the encoding Java uses
 * for characters outside the Basic Multilingual Plane, such as many emoji.
 */
package app.screens2;

import android.text.InputFilter;
import android.text.Spanned;

class ControlCharFilter implements InputFilter {
    final NewSearchFragment owner;

    ControlCharFilter(NewSearchFragment f) {
        owner = f;
    }

    // rejects input that contains surrogate characters
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));
            if (type == Character.SURROGATE) {
                // An empty result replaces the whole inserted range, so a single surrogate drops
                // the entire paste.
                return "";
            }
        }
        // Returning null accepts the source text unchanged.
        return null;
    }
}
