/*
 * Checks the confirm-password field after every edit through
 * PasswordFragment.validateConfirmPassword. The outcome is shown in the fragment's confirmStatus
 * view, coloured with the positive or negative onboarding colour.
 */
package onboarding;

import android.text.Editable;
import android.text.TextWatcher;

import com.teldanex.mysymptoms.R;

// TextWatcher(PasswordFragment) - ConfirmPasswordWatcher
class ConfirmPasswordWatcher implements TextWatcher {

    final PasswordFragment fragment;
    ConfirmPasswordWatcher(PasswordFragment fragment) {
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
        String error = fragment.validateConfirmPassword(password);

        // A null error means the text passed, and focus then moves to the fragment's nextField. On
        // failure, the error text is shown and focus is left where it is.
        if (error == null) {
            fragment.confirmStatus.setText("Valid password");
            fragment.confirmStatus.setTextColor(fragment.getResources().getColor(R.color.onboarding_positive));
            fragment.nextField.requestFocus();
        } else {
            fragment.confirmStatus.setText(error);
            fragment.confirmStatus.setTextColor(fragment.getResources().getColor(R.color.onboarding_negative));
        }

    }
}
