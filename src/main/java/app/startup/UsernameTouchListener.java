package app.startup;

import android.view.MotionEvent;
import android.view.View;

class UsernameTouchListener implements View.OnTouchListener {
    final LoginFragment fragment;

    UsernameTouchListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Shows the remembered usernames on touch; false leaves the touch to the field itself.
        fragment.usernameField.showDropDown();
        return false;
    }
}
