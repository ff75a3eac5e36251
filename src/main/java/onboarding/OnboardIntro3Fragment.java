/*
 * Third intro page of onboarding, which shows a fixed layout. onCreateView inflates it and records
 * the screen, and onStart wires the back button to Intro3BackListener (previous page) and the next
 * button to Intro3NextListener (next page). The options menu is emptied.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.teldanex.mysymptoms.R;

public class OnboardIntro3Fragment extends OnboardingPageFragment  {

    private View rootView;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are attached in onStart, which needs onCreateView to have set rootView first;
        // each start sets them again, replacing the old ones.
        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new Intro3BackListener(this));

        Button nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new Intro3NextListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing after the superclass call leaves this page with no menu items.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.screen_onboard_intro3, container, false);

        // The screen name is recorded each time the view is created, not once per fragment.
        trackScreen("Intro3Fragment");

        return rootView;
    }
}
