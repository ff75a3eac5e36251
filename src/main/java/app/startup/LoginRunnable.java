package app.startup;

import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import analysis.UserRepository;
import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.ui.dialogs.DialogUtils;
import report.UserStore;
import users.User;

import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

/**
 * Finishes a login the cloud accepted, off the UI thread: opens the user's database with the
 * password (a new device gets a new database and user record), stores the login choices and the
 * default login user, then returns to the main screen.
 */
class LoginRunnable implements Runnable {
    final LoginFragment fragment;
    final UserStore store;
    final User user;
    final FragmentActivity activity;

    LoginRunnable(LoginFragment fragment, UserStore store, User user, FragmentActivity activity) {
        this.fragment = fragment;
        this.store = store;
        this.user = user;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            EncryptedDbAdapter database = store.openDatabase(user.username, user.password);
            UserRepository repo = new UserRepository(database.getDatabase(), null);
            boolean newInstall = repo.findByUsername(user.username) == null;
            if (newInstall) {
                repo.registerNewUser(user.username, user.password, user.email);
            }
            store.updateDatabaseKey(database, user.username, user.password);
            SessionManager.getInstance().setAccountId(user.username);
            SessionManager.getInstance().setAccountPassword(user.password);
            user.keepLoggedIn = ((CheckBox) fragment.rootView.findViewById(R.id.keepCheckBox)).isChecked() ? 1 : 0;
            user.setRememberUsername(((CheckBox) fragment.rootView.findViewById(R.id.usernameCheckBox)).isChecked());
            store.updateUser(user);
            fragment.accountStore.setDefaultLoginUser(user.username, user.defaultLogin);
            SessionManager.getInstance().notifyReady();
            activity.runOnUiThread(fragment::returnToMain);
            // the new install's user starts with sync off until the account's config comes from
            // the cloud: a full sync brings it and the diary, as after a registration
            if (newInstall) {
                activity.runOnUiThread(MySymptomsApplication.getInstance()::startSync);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MySymptomsApplication.getInstance().reportError("LF-4 exception: " + e.toString());
            DialogUtils.reportError(activity, "Login issue", "Sorry - there's a problem with your account.\n\nPlease contact support@helpdesk.example for assistance and quote LF-4 along with your username.", "Login LF-4 exception: " + e.toString());
        }
    }
}
