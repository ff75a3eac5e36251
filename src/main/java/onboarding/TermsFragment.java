/*
 * Terms-acceptance page: the user can open the terms or privacy documents over the whole screen,
 * and Next advances only when the checkbox is ticked. onCreateView inflates the layout and keeps
 * the checkbox. onStart attaches listeners to the back, terms, privacy and next buttons.
 * onNextClicked either shows an alert or asks the host for the next page. showDocument pushes a
 * PolicyDocFragment onto the activity's back stack, so the system Back key removes it and returns
 * to this page.
 */
package onboarding;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import app.startup.PolicyDocFragment;

import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

public class TermsFragment extends OnboardingPageFragment {
    private View rootView;
    private android.widget.CheckBox termsCheckBox;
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
        rootView = inflater.inflate(R.layout.screen_onboard_terms, container, false);
        // Kept in a field because onNextClicked reads its checked state each time Next is pressed.
        termsCheckBox = rootView.findViewById(R.id.termsCheckBox);
        trackScreen("IntroTermsFragment");
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        android.widget.ImageButton backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new OnboardNextListener(this));
        android.widget.Button termsButton = rootView.findViewById(R.id.termsButton);
        termsButton.setOnClickListener(new TermsClickListener(this));
        android.widget.Button privacyButton = rootView.findViewById(R.id.privacyButton);
        privacyButton.setOnClickListener(new PrivacyClickListener(this));
        android.widget.Button nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new OnboardActionListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    final void onNextClicked() {
        if (!termsCheckBox.isChecked()) {
            showAlert(null, "To use mySymptoms, you must read and agree to the Terms & Conditions and Privacy Policy.");
        } else {
            host.nextPage();
        }
    }

    /**
     * The activity, this fragment and docName are set on PolicyDocFragment's fields before the
     * transaction commits.
     */
    final void showDocument(String docName) {
        PolicyDocFragment docFragment = new PolicyDocFragment();
        docFragment.activity = getActivity();
        docFragment.childManager = this;
        docFragment.docName = docName;
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Added over android.R.id.content, the activity's root content view, so it covers the
        // whole onboarding pager instead of replacing a page.
        fragmentTransaction.add(android.R.id.content, docFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void showAlert(String title, String message) {
        // The builder uses the context held by the application instance, not this fragment's
        // activity.
        AlertDialog.Builder dlgBldr = new AlertDialog.Builder(MySymptomsApplication.getInstance().appContext);
        dlgBldr.setTitle(title);
        // A null title, as passed from onNextClicked, shows no title. setCancelable(false) keeps
        // Back or a tap outside from closing the alert, so only OK closes it.
        dlgBldr
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new CancelDialogListener(this));
        dlgBldr.create().show();
    }
}
