/*
 * Click handler for the username step: it hides the soft keyboard using the dialog root's window
 * token, then runs the fragment's username submission.
 */
package app.passwordreset;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

class UsernameSubmitListener implements View.OnClickListener {

    final PasswordResetDialogFragment fragment;
    final View view;

    UsernameSubmitListener(PasswordResetDialogFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        try {
            InputMethodManager imm =
                    (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // this.view is the dialog root stored at construction, not the clicked button passed
            // to onClick.
            imm.hideSoftInputFromWindow(this.view.getWindowToken(), 0);
            fragment.submitUsername();
        } catch (Exception e) {
            // Lookup and submission failures are logged and reported to the user here.
            e.printStackTrace();
            Log.e("Caught exception", "Yuk");
            // Any exception, including one from a missing activity or system service, ends here;
            // the toast uses the clicked view's context, not the activity's.
            Toast.makeText(view.getContext(), "Unable to submit username. Please try again.", Toast.LENGTH_LONG).show();
        }
    }
}
