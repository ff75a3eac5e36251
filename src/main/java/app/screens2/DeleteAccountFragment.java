/*
 * Password-confirmation dialog that deletes the signed-in user's cloud account. onCreateView fills
 * in the username and wires two buttons to keyboard-hiding listeners that receive this fragment
 * and the password field. confirmPassword checks the entry, and on a match deleteAccount shows a
 * spinner and runs a DELETE request through CloudRequestTask, with this fragment as the listener.
 * onResponse then reads the returned status. On 200 it erases local account data, shows a closing
 * alert, dismisses itself, sets the application's accountDeleted flag and asks the activity to go
 * back and reset the account; any other outcome shows an error alert.
 */
package app.screens2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.SessionManager;
import app.cloud.client.ApiRequest;
import app.cloud.client.ApiResponseListener;
import app.cloud.client.CloudRequestTask;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import report.AccountEraser;

public class DeleteAccountFragment extends DialogFragment implements ApiResponseListener {

    /**
     * Root view kept after onCreateView returns so that deleteAccount and onResponse can still
     * find the spinner inside it.
     */
    private View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.dialog_password_confirm, container, false);
        getDialog().setTitle("Delete Account");
        // Requesting no title hides the title set just above, and it must happen here, before the
        // dialog's content is attached, because window features cannot be requested afterwards.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        EditText userText = view.findViewById(R.id.username);
        userText.setText(SessionManager.createUserRepository().username);
        final EditText passwordTextField = view.findViewById(R.id.passwordText);

        final Button saveButton = view.findViewById(R.id.deleteButton);
        saveButton.setOnClickListener(new HideKeyboardAndSubmit(this, passwordTextField));

        final Button exitButton = view.findViewById(R.id.manageButton);
        exitButton.setOnClickListener(new HideKeyboardAndCreate(this, passwordTextField));

        return view;
    }

    @Override
    public void onPause() {
        // Closing the dialog on every pause means it is never restored once the app leaves the
        // foreground, so the password has to be entered again.
        dismiss();
        super.onPause();
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog window wraps its content by default; setting the layout here in onStart,
            // once the window exists, stretches it to full screen width.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Deletion goes ahead only when the entered text matches the current user's access token,
     * compared ignoring case; otherwise a non-cancelable alert is shown and this dialog stays
     * open.
     */
    void confirmPassword(String password) {
        if (SessionManager.getInstance().getCurrentUser().accessToken.equalsIgnoreCase(password)) {
            deleteAccount();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
            dialog.setTitle("Incorrect Password");
            dialog.setMessage("Incorrect password - please try again.")
                    .setCancelable(false)
                    .setNegativeButton("Close", new CancelDialogListener(this));


            AlertDialog alertDialog = dialog.show();

            // android.R.id.message is the platform alert's message TextView, and it exists only
            // after show(), so the gravity is set after that call.
            TextView messageText = alertDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.LEFT);
            alertDialog.show();
        }

    }

    private void deleteAccount() {

        // DELETE on /private/account at the sync server's base URL, sent with no body.
        ApiRequest apiRequest = new ApiRequest(RequestType.SYNCCLOUD_DELETE_ACCOUNT, MySymptomsApplication.syncUrl, "/private/account", HttpMethod.DELETE, null, true);

        TextView statusMessage = view.findViewById(R.id.status_message);
        View spinner = view.findViewById(R.id.spinner);
        // The spinner appears before the request starts, and both branches of onResponse hide it
        // again.
        spinner.setVisibility(View.VISIBLE);
        CloudRequestTask requestSingle = new CloudRequestTask(getActivity(), this);
        // The request runs through CloudRequestTask, and the result comes back through onResponse
        // because this fragment was passed as the listener.
        requestSingle.execute(apiRequest);
    }



    @Override
    public void onResponse(JSONObject response)

    {
        // -1 means no status, so a null response or a missing or non-integer http_statusCode also
        // ends in the error branch.
        int statusCode = -1;
        try {
            if (response != null) {
                statusCode = response.getInt("http_statusCode");
            }
        } catch (JSONException e) {
            // status code stays -1
        }
        // Only exactly 200 counts as success; a 204, for example, shows the error alert.
        if (statusCode == 200) {
            // Local data is erased only after the server confirms the deletion, so a failed
            // request leaves the local account in place.
            new AccountEraser().erase(SessionManager.createUserRepository());

            View spinner = view.findViewById(R.id.spinner);
            spinner.setVisibility(View.INVISIBLE);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
            dialog.setTitle("Finished");
            dialog.setMessage("Your account has now been deleted along with all of your data." + "\n\n" +
                    "Thank you for using mySymptoms.")
                    .setCancelable(false)
                    .setNegativeButton("Close", new CancelDialogOnClick(this));
            AlertDialog alertDialog = dialog.show();

            TextView messageText = alertDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.LEFT);
            alertDialog.show();

            // This fragment is dismissed while the finished alert stays up, because that alert was
            // built on the activity.
            this.dismiss();
            MySymptomsApplication.accountDeleted = true;

            // Reset and revert to first fragment
            MySymptomsActivity activity = (MySymptomsActivity) this.getActivity();
            // The host activity is cast to the app's activity class; going back comes before the
            // account reset.
            activity.handleBack();

            try {
                // Any exception from resetAccount is logged and swallowed, so the deletion still
                // counts as done.
                activity.resetAccount();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Caught exception", "Yuk");
            }

        } else {
            View spinner = view.findViewById(R.id.spinner);
            spinner.setVisibility(View.INVISIBLE);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
            dialog.setTitle("Error");
            dialog.setMessage("Sorry, something went wrong - please try again." + "\n\n" +
                    "If this happens again, please report it using More > Report an Issue.")
                    .setCancelable(false)
                    .setNegativeButton("Close", new CancelDialogAction(this));
            AlertDialog alertDialog = dialog.show();

            TextView messageText = alertDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.LEFT);
            alertDialog.show();
        }

    }
}
