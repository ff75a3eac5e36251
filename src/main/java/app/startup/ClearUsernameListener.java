package app.startup;

import android.view.View;

/**
 * Clears the username field.
 */
class ClearUsernameListener implements View.OnClickListener {
    final LoginFragment fragment;

    ClearUsernameListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.usernameField.setText("");
    }
}
