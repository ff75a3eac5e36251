package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.util.regex.Pattern;

/**
 * Onboarding step for the password: checks it and its confirmation as they are typed, and moves
 * on only when both are valid. The rule is the app's password rule (PasswordChangeFragment).
 */
public class PasswordFragment extends OnboardingPageFragment {

    private View rootView;
    private Pattern passwordPattern;
    private EditText passwordField;
    private EditText confirmPasswordField;
    EditText confirmField;
    View nextField;
    TextView passwordStatus;
    TextView confirmStatus;

    final String validatePassword(String password) {
        if (passwordPattern.matcher(password).matches()) {
            return null;
        }
        return "Passwords must be at least 6 characters long and include at least one of the following: lowercase, uppercase, number";
    }

    final String validateConfirmPassword(String confirm) {
        if (confirm.equals(passwordField.getText().toString())) {
            return null;
        }
        return "Passwords don't match - please try again";
    }

    final void submitPassword() {
        String password = passwordField.getText().toString();
        String error = validatePassword(password);
        if (error == null) {
            error = validateConfirmPassword(confirmPasswordField.getText().toString());
        }
        if (error != null) {
            showError(error);
            return;
        }
        host.setPassword(password);
        host.nextPage();
    }

    private void showError(String message) {
        MySymptomsActivity activity = (MySymptomsActivity) getActivity();
        getActivity().runOnUiThread(new ErrorDialogHolder(this, activity, message));
    }

    @Override
    public void onStart() {
        super.onStart();
        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new PasswordBackListener(this));
        Button nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new PasswordNextListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        passwordPattern = Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{6,20})");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_onboard_password, container, false);
        trackScreen("PasswordFragment");
        passwordField = (EditText) rootView.findViewById(R.id.passwordEditText);
        confirmField = (EditText) rootView.findViewById(R.id.confirmEditText);
        // the watchers move the focus on: the password's to where it is typed, the confirmation's
        // to the Next button
        confirmPasswordField = confirmField;
        confirmField = passwordField;
        nextField = rootView.findViewById(R.id.nextButton);
        passwordStatus = (TextView) rootView.findViewById(R.id.tvStatus);
        confirmStatus = (TextView) rootView.findViewById(R.id.tvConfirmStatus);
        passwordStatus.setText("");
        confirmStatus.setText("");
        passwordField.addTextChangedListener(new PasswordTextWatcher(this));
        confirmPasswordField.addTextChangedListener(new ConfirmPasswordWatcher(this));
        return rootView;
    }
}
