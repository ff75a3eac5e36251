/*
 * Touch handler that opens the username suggestions dropdown on every touch of the field.
 */
package app.passwordreset;

import android.view.MotionEvent;
import android.view.View;

class ShowDropDownTouchListener implements View.OnTouchListener {

    final PasswordResetDialogFragment fragment;

    ShowDropDownTouchListener(PasswordResetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        fragment.usernameInput.showDropDown();
        // Returning false leaves the event unconsumed, so the field still handles the touch
        // itself.
        return false;
    }
}
