/*
 * Background half of account setup, started from AllSetFragment.loginAndFinish through AsyncTask
 * after the server accepted the registration. It opens the user's local database with the stored
 * credentials, registers the user, updates the database key, merges the onboarding conditions and
 * inbound lists into the user attributes and saves them. It then sets the default login user and
 * the session, clears the cached token and starts sync. On success it posts AllSetDoneRunnable to
 * the UI thread; any exception is reported and shown through the fragment's showError.
 */
package onboarding;

import androidx.fragment.app.FragmentActivity;

import com.teldanex.mysymptoms.MySymptomsApplication;

import app.account.SessionManager;
import app.EncryptedDbAdapter;
import app.cloud.client.UserTokenCache;
import app.model.UserSettings;
import users.User;
import analysis.UserRepository;
import report.UserManager;
import report.UserStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background runnable that creates the account in local DB
 */
class RegisterAccountRunnable implements Runnable {
    final AllSetFragment outer;
    final UserStore client;
    /**
     * Built in loginAndFinish from the same username, password and email that are also passed
     * separately below.
     */
    final User credentials;
    final String username;
    final String password;
    final String email;
    /**
     * Needed both for the UserManager and to post the done step back to the UI thread.
     */
    final FragmentActivity activity;

    RegisterAccountRunnable(AllSetFragment outer, UserStore client, User credentials, String username,
                            String password, String email, FragmentActivity activity) {
        this.outer = outer;
        this.client = client;
        this.credentials = credentials;
        this.username = username;
        this.password = password;
        this.email = email;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Open the user's database
            final EncryptedDbAdapter dbAdapter = client.openDatabase(credentials.username, credentials.password);

            final UserRepository repo = new UserRepository(dbAdapter.getDatabase(), null);
            repo.registerNewUser(username, password, email);

            // The settings returned by the key update are the ones edited and saved below, so
            // changes are made on top of them.
            UserSettings updatedSettings = client.updateDatabaseKey(dbAdapter, credentials.username, credentials.password);
            updatedSettings.dataOptedIn = true;

            // Update the symptom and trigger conditions in user settings
            JSONObject obj = new JSONObject(updatedSettings.userAttribs);
            // accumulate adds the key when it is absent; if userAttribs already has a conditions
            // entry, the old value and the new array are combined into an array rather than
            // replaced.
            obj.accumulate("conditions", new JSONArray(outer.host.getConditions()));
            obj.accumulate("inbound", new JSONArray(outer.host.getInbound()));

            // A null or non-JSON userAttribs makes the JSONObject constructor throw, which lands
            // in the catch below.
            updatedSettings.userAttribs = obj.toString();

            // Save updated settings back to DB
            repo.saveUserInTransaction(updatedSettings, true);

            // Also set the default login user in the user manager
            UserManager userManager = new UserManager(activity);
            userManager.setDefaultLoginUser(updatedSettings.username, Boolean.FALSE);

            // Update the session
            SessionManager.getInstance().setAccountId(username);
            SessionManager.getInstance().setAccountPassword(password);

            // Clear the cached token
            UserTokenCache.getUserInstance().token = null;

            MySymptomsApplication.getInstance().startSync();

            // Now back to the UI thread
            activity.runOnUiThread(new AllSetDoneRunnable(this));

        }
        catch (Exception e) {
            e.printStackTrace();
            // Exceptions from any step above land here, including after part of the local setup
            // has already been done.
            MySymptomsApplication.getInstance().reportError("RE-1 exception: " + e.toString());

            // Show error back in UI
            outer.showError("Sorry - there was a problem registering your account.\n\n" +
                    "Please contact support@company.example for assistance and quote RE-1 along with your username.");
        }
    }
}
