/*
 * Click handler that empties the dialog's shared username field, leaving the field's suggestion
 * adapter untouched.
 */
package app.passwordreset;

import android.view.View;

class ClearUsernameListener implements View.OnClickListener {

    final PasswordResetDialogFragment fragment;

    ClearUsernameListener(PasswordResetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.usernameInput.setText("");
    }
}
