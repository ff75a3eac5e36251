/*
 * Final onboarding page, which registers the account with the sync server and then sets up the
 * local user. onResume starts registration while registrationStarted is false, and that flag
 * survives recreation through the saved state. registerAccount posts the name, the SHA-256 hex of
 * the password and the email, and the reply comes back through onResponse to
 * handleRegisterResponse. A 200 status leads to loginAndFinish, which stores an authenticated user
 * and hands database work to RegisterAccountRunnable on a background thread. Every failure path
 * here goes through showError, which clears the flag so the next resume tries again.
 */
package onboarding;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import app.cloud.client.ApiRequest;
import app.cloud.client.ApiResponseListener;
import app.cloud.client.CloudRequestTask;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import app.ui.dialogs.DialogUtils;
import users.User;
import report.PrefsUserStore;
import report.UserStore;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AllSetFragment extends OnboardingPageFragment implements ApiResponseListener {

    private View rootView;
    /**
     * These four views are package-visible so AllSetDoneRunnable can switch them to the done
     * state.
     */
    TextView titleText;
    TextView messageText;
    CircularProgressIndicator progressIndicator;
    ImageView imageView;
    private Button nextButton;
    /**
     * Set just before a request is sent and cleared by every error path, so it is true only while
     * a registration is running or has succeeded.
     */
    private boolean registrationStarted;


    /**
     * Hashes the UTF-8 bytes with SHA-256 and returns the 32-byte digest as 64 lowercase hex
     * characters.
     */
    private String sha256Hex(String value) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(value.getBytes("UTF-8"));
        byte[] hash = digest.digest();

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            // Masking with 0xff maps a negative byte into 0..255; without it, byte 0xf0 would give
            // "fffffff0" because of sign extension.
            String hex = Integer.toHexString(0xff & hash[i]);
            // toHexString drops the leading zero, so byte 0x0a gives "a" and is padded to "0a",
            // which keeps exactly two characters per byte.
            if(hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Installs a fresh preference store app-wide, then sends the register request; the reply
     * arrives asynchronously in onResponse.
     */
    private void registerAccount() {
        // Create a preference store in activity context
        UserStore customPrefStore = new PrefsUserStore();
        try {
            // A failure to open the store is only printed, and the store is still installed on the
            // next line.
            customPrefStore.openPreferences(getContext(), "DEFAULT");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Set this into the App as our preference store
        MySymptomsApplication.getInstance().setPreferenceStore(customPrefStore);

        try {
            // The server gets the hex hash, while loginAndFinish later stores the plain password
            // from the host.
            String pass = sha256Hex(host.getPassword());

            JSONObject request = new JSONObject();
            request.put("username", host.getName());
            request.put("password", pass);
            request.put("registrationConfirmationEmail", host.getEmail());

            ApiRequest req = new ApiRequest(
                    RequestType.SYNCCLOUD_REGISTER,
                    MySymptomsApplication.syncUrl,
                    "/public/register",
                    HttpMethod.POST, null, true);
            req.body = request.toString();

            // This fragment is the response listener, so the server reply comes back to
            // onResponse.
            new CloudRequestTask(getActivity(), this).execute(req);
        }
        catch (Exception e) {
            // Clearing the flag lets the next onResume send the request again.
            registrationStarted = false;
            DialogUtils.reportError(this.getActivity(), "Registration error",
                    "Sorry - there's a problem registering an account.\n\n" +
                            "Please contact support@company.example for assistance and quote AS-10", e.toString());

            // Also report the error to developer
            MySymptomsApplication.getInstance().reportError("AS-10 exception: " + e.toString());
        }
    }

    /**
     * Picks the message shown from the reply. A null reply gets the generic text, 200 goes on to
     * login, 409 maps the server's code, and any other case uses the server's message. With a
     * known status, that status is appended to the message.
     */
    private void handleRegisterResponse(JSONObject r) {
        String errMsg = "Sorry - something went wrong.\n\nPlease try again later.";
        if (r == null) {

            // Show error back in UI
            showError(errMsg);
            return;
        }

        // -1 marks a reply whose http_statusCode is missing or unreadable.
        int httpStatusCode = -1;

        // Error handling
        try {
            httpStatusCode = r.getInt("http_statusCode");
        }
        catch (JSONException e) {
            // Leave status code as -1 if can't parse
        }

        if (httpStatusCode == 200) {

            // Success!
            try {
                // Login runs only after a 200; its failure is reported as registered but not
                // logged in.
                loginAndFinish();

            }
            catch (Exception e) {

                // Registered but couldn't login
                showError("Registration succeeded, but the app failed to login.\n\nPlease try logging in.");

                e.printStackTrace();
            }
            return;
        }
        else if (httpStatusCode == 409) {

            // Username or email taken
            errMsg = "Sorry, something went wrong!\n\nPlease contact support at support@company.example quoting RE-1";
            try {

                // Deeper in JSON to extract code
                JSONObject response = r.getJSONObject("server_response");

                String code = (String) response.get("code");
                String message = (String) response.get("message");
                // A missing code or message throws before this comparison, so the RE-1 text stays;
                // any unmatched code keeps it too.
                if (code.equalsIgnoreCase("USERNAME_EXISTS")) {
                    errMsg = "Sorry, this username has already been registered - please try another.";
                }
                // Email exists
                else if (code.equalsIgnoreCase("EMAIL_EXISTS")) {
                    errMsg = "Sorry, your email address has already been registered - please use another or " +
                            "contact support at support@company.example quoting RE-2";
                }
            }
            catch (JSONException je) {
                // Keep the default message
            }

            // Regardless, show as an error
            showError(errMsg);
        }
        else {

            // Parse the error message if present
            try {
                // Message is inside server_response when there is a status code
                if (httpStatusCode != -1) {
                    // For example, a 500 reply whose server_response.message is "Server busy"
                    // shows "Server busy", a blank line, then "Status code: 500".
                    errMsg = (String) r.getJSONObject("server_response").get("message");

                }
                // Otherwise it is at the top level
                else {
                    // With no status code, the message is read from the top level of the reply.
                    errMsg = (String) r.get("message");
                }
            }
            catch (JSONException e) {
                // Keep the default message if can't parse
            }

            if (httpStatusCode != -1) {
                showError(errMsg + "\n\nStatus code: " + httpStatusCode);
            }
            else {
                showError(errMsg);
            }
        }
    }


    /**
     * Shows a registration error to the user.
     */
    final void showError(String message) {
        // Called from network callbacks and from the background RegisterAccountRunnable, so the
        // alert goes to the UI thread. With no attached activity, the flag is still cleared but
        // nothing is shown.
        final MySymptomsActivity activity = (MySymptomsActivity)getActivity();
        // A failed registration is sent again when the user comes back to this page.
        registrationStarted = false;
        if (activity == null) {
            return;
        }

        // Update UI on main thread
        activity.runOnUiThread(new AllSetErrorRunnable(this, activity, message));
    }

    /**
     * Stores the user locally as authenticated, then moves the database setup off the main thread.
     */
    private void loginAndFinish() {

        // Clears the app-wide opt-in flag; RegisterAccountRunnable later sets dataOptedIn on the
        // saved settings instead.
        MySymptomsApplication.isOptedIn = false;


        String username = host.getName();
        String password = host.getPassword();
        String email = host.getEmail();

        // The same store that registerAccount installed is read back from the application here.
        final UserStore client = MySymptomsApplication.getInstance().getPreferenceStore();

        ArrayList<User> users = client.getUsers();
        User localUser = null;
        if (users.size() > 0) {
            localUser = users.get(0);
        }

        // Now we add the username and switch to server mode
        final User user = new User();

        user.username = username;
        user.password = password;
        user.email = email;
        user.accountId = 1;

        user.setAuthenticated(true);

        // Save the user in the store
        client.addUser(user);


        // Taken on the UI thread so the background runnable can post back to it with
        // runOnUiThread.
        final FragmentActivity activity = getActivity();

        // Need an AsyncTask to do the remaining ops off the main thread
        AsyncTask.execute(
                new RegisterAccountRunnable(this, client, user, username, password, email, activity)
        );
    }


    @Override
    public void onResume() {
        super.onResume();

        // Registration starts here, and the register request is sent only once.
        if (!registrationStarted) {
            registrationStarted = true;
            registerAccount();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Restoring the flag after recreation keeps onResume from sending a second request for the
        // same attempt.
        if (savedInstanceState != null) {
            registrationStarted = savedInstanceState.getBoolean("registrationStarted", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putBoolean("registrationStarted", registrationStarted);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing after the superclass call leaves this page with no menu items.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.screen_onboard_allset, container, false);
        // Views are looked up right after inflation, and AllSetDoneRunnable needs them set before
        // it runs.
        trackScreen("AllSetFragment");

        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        messageText = (TextView) rootView.findViewById(R.id.tvText1);
        progressIndicator = (CircularProgressIndicator) rootView.findViewById(R.id.progressIndicator);
        imageView = (ImageView) rootView.findViewById(R.id.imageView);

        nextButton = (Button) rootView.findViewById(R.id.nextButton);

        // Next is hidden until done
        nextButton.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onResponse(JSONObject r) {
        // Parse the response and show to the user
        handleRegisterResponse(r);
    }
}
