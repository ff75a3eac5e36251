/*
 * Back button handler for the email page; it only asks the onboarding host to move the pager back
 * one page.
 */
package onboarding;

// OnClickListener(EmailFragment) - EmailBackListener
class EmailBackListener implements android.view.View.OnClickListener {
    final EmailFragment fragment;
    EmailBackListener(EmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View v) {
        fragment.host.previousPage();
    }
}
