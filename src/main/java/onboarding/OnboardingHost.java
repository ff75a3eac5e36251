/*
 * Contract the onboarding pages use to move the pager, leave onboarding, and store and read the
 * user's answers. OnboardingFragment implements it, and pages reach it through their host field.
 */
package onboarding;

import java.util.ArrayList;

public interface OnboardingHost {
    void setConditions(ArrayList conditions);
    ArrayList getSymptoms();
    void setEmail(String email);
    String getName();
    void nextPage();
    void exitOnboarding();
    void previousPage();
    void setSymptoms(ArrayList symptoms);

    String getPassword();

    void setName(String name);

    String getEmail();

    void setPassword(String password);

    ArrayList getConditions();

    void setInbound(ArrayList inbound);

    ArrayList getInbound();
}
