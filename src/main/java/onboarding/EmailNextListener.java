/*
 * Next button handler for the email page; all validation and navigation happen in
 * EmailFragment.onNextClicked.
 */
package onboarding;

// OnClickListener(EmailFragment) - EmailNextListener
class EmailNextListener implements android.view.View.OnClickListener {
    final EmailFragment fragment;
    EmailNextListener(EmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View v) {
        fragment.onNextClicked();
    }
}
