/*
 * Drives the sign-in screen: it builds the username and password form, then either reuses a cached
 * account whose stored password matches or authenticates against the sync server. The server path
 * runs loginLocally; AuthTokenTask calls back onAuthResult; fetchAccount requests the account
 * record with CloudRequestTask; and onResponse passes the JSON to handleLoginResponse.
 * handleLoginResponse picks a preference store, saves or updates the user, and starts
 * LoginRunnable. The cached path opens the encrypted database asynchronously and finishes in
 * completeLogin. The username, password and keepLoggedIn fields must be set before login() runs.
 */
package app.startup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.cloud.client.ApiRequest;
import app.cloud.client.ApiResponseListener;
import app.cloud.client.AuthCallback;
import app.cloud.client.AuthTokenTask;
import app.cloud.client.CloudApiException;
import app.cloud.client.CloudRequestTask;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import app.passwordreset.PasswordResetDialogFragment;
import app.ui.dialogs.BaseFragment;
import app.ui.dialogs.DialogUtils;
import report.EncryptedUserStore;
import report.PrefsUserStore;
import users.User;
import report.UserManager;
import report.UserStore;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.Consumer;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements ApiResponseListener, AuthCallback {
    View rootView;
    public FragmentActivity activity;
    AutoCompleteTextView usernameField;
    private EditText urlEditText;
    /**
     * The credentials used by login, loginLocally and handleLoginResponse are read from these
     * fields, not from the form widgets.
     */
    String username;
    String password;
    /**
     * Created in onCreateView only when keepLoggedIn is false, so handleLoginResponse creates it
     * lazily when it is still null.
     */
    UserManager accountStore;
    /**
     * When true, login skips the cached-password check and goes straight to the server, and
     * onCreateView offers no username suggestions.
     */
    boolean keepLoggedIn;

    private void changePassword(String username, String oldPassword, String newPassword) {
        MySymptomsApplication.getInstance().getPreferenceStore().openDatabase(username, oldPassword);
        // Double quotes in the key are escaped so the password can't break out of the PRAGMA value.
        String sql = "PRAGMA rekey = \"" + newPassword.replace("\"", "\"\"") + "\";";
        EncryptedDbAdapter.beginTx(EncryptedDbAdapter.getInstance().getDatabase());
        try {
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached; an exception from the rekey or setPassword leaves the transaction unmarked,
            // so it is rolled back.
            EncryptedDbAdapter.getInstance().getDatabase().rawExecSQL(sql);
            // The adapter's stored password changes only after the rekey statement succeeds, so
            // the two stay in step.
            EncryptedDbAdapter.getInstance().setPassword(newPassword);
            EncryptedDbAdapter.getInstance().getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            EncryptedDbAdapter.getInstance().getDatabase().endTransaction();
        }
    }

    /**
     * A null response is ignored with no message. The server_response.email value picks the store:
     * null, or the text "null" in any letter case, selects PrefsUserStore, and anything else
     * selects EncryptedUserStore. Either store is opened under the DEFAULT name and installed as
     * the application's preference store before the user is looked up.
     */
    private void handleLoginResponse(JSONObject response) {
        if (response != null) {
            try {
                String email = response.getJSONObject("server_response").getString("email");
                if (email == null || email.equalsIgnoreCase("null")) {
                    PrefsUserStore prefsUserStore = new PrefsUserStore();
                    prefsUserStore.openPreferences(getContext(), "DEFAULT");
                    MySymptomsApplication.getInstance().setPreferenceStore(prefsUserStore);
                } else {
                    EncryptedUserStore encryptedUserStore = new EncryptedUserStore();
                    encryptedUserStore.openPreferences(getContext(), "DEFAULT");
                    MySymptomsApplication.getInstance().setPreferenceStore(encryptedUserStore);
                }
                UserStore preferenceStore = MySymptomsApplication.getInstance().getPreferenceStore();
                if (this.accountStore == null) {
                    this.accountStore = new UserManager(this.activity);
                }
                // A user not yet cached is created with the server's email, added to the store,
                // and the setting-up view is shown. A cached user instead has the database
                // re-keyed from the old password to the one the server just accepted, and is then
                // saved with that password.
                User cachedUser = this.accountStore.findCachedUser(this.username);
                if (cachedUser == null) {
                    cachedUser = new User(this.username, this.password, 0, email);
                    preferenceStore.addUser(cachedUser);
                    showSettingUpView();
                } else {
                    String storedEmail = cachedUser.email;
                    String oldPassword = cachedUser.password;
                    // When no password was stored for the cached user, the stored email is used as
                    // the old database key.
                    if (oldPassword == null) {
                        oldPassword = storedEmail;
                    }
                    changePassword(this.username, oldPassword, this.password);
                    cachedUser.password = this.password;
                    preferenceStore.updateUser(cachedUser);
                }
                FragmentActivity currentActivity = getActivity();
                // LoginRunnable runs on AsyncTask's default executor, off the UI thread, with the
                // store, user and activity captured here.
                AsyncTask.execute(new LoginRunnable(this, preferenceStore, cachedUser, currentActivity));
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                DialogUtils.reportError(getActivity(), "Login failure", "Sorry - there's a problem with your account.\n\nPlease contact support@helpdesk.example for assistance and quote LF-1B along with your username.", response.toString());
                MySymptomsApplication.getInstance().reportError("LF-1B exception: " + e.toString());
            } catch (Exception e) {
                // Any other failure shows LF-1B with the raw response text.
                e.printStackTrace();
                DialogUtils.reportError(getActivity(), "Login failure", "Sorry - there's a problem with your account.\n\nPlease contact support@helpdesk.example for assistance and quote LF-1B along with your username.", response.toString());
                MySymptomsApplication.getInstance().reportError("LF-1B exception: " + e.toString());
            }
        }
    }

    /**
     * Clears any session first, then chooses a path. If keepLoggedIn is set, it goes straight to
     * the server. Otherwise, a cached user whose stored password equals the typed one is signed in
     * offline. Every other case, including no cached user or a null stored password, also falls
     * back to the server.
     */
    final void login() throws IOException, GeneralSecurityException {
        SessionManager.getInstance().clearSession();
        // The checkboxes are captured by the database callback, so completeLogin reads their state
        // when the database finishes opening, not when the button was pressed.
        final CheckBox checkBox = (CheckBox) this.rootView.findViewById(R.id.keepCheckBox);
        final CheckBox checkBox2 = (CheckBox) this.rootView.findViewById(R.id.usernameCheckBox);
        if (this.keepLoggedIn) {
            loginLocally();
            return;
        }
        User cachedUser = this.accountStore.findCachedUser(this.username);
        if (cachedUser != null && cachedUser.password != null && cachedUser.password.equals(this.password)) {
            MySymptomsApplication.getInstance().getUserPreferences(cachedUser);
            final UserStore preferenceStore = MySymptomsApplication.getInstance().getPreferenceStore();
            // If no preference store is installed after getUserPreferences, login returns with no
            // message and no overlay.
            if (preferenceStore == null) {
                return;
            }
            final MySymptomsActivity mySymptomsActivity = (MySymptomsActivity) getActivity();
            // This overlay is hidden at the start of completeLogin, once the database-opened
            // callback fires.
            mySymptomsActivity.scheduleOverlay();
            final EncryptedDbAdapter encryptedDbAdapter = EncryptedDbAdapter.getInstance();
            final User user = cachedUser;
            encryptedDbAdapter.openOrCreateAsync(this.activity, cachedUser.username, cachedUser.password, new EncryptedDbAdapter.databaseOpenedCallback() {
                @Override // app.EncryptedDbAdapter.databaseOpenedCallback
                public void databaseOpened() {
                    LoginFragment.this.completeLogin(mySymptomsActivity, encryptedDbAdapter, preferenceStore, user, checkBox, checkBox2);
                }
            });
            return;
        }
        loginLocally();
    }

    /**
     * Runs from the database-opened callback. It reports LF-3 unless the database is open. It then
     * updates the store's database key, fills the session from the cached user, saves both
     * checkbox choices, records the default login user, signals the session as ready and leaves
     * the login screen. Any exception is reported as LF-2, both to the application and in a
     * dialog.
     */
    private void completeLogin(MySymptomsActivity mySymptomsActivity, EncryptedDbAdapter encryptedDbAdapter, UserStore userStore, User user, CheckBox checkBox, CheckBox checkBox2) {
        try {
            mySymptomsActivity.hideLoadingOverlay();
            if (encryptedDbAdapter.getDatabase() == null || !encryptedDbAdapter.getDatabase().isOpen()) {
                DialogUtils.reportError(this.activity, "Error opening app", "App couldn't open your diary database.\n\nPlease try restarting the app or power cycling your device (turn off and back on again).\n\nIf the problem persists, please contact support below.", "App couldn't open diary database.\n\nError code: LF-3");
                return;
            }
            userStore.updateDatabaseKey(encryptedDbAdapter, this.username, this.password);
            SessionManager.getInstance().setAccountId(user.username);
            SessionManager.getInstance().setAccountPassword(user.password);
            // keepLoggedIn is stored as an int: 1 when the keep-logged-in box is ticked, 0
            // otherwise.
            user.keepLoggedIn = !checkBox.isChecked() ? 0 : 1;
            user.setRememberUsername(checkBox2.isChecked());
            userStore.updateUser(user);
            this.accountStore.setDefaultLoginUser(user.username, user.defaultLogin);
            SessionManager.getInstance().notifyReady();
            returnToMain();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            MySymptomsApplication.getInstance().reportError("LF-2 exception: " + e.toString());
            DialogUtils.reportError(this.activity, "Login issue", "Sorry - there's a problem with your account.\n\nPlease contact support@helpdesk.example for assistance and quote LF-2 along with your username.", "Login LF-2 exception: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            MySymptomsApplication.getInstance().reportError("LF-2 exception: " + e.toString());
            DialogUtils.reportError(this.activity, "Login issue", "Sorry - there's a problem with your account.\n\nPlease contact support@helpdesk.example for assistance and quote LF-2 along with your username.", "Login LF-2 exception: " + e.toString());
        }
    }

    /**
     * A TermsException maps to a wrong-credentials message, and a CloudApiException shows its own
     * message. Any other exception is shown as a connection failure with its message appended.
     */
    private void showLoginError(Exception exc) {
        if (exc instanceof TermsException) {
            showMessage("Incorrect username or password");
            return;
        }
        if (!(exc instanceof CloudApiException)) {
            showMessage("Sorry - unable to connect to cloud: " + exc.getMessage());
            return;
        }
        try {
            showMessage(exc.getMessage());
        } catch (Exception e) {
            showMessage("Sorry - unable to connect to service: " + e.getMessage());
        }
    }

    /**
     * The Optional carries an exception from AuthTokenTask, and empty means no error. The progress
     * bar is hidden either way. Only when no error is present is the account record requested, and
     * its reply arrives in onResponse.
     */
    private void fetchAccount(Optional optional) {
        ((ProgressBar) this.rootView.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
        if (optional.isPresent()) {
            optional.ifPresent((Consumer<Exception>) e -> showLoginError(e));
            return;
        }
        // For the username blackcat5, the request path is /private/account/blackcat5.
        String path = "/private/account/" + this.username;
        new CloudRequestTask(getActivity(), this).execute(new ApiRequest(RequestType.SYNCCLOUD_GET, MySymptomsApplication.syncUrl, path, HttpMethod.GET, null, true));
    }

    /**
     * Stores the typed credentials in the session, clears cloudLoginComplete and shows the
     * progress bar. It then starts AuthTokenTask against syncUrl, and the result comes back
     * through onAuthResult.
     */
    private void loginLocally() {
        SessionManager.getInstance().setAccountId(this.username);
        SessionManager.getInstance().setAccountPassword(this.password);
        MySymptomsApplication.cloudLoginComplete = false;
        ((ProgressBar) this.rootView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
        // The credentials are read back from SessionManager, so the two setters above must run
        // first.
        new AuthTokenTask(this.activity, MySymptomsApplication.syncUrl, SessionManager.getInstance().getAccountId(), SessionManager.getInstance().getAccountPassword(), this).execute(new Void[0]);
    }

    /**
     * The dialog is posted to the UI thread, so this can be called from any thread.
     */
    final void showMessage(String message) {
        getActivity().runOnUiThread(new ShowMessageRunnable(this, message));
    }

    final void showInfoDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        new PasswordResetDialogFragment().show(fragmentManager, "");
    }

    private void showSettingUpView() {
        View settingUpView = this.rootView.findViewById(R.id.settingUpView);
        settingUpView.setVisibility(View.VISIBLE);
        settingUpView.setAlpha(0.0f);
        // Fades the view from transparent to opaque over 200 ms; the null listener drops any
        // listener left on the view's animator from an earlier animation.
        settingUpView.animate().alpha(1.0f).setDuration(200L).setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isOptedIn is set by the intro screens' click listeners; when it is true, coming back to
        // this screen resets the activity's overlay fragments.
        if (MySymptomsApplication.isOptedIn) {
            ((MySymptomsActivity) getActivity()).resetOverlayFragments();
        }
    }

    public void returnToMain() {
        ((MySymptomsActivity) getActivity()).finishLogin();
    }

    public void setKeepLoggedIn(boolean keepLoggedIn) {
        this.keepLoggedIn = keepLoggedIn;
    }

    @Override // app.cloud.client.AuthCallback
    public void onAuthResult(Optional optional) {
        try {
            fetchAccount(optional);
        } catch (Exception unused) {
            // Any exception while handling the auth result, including one from starting the
            // account request, becomes the LF-736 message.
            showMessage("Error logging in. n\nPlease contact support@helpdesk.example for assistance and quote LF-736 along with your username.");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The action bar is hidden while this screen exists and shown again in onDestroy.
        setHasOptionsMenu(false);
        ((MySymptomsActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            View inflate = layoutInflater.inflate(R.layout.screen_login_light, viewGroup, false);
            this.rootView = inflate;
            inflate.findViewById(R.id.settingUpView).setVisibility(View.INVISIBLE);
            // These stay null when keepLoggedIn is set, so the dropdown is empty and the
            // remember-username box starts unticked.
            ArrayList users = null;
            String defaultUser = null;
            if (!this.keepLoggedIn) {
                UserManager userManager = new UserManager(this.activity);
                this.accountStore = userManager;
                users = userManager.getActiveUsers();
                defaultUser = this.accountStore.getDefaultLoginUser();
            }
            CheckBox checkBox = (CheckBox) this.rootView.findViewById(R.id.usernameCheckBox);
            // The remember-username box starts ticked only when a default login user is stored.
            checkBox.setChecked(defaultUser != null);
            EditText editText = (EditText) this.rootView.findViewById(R.id.urlEditText);
            this.urlEditText = editText;
            editText.setVisibility(View.GONE);
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) this.rootView.findViewById(R.id.usernameAutocomplete);
            this.usernameField = autoCompleteTextView;
            // A threshold of 1 shows username suggestions after the first typed character.
            autoCompleteTextView.setThreshold(1);
            String[] usernames = new String[0];
            // Copies each active user's username into the dropdown's array, in the order the list
            // is iterated.
            if (!this.keepLoggedIn && users != null) {
                usernames = new String[users.size()];
                Iterator it = users.iterator();
                int i = 0;
                while (it.hasNext()) {
                    usernames[i] = ((User) it.next()).username;
                    i++;
                }
            }
            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, usernames);
            this.usernameField.setAdapter(arrayAdapter);
            CheckBox checkBox2 = (CheckBox) this.rootView.findViewById(R.id.keepCheckBox);
            final EditText passwordText = (EditText) this.rootView.findViewById(R.id.passwordText);
            this.usernameField.setOnItemClickListener(new UsernameItemClickListener(this, checkBox, checkBox2, defaultUser, passwordText));
            this.usernameField.setOnTouchListener(new UsernameTouchListener(this));
            ((Button) this.rootView.findViewById(R.id.loginButton)).setOnClickListener(new LoginButtonListener(this));
            ((Button) this.rootView.findViewById(R.id.registerButton)).setOnClickListener(new RegisterButtonListener(this));
            ((Button) this.rootView.findViewById(R.id.forgotPasswordButton)).setOnClickListener(new ForgotPasswordListener(this));
            ((Button) this.rootView.findViewById(R.id.usernameClearButton)).setOnClickListener(new ClearUsernameListener(this));
        } catch (Exception e) {
            // Any failure while building the form is printed and swallowed, and whatever rootView
            // holds at that point is returned.
            e.printStackTrace();
        }
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        ((MySymptomsActivity) getActivity()).getSupportActionBar().show();
        super.onDestroy();
    }

    @Override // app.cloud.client.ApiResponseListener
    public void onResponse(JSONObject response) {
        // Receives the account record requested in fetchAccount.
        handleLoginResponse(response);
    }
}
