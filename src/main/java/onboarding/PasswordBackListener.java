/*
 * Back button handler for the password page; it asks the onboarding host to show the previous
 * page.
 */
package onboarding;

// OnClickListener(PasswordFragment) - PasswordBackListener
class PasswordBackListener implements android.view.View.OnClickListener {
    final PasswordFragment fragment;
    PasswordBackListener(PasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View v) {
        fragment.host.previousPage();
    }
}
