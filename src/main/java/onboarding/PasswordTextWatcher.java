/*
 * Gives live feedback on the password field. After each edit it runs
 * PasswordFragment.validatePassword and writes either a confirmation or the returned error into
 * passwordStatus. The text is coloured with the positive or negative onboarding colour.
 */
package onboarding;

import android.text.Editable;
import android.text.TextWatcher;

import com.teldanex.mysymptoms.R;

// TextWatcher(PasswordFragment) - PasswordTextWatcher
class PasswordTextWatcher implements TextWatcher {

    final PasswordFragment fragment;
    PasswordTextWatcher(PasswordFragment fragment) {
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
        String password = s.toString();
        String error = fragment.validatePassword(password);

        // A null error means the password passed. In both branches focus then moves to
        // confirmField, so it shifts there after every edit.
        if (error == null) {
            fragment.passwordStatus.setText("Valid password");
            fragment.passwordStatus.setTextColor(fragment.getResources().getColor(R.color.onboarding_positive));
            fragment.confirmField.requestFocus();
        } else {
            fragment.passwordStatus.setText(error);
            fragment.passwordStatus.setTextColor(fragment.getResources().getColor(R.color.onboarding_negative));
            fragment.confirmField.requestFocus();
        }

    }
}
