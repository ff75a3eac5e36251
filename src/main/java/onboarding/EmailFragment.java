/*
 * Collects the user's email address during onboarding. onCreateView attaches EmailTextWatcher for
 * live feedback in statusView, and onStart wires the back and next listeners. When Next is
 * pressed, onNextClicked validates the trimmed text again. Valid text is stored on the host and
 * the pager advances. Invalid text raises an alert dialog through ShowErrorRunnable and the page
 * stays put.
 */
package onboarding;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

public class EmailFragment extends OnboardingPageFragment {
    private View rootView;
    /**
     * Package-visible so EmailTextWatcher can write the live validation message here.
     */
    TextView statusView;
    private EditText emailField;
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
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_onboard_email, container, false);
        trackScreen("EmailFragment");
        emailField = rootView.findViewById(R.id.emailEditText);
        statusView = rootView.findViewById(R.id.tvStatus);
        // Starts empty so that no status shows until the first edit.
        statusView.setText("");
        emailField.addTextChangedListener(new EmailTextWatcher(this));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        android.widget.ImageButton backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new EmailBackListener(this));
        android.widget.Button nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new EmailNextListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns null when the trimmed text matches Android's Patterns.EMAIL_ADDRESS, and otherwise
     * returns a message for the user; callers treat null as success. Text with no @ sign, or with
     * no dot after it, fails the pattern.
     */
    final String validateEmail(String email) {
        email = email.trim();
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return null; // Valid email
        } else {
            return "Please enter a valid email address."; // Invalid email format
        }
    }

    final void onNextClicked() {
        String email = emailField.getText().toString().trim();
        String error = validateEmail(email);

        // On failure the host is not touched and the pager does not move.
        if (error != null) {
            showError(error);
            return;
        } else {
            // The host lowercases and trims again, so the stored value is the trimmed field text
            // in lower case.
            host.setEmail(emailField.getText().toString().trim());
            host.nextPage();
        }
    }

    private void showError(String message) {
        MySymptomsActivity activity = (MySymptomsActivity)getActivity();
        // runOnUiThread runs the Runnable at once when called on the main thread and otherwise
        // posts it there, so the dialog is always built on the main thread.
        Runnable r = new ShowErrorRunnable(this, activity, message);
        getActivity().runOnUiThread(r);
    }
}
