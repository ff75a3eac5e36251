/*
 * Runs after each edit of the username field. It clears the status line, validates the raw text,
 * and either asks the server whether the name is free or shows the validation message in the
 * negative colour. The server's answer later replaces the status text through the fragment.
 */
package onboarding;

import android.text.Editable;
import android.text.TextWatcher;

import com.teldanex.mysymptoms.R;

/**
 * Watches to make sure valid username charcters are typed, and calls to the server to check for
 * availability.
 */
class UsernameTextWatcher implements TextWatcher {
    final UsernameFragment fragment;

    UsernameTextWatcher(UsernameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String username = s.toString();

        // Clear previous status messages
        fragment.statusText.setText("");
        // Resets the colour so a red colour left by a failed check does not carry over to the next
        // status.
        fragment.statusText.setTextColor(fragment.getResources().getColor(R.color.onboarding_positive));

        String valid = fragment.validateUsername(username);
        if (valid == null) {
            // Every valid edit sends its own request, so typing "abcdefg" checks "abcdef" and then
            // "abcdefg"; the last reply to arrive sets the status.
            fragment.checkUsername(username);
        }
        else {
            fragment.statusText.setText(valid);
            fragment.statusText.setTextColor(fragment.getResources().getColor(R.color.onboarding_negative));
        }

    }
}
