/*
 * Next button handler for the password page; validation and navigation are left to
 * PasswordFragment.submitPassword.
 */
package onboarding;

// OnClickListener(PasswordFragment) - PasswordNextListener
class PasswordNextListener implements android.view.View.OnClickListener {
    final PasswordFragment fragment;
    PasswordNextListener(PasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View v) {
        fragment.submitPassword();
    }
}
