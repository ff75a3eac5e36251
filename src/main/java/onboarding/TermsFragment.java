package onboarding;

import android.view.View;

import androidx.appcompat.app.k_2;
import androidx.fragment.app.k2_2;

import app.startup.PolicyDocFragment;

import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

/**
 * Onboarding page that lets the user advance only after ticking the terms checkbox, and opens
 * policy documents over the whole screen.
 */
public class TermsFragment extends OnboardingPageFragment {
    private View rootView;
    private android.widget.CheckBox termsCheckBox;
    @Override
    public void f1(android.os.Bundle savedInstanceState) {
        super.f1(savedInstanceState);
        q2(true);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_onboard_terms, container, false);
        // Kept as a field because onNextClicked reads its checked state when Next is tapped.
        termsCheckBox = rootView.findViewById(R.id.termsCheckBox);
        trackScreen("IntroTermsFragment");
        return rootView;
    }

    @Override
    public void C1() {
        super.C1();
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
    public void A1() {
        super.A1();
    }

    final void onNextClicked() {
        // Unchecked: shows a non-cancelable alert and stays on this page. The host advances only
        // when the box is checked.
        if (!termsCheckBox.isChecked()) {
            showAlert(null, "To use mySymptoms, you must read and agree to the Terms & Conditions and Privacy Policy.");
        } else {
            host.nextPage();
        }
    }

    /**
     * Puts the named document in android.R.id.content, the activity's whole content area, so it
     * covers the pager rather than replacing a page.
     */
    final void showDocument(String docName) {
        PolicyDocFragment docFragment = new PolicyDocFragment();
        docFragment.activity = d0();
        docFragment.childManager = this;
        docFragment.docName = docName;
        k2_2 fragmentTransaction = d0().U().o();
        fragmentTransaction.b(android.R.id.content, docFragment);
        fragmentTransaction.g(null);
        fragmentTransaction.i();
    }

    /**
     * The alert is built on the application's context, not on this fragment's activity.
     */
    private void showAlert(String title, String message) {
        k_2 dlgBldr = new k_2(MySymptomsApplication.getInstance().appContext);
        dlgBldr.k(title);
        dlgBldr
                .g(message)
                .d(false)
                .i("OK", new CancelDialogListener(this));
        dlgBldr.a().show();
    }
}
