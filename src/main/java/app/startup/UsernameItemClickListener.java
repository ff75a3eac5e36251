package app.startup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import users.User;

/**
 * A remembered username was picked: its choices show in the check boxes and the password is
 * asked for next.
 */
class UsernameItemClickListener implements AdapterView.OnItemClickListener {
    final LoginFragment fragment;
    final CheckBox rememberCheckBox;
    final CheckBox keepCheckBox;
    final String defaultUser;
    final EditText passwordText;

    UsernameItemClickListener(LoginFragment fragment, CheckBox rememberCheckBox, CheckBox keepCheckBox, String defaultUser, EditText passwordText) {
        this.fragment = fragment;
        this.rememberCheckBox = rememberCheckBox;
        this.keepCheckBox = keepCheckBox;
        this.defaultUser = defaultUser;
        this.passwordText = passwordText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String username = (String) parent.getItemAtPosition(position);
        User user = fragment.accountStore.findCachedUser(username);
        rememberCheckBox.setChecked(username.equalsIgnoreCase(defaultUser));
        keepCheckBox.setChecked(user != null && user.keepLoggedIn == 1);
        passwordText.requestFocus();
    }
}
