package app.passwordreset;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * The view passed in is the root view; its window token is used to hide the keyboard, whichever
 * button was clicked.
 */
class EmailSubmitListener implements View.OnClickListener {

    final PasswordResetDialogFragment fragment;
    final View view;

    EmailSubmitListener(PasswordResetDialogFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * Called when the user submits the email address entered into the email input field.
     * Hides the keyboard and passes the email address on to submitEmail.
     * @param view the clicked view
     */
    @Override
    public void onClick(View view) {

        try {

            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.view.getWindowToken(), 0);

            fragment.submitEmail();
        } catch (Exception e) {

            // Any failure, including one thrown by submitEmail, is logged and reported to the user.
            e.printStackTrace();
            android.util.Log.e("Caught exception", "Yuk");
            Toast.makeText(view.getContext(), "Unable to submit email address. Please try again.", Toast.LENGTH_LONG).show();

        }

    }
}
