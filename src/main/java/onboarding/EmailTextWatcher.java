/*
 * Gives live feedback on the email field. After each edit it trims the text, runs
 * EmailFragment.validateEmail, and writes either a confirmation or the returned error into the
 * fragment's statusView. The text is coloured positive or negative. Unlike the password watchers,
 * it never moves focus.
 */
package onboarding;

import android.text.Editable;
import android.text.TextWatcher;

import com.teldanex.mysymptoms.R;

// TextWatcher(EmailFragment) - EmailTextWatcher
class EmailTextWatcher implements TextWatcher {

    final EmailFragment fragment;
    EmailTextWatcher(EmailFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No action needed
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // No action needed
    }

    @Override
    public void afterTextChanged(Editable s) {
        String email = s.toString().trim();
        String error = fragment.validateEmail(email);

        if (error == null) {
            fragment.statusView.setText("Valid email address");
            fragment.statusView.setTextColor(fragment.getResources().getColor(R.color.onboarding_positive));
        } else {
            fragment.statusView.setText(error);
            fragment.statusView.setTextColor(fragment.getResources().getColor(R.color.onboarding_negative));
        }
    }
}
