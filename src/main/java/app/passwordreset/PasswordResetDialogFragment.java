/*
 * Dialog that starts a password reset from an email address or a username, showing the email view
 * first. submitEmail, reached through EmailSubmitListener, looks up stored users by that address.
 * It resets a single match directly, slides in the username view with the matching names to pick
 * from, or sends a public request. submitUsername, reached through UsernameSubmitListener, resets
 * the account for a known, well-formed username. Each reset posts a JSON body through
 * CloudRequestTask with this fragment as listener and dismisses the dialog; onResponse then
 * reports the outcome in an alert.
 */
package app.passwordreset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.model.Account;

import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import users.User;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.SessionManager;

import report.UserManager;

import app.cloud.client.ApiRequest;
import app.cloud.client.ApiResponseListener;
import app.cloud.client.CloudRequestTask;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import app.cloud.client.UserTokenCache;

public class PasswordResetDialogFragment extends DialogFragment implements ApiResponseListener {

    /**
     * matches() tests the whole string, so a username must be 6 to 20 ASCII letters, digits or
     * hyphens; "bob-1" (5 characters) fails and "bob-12" passes.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("[A-Za-z0-9-]{6,20}");

    private EditText emailInput;
    /**
     * Package-visible so the clear, touch and submit listeners can reach it.
     */
    AutoCompleteTextView usernameInput;
    private ViewGroup emailContainer;
    private ViewGroup usernameContainer;
    /**
     * Created in onCreate, which runs before onCreateView, so it is set before any submit handler
     * can read it.
     */
    private UserManager accounts;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.SmartDialogTheme);
        accounts = new UserManager(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_password_reset_dialog, container, false);

        emailContainer = (ViewGroup) rootView.findViewById(R.id.emailView);
        usernameContainer = (ViewGroup) rootView.findViewById(R.id.usernameView);
        emailInput = (EditText) rootView.findViewById(R.id.emailEditText);
        // Only the email step is visible at first; showAccountChooser reveals the username step.
        emailContainer.setVisibility(View.VISIBLE);
        usernameContainer.setVisibility(View.GONE);

        usernameInput = (AutoCompleteTextView) rootView.findViewById(R.id.usernameAutocomplete);
        // A threshold of 1 starts filtering suggestions after a single typed character.
        usernameInput.setThreshold(1);

        Button emailSubmitButton = (Button) rootView.findViewById(R.id.emailButton);
        // The root view is passed so the listener can use its window token to hide the keyboard.
        emailSubmitButton.setOnClickListener(new EmailSubmitListener(this, rootView));

        Button usernameSubmitButton = (Button) rootView.findViewById(R.id.usernameButton);
        usernameSubmitButton.setOnClickListener(new UsernameSubmitListener(this, rootView));

        Button usernameClearButton = (Button) rootView.findViewById(R.id.usernameClearButton);
        usernameClearButton.setOnClickListener(new ClearUsernameListener(this));

        usernameInput.setOnTouchListener(new ShowDropDownTouchListener(this));

        return rootView;
    }

    private boolean isValidEmail(String email)
    {
        // TextUtils.isEmpty is true for null as well as "", so both fail before the pattern is
        // tried.
        if (TextUtils.isEmpty(email))
            return false;
        else
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isValidUsername(String username)
    {
        if (TextUtils.isEmpty(username))
            return false;
        else
            return USERNAME_PATTERN.matcher(username).matches();
    }

    private void sendPasswordReset(User user)
    {
        // The cached token is cleared and the session is pointed at this user before the request
        // is built.
        UserTokenCache.getUserInstance().token = null;

        SessionManager.getInstance().setAccountId(user.username);
        SessionManager.getInstance().setAccountPassword(user.password);

        Account account = new Account();
        account.username = user.username;
        // The account passed to CloudRequestTask carries the stored password in its accessToken
        // field.
        account.accessToken = user.password;

        // Request that the server send an email to the address provided so that the user can perform the password reset
        JSONObject resetPasswordRequestJson = new JSONObject();
        try
        {
            // If accumulate throws, the error is only printed and the request still goes out with
            // whatever the object holds.
            resetPasswordRequestJson.accumulate("email", user.email);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // For username "bob-12" the path becomes /private/account/bob-12/resetpasswordrequest
        // under syncUrl.
        String resetPasswordRequestUrl = "/"+user.username+"/resetpasswordrequest";
        ApiRequest apiRequest = new ApiRequest(RequestType.SYNCCLOUD_RESETPASSWORD, MySymptomsApplication.syncUrl, "/private/account"+resetPasswordRequestUrl, HttpMethod.POST, null, true);
        apiRequest.body = resetPasswordRequestJson.toString();

        // This fragment is the response listener, so the result arrives in onResponse.
        new CloudRequestTask(MySymptomsApplication.getInstance().appContext, this, account).execute(apiRequest);

        // The dialog is dismissed right after the request is handed to the task, without waiting
        // for a response.
        super.dismiss();

    }

    private void sendPublicPasswordReset(String email, String username)
    {
        // Request that the server send an email to the address provided so that the user can perform the password reset
        JSONObject resetPasswordRequestJson = new JSONObject();
        try
        {
            resetPasswordRequestJson.accumulate("email", email);
            resetPasswordRequestJson.accumulate("username", username);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        ApiRequest apiRequest = new ApiRequest(RequestType.SYNCCLOUD_PUBLIC_RESETPASSWORD, MySymptomsApplication.syncUrl, "/public/account/resetpasswordrequest", HttpMethod.POST, null, true);
        apiRequest.body = resetPasswordRequestJson.toString();

        // No account is passed here, unlike the per-user reset.
        new CloudRequestTask(MySymptomsApplication.getInstance().appContext, this, null).execute(apiRequest);

        super.dismiss();
    }

    @Override
    public void onResponse(JSONObject jsonResponse)
    {
        try
        {
            // A missing key or wrong type, including a non-string message, lands in the catch and
            // shows the generic error text.
            int statusCode = jsonResponse.getInt("http_statusCode");

            if (statusCode == 200)
            {
                showMessage("A password reset request has been made.\n\nIf the email address provided matches a valid mySymptoms account, you will be sent an email containing a link to reset your password.\n\nPlease follow the instructions in the email.");
            } else {
                // On any status other than 200, the server's message is both reported to the
                // application and shown to the user.
                String message = (String) jsonResponse.getJSONObject("server_response").get("message");
                MySymptomsApplication.getInstance().reportError(message);
                showMessage(message);
            }
        } catch (Exception e)
        {
            showMessage("Oops! Something went wrong.\n\nPlease try again or if the problem persists, contact support@helpdesk.example quoting error PR-1.");
        }

    }

    private void showMessage(String message)
    {
        DialogInterface.OnClickListener dialogClickListener = new DismissDialogListener(this);
        // The alert is built from the application-wide context rather than from this fragment's
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(MySymptomsApplication.getInstance().appContext);
        // The Close button's listener does nothing, so pressing it only triggers the alert's
        // default close.
        builder.setMessage(message).setPositiveButton("Close", dialogClickListener).show();
    }


    private void showAccountChooser(String email) throws IOException, GeneralSecurityException
    {
            // The username view is made visible but transparent at an x equal to the email view's
            // width. Both views then animate to a translationX of minus their own width, fading
            // the email view out and the username view in.
            usernameContainer.setVisibility(View.VISIBLE);
            usernameContainer.setAlpha(0f);
            usernameContainer.setX(emailContainer.getWidth());
            emailContainer.animate().translationX(-emailContainer.getWidth()).alpha(0f).setListener(null);
            usernameContainer.animate().translationX(-usernameContainer.getWidth()).alpha(1f).setListener(null);

        // A null list from the user manager gives an empty adapter rather than a failure.
        ArrayList<User> userList = accounts.getUsersByEmail(email);
        String[] usernames = null;
        if (userList != null)
        {
            // Usernames are copied in list order, so the dropdown shows them in the order the
            // lookup returned.
            usernames = new String[userList.size()];
            int i=0;
            for (User u : userList)
            {
                usernames[i] = u.username;
                ++i;
            }
        } else
        {
            usernames = new String[0];
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, usernames);

        usernameInput.setAdapter(adapter);
    }


    final void submitEmail() throws IOException, GeneralSecurityException {

        // The text is trimmed for both validation and lookup, so surrounding spaces never reject
        // an otherwise valid address.
        boolean valid = isValidEmail(emailInput.getText().toString().trim());

        String emailAddress = emailInput.getText().toString().trim();

        // If the user entered a valid email address then reset the matching account or let the user choose one
        if (valid)
        {
            ArrayList<User> userList = accounts.getUsersByEmail(emailAddress);
            // For example, three stored users with this address open the chooser, exactly one is
            // reset directly, and zero sends the public request with a null username.
            if (userList.size() > 1)
                showAccountChooser(emailAddress);
            else if (userList.size() == 1)
                sendPasswordReset(userList.get(0));
            else
                sendPublicPasswordReset(emailAddress, null);
        } else {
            // After trimming, input of only spaces counts as empty and gets the prompt for missing
            // input rather than the invalid-address one.
            if (emailAddress.length()>0)
                showMessage("Please enter a valid email address and try again.");
            else
                showMessage("Please enter either a mySymptoms username or email address associated with your mySymptoms account.");
        }

    }


    final void submitUsername() throws IOException, GeneralSecurityException {

        String username = usernameInput.getText().toString().trim();

        // The lookup runs before validation, so it happens even for malformed input.
        User user = accounts.getUserByName(username);

        // A malformed name is rejected even if a stored user has it, and a well-formed name with
        // no stored user asks for a choice from the list.
        boolean valid = isValidUsername(username);

        // If the user entered a valid username of a known account then post the password reset request
        if (!valid)
        {
            showMessage("Please enter a valid username and try again.");
        } else if (user != null)
        {
            sendPasswordReset(user);
        } else {
            showMessage("Please select an account from the list.");
        }

    }



}
