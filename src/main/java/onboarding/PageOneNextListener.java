/*
 * Next button handler for the first onboarding page; it asks the host to advance to index 1, the
 * TermsPageFragment.
 */
package onboarding;

import android.view.View;

// OnClickListener(Page1Fragment) - PageOneNextListener
class PageOneNextListener implements View.OnClickListener {
    final Page1Fragment fragment;
    PageOneNextListener(Page1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.host.nextPage();
    }
}
