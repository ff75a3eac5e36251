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

/**
 * Onboarding page about the terms of use and privacy; Next and Back only move between pages.
 */
public class TermsPageFragment extends OnboardingPageFragment {

    private View rootView;

    @Override
    public void onStart() {
        super.onStart();
        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new TermsPageBackListener(this));
        Button nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new TermsPageNextListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_onboard_termspage, container, false);
        trackScreen("TermsPageFragment");
        return rootView;
    }
}
