/*
 * Back button handler used by SymptomsFragment; it only asks the onboarding host for the previous
 * page.
 */
package onboarding;

// OnClickListener(SymptomsFragment) - PageBackListener
class PageBackListener implements android.view.View.OnClickListener {
    final SymptomsFragment fragment;
    PageBackListener(SymptomsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View v) {
        fragment.host.previousPage();
    }
}
