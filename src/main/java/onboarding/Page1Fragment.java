/*
 * First onboarding page, with two choices. Next asks the host to advance. The already-member
 * button goes through AlreadyButtonListener, which calls setAlreadyMember and then exitOnboarding
 * without launching the main screen. Both buttons are wired in onStart, after onCreateView has
 * inflated the layout that rootView holds.
 */
package onboarding;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

// OnboardingPageFragment - Page1Fragment
public class Page1Fragment extends OnboardingPageFragment {
    private View rootView;
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_onboard_page1, container, false);
        trackScreen("OnPage1Fragment");
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        android.widget.Button nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new PageOneNextListener(this));
        android.widget.Button alreadyButton = rootView.findViewById(R.id.alreadyButton);
        alreadyButton.setOnClickListener(new AlreadyButtonListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets the application-wide isOptedIn flag to false and then asks the activity to show its
     * settings screen with false. AlreadyButtonListener calls this before the host exits
     * onboarding.
     */
    final void setAlreadyMember() {
        MySymptomsApplication.isOptedIn = false;
        ((MySymptomsActivity)getActivity()).showSettingsFragment(false);
    }
}
