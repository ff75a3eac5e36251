/*
 * Dialog that lets the signed-in user enter an email address and saves it in both the preference
 * store and the session cache. onCreateView wires the done button to DoneButtonClickListener,
 * which calls submitEmail. submitEmail validates the trimmed text, then reads, changes and writes
 * back the stored user record before it updates the session copy and dismisses. Checked store
 * exceptions propagate to the caller, and the dialog is dismissed whenever the fragment pauses.
 */
package app.symptoms;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.account.SessionManager;
import users.User;
import app.model.UserSettings;

import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.io.IOException;
import java.security.GeneralSecurityException;

import report.UserStore;

public class PasswordRecoveryFragment extends DialogFragment {

    EditText emailField;

    private boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email))
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Invalid input returns early, shows an error on the field and saves nothing. A current
     * session user is required, because its username is the key for the store lookup.
     */
    final void submitEmail() throws IOException, GeneralSecurityException {
        final String email = emailField.getText().toString().trim();

        if (!validateEmail())
            return;

        UserSettings currentUser = SessionManager.getInstance().getCurrentUser();

        UserStore store = MySymptomsApplication.getInstance().getPreferenceStore();
        // The DEFAULT preference set is opened before any read or write.
        store.openPreferences(getContext(), "DEFAULT");

        User userDetails = store.getUser(currentUser.username);
        userDetails.email = email;
        store.updateUser(userDetails);

        // Update user details in session manager cache
        currentUser.email = email;
        // The session copy is written after the store update, so it matches what was saved.
        SessionManager.getInstance().setCurrentUser(currentUser);

        dismiss();
    }

    private boolean validateEmail() {
        boolean result;
        boolean isEmailValid = isValidEmail(emailField.getText().toString().trim());

        if (isEmailValid) {
            result = true;
        } else {
            if (!isEmailValid) {
                emailField.setError("Please enter a valid email address");
            }
            result = false;
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set the dialog dimensions
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full screen width, with the height fitted to the content.
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_email, container, false);

        // Get the EditText and Button views from the layout
        getDialog().setTitle("Password Recovery");
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        emailField = view.findViewById(R.id.emailEditText);
        Button submitButton = view.findViewById(R.id.doneButton);

        submitButton.setOnClickListener(new DoneButtonClickListener(this));

        return view;
    }


    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
    }

    @Override
    public void onPause() {
        dismiss();
        super.onPause();
    }
}
