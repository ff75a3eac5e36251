/*
 * Base for onboarding pages; it holds the OnboardingHost they call for navigation and answers.
 */
package onboarding;

import app.ui.dialogs.BaseFragment;

public abstract class OnboardingPageFragment extends BaseFragment {
    protected OnboardingHost host;

    public void setHost(OnboardingHost host) {
        this.host = host;
    }
}
