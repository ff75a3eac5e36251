/*
 * Next button handler for SymptomsFragment; it advances the pager directly and stores nothing from
 * the page itself.
 */
package onboarding;

// OnClickListener(SymptomsFragment) - PageNextListener
class PageNextListener implements android.view.View.OnClickListener {
    final SymptomsFragment fragment;
    PageNextListener(SymptomsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View v) {
        fragment.host.nextPage();
    }
}
