package app.startup;

import android.view.View;
import android.widget.EditText;

import com.teldanex.mysymptoms.R;

/**
 * Login button: takes the typed username and password and logs in.
 */
class LoginButtonListener implements View.OnClickListener {
    final LoginFragment fragment;

    LoginButtonListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.username = fragment.usernameField.getText().toString().trim();
        fragment.password = ((EditText) fragment.rootView.findViewById(R.id.passwordText)).getText().toString();
        try {
            fragment.login();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
