package app.startup;

import android.view.View;

/**
 * Forgot password: opens the password reset dialog.
 */
class ForgotPasswordListener implements View.OnClickListener {
    final LoginFragment fragment;

    ForgotPasswordListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showInfoDialog();
    }
}
