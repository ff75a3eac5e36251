package app.symptoms;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

class DoneButtonClickListener implements View.OnClickListener {

    final PasswordRecoveryFragment emailDialog;

    DoneButtonClickListener(PasswordRecoveryFragment dialog) {
        emailDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Checked store errors from submitEmail and any other failure are logged here, and the
        // user is shown a short message when the activity is still attached.
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) emailDialog.getActivity().
                            getSystemService(Activity.
                                    INPUT_METHOD_SERVICE);

            // The keyboard is hidden before submitting, so it goes away even when validation
            // fails.
            inputMethodManager.hideSoftInputFromWindow(
                    emailDialog.emailField.getWindowToken(), 2);
            emailDialog.submitEmail();
        } catch(Exception e) {
            e.printStackTrace();
            Log.e("Caught exception", "Yuk");
            Activity activity = emailDialog.getActivity();
            if (activity != null) {
                Toast.makeText(activity, "Could not save email", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
