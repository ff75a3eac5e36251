/*
 * Onboarding page where the user picks a username. Each edit is checked against a local pattern
 * and, if it passes, sent to the server to see whether the name is free; requestSuggestedName
 * instead asks the server for a name to fill in. Both requests report to the same onResponse, so
 * pendingRequest records which one was sent last and the parsed reply is routed by it. The next
 * button validates the field again, stores the trimmed name on the host and moves on.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cloud.client.ApiRequest;
import app.cloud.client.ApiResponseListener;
import app.cloud.client.CloudRequestTask;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class UsernameFragment extends OnboardingPageFragment implements ApiResponseListener {

    private View rootView;
    /**
     * Compiled in onCreateView, so validateUsername, and with it the text watcher, works only
     * after the view exists.
     */
    private Pattern usernamePattern;
    private EditText usernameInput;
    /**
     * Package-visible so UsernameTextWatcher can write the live status line.
     */
    TextView statusText;
    private ProgressBar progressBar;


    /**
     * Type of the last request sent; null until the first one, and onResponse drops replies while
     * it is null.
     */
    private RequestType pendingRequest = null;

    /**
     * Simply checks for a valid username.
     */
     final String validateUsername(String u) {
        // Returns null when valid, else a message. The pattern already takes both cases, so
        // lowercasing does not change the result: "ab-12" (5 chars) fails, "Abc-123" passes, and a
        // space anywhere fails.
        boolean valid = usernamePattern.matcher(u.toLowerCase()).matches();
        return valid ? null : "Usernames must be between 6-20 characters long.";
    }

    /**
     * Asks the server whether the username is available.
     */
    final void checkUsername(String u) {
        try {
            // Set before sending, so a later request overwrites it and any reply is routed by the
            // type sent last.
            pendingRequest = RequestType.SYNCCLOUD_CHECK_USERNAME;

            // Body is a simple JSON object
            String body = "{ \"name\":\"%s\" }";
            // The text watcher calls this only after the name matched the pattern, so no quote or
            // backslash reaches this hand-built JSON; "Alice-99" becomes { "name":"alice-99" }.
            body = String.format(body, u.trim().toLowerCase());

            ApiRequest req = new ApiRequest(pendingRequest, MySymptomsApplication.syncUrl,
                            "/public/register/checkusername", HttpMethod.POST, null, true);
            req.body = body;


            // Trigger the POST and response will be delivered using callback
            new CloudRequestTask(getActivity(), this).execute(req);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportError(String e) {
        // Update the UI with the error
        showErrorDialog(e);
    }

    private void handleCheckResponse(JSONObject r) {
        // Routes by the type of the last request, not by anything in the reply itself.
        if (pendingRequest == RequestType.SYNCCLOUD_REQUESTNAME) {
            handleRequestNameResponse(r);
        }
        else if (pendingRequest == RequestType.SYNCCLOUD_CHECK_USERNAME) {
            handleUsernameCheck(r);
        }
    }

    final void submitUsername() {
        // Validates the trimmed text, while the watcher checks the raw text, so "abcdef " is
        // flagged while typing but accepted here.
        String result = validateUsername(usernameInput.getText().toString().trim());
        if (result != null) {
            showErrorDialog("Please set your username correctly.");
            return;
        }

        // Set into attributes as we move through
        host.setName(usernameInput.getText().toString().trim());

        host.nextPage();
    }


    private void handleUsernameCheck(JSONObject response) {
        // A free name comes back as a JSON null, which optString turns into the text "null"; a
        // missing name gives "" and is shown as taken with an empty suggestion.
        String suggestion = response.optString("name");
        if (!suggestion.equals("null")) {
            statusText.setText("Username already taken. How about '" + suggestion + "'?");
            statusText.setTextColor(getResources().getColor(R.color.onboarding_negative));
        }
        else {
            statusText.setText("Username available.");
            statusText.setTextColor(getResources().getColor(R.color.onboarding_positive));
        }
    }

    private void handleRequestNameResponse(JSONObject r) {
        // Hidden before parsing, so the spinner also clears when the reply cannot be read.
        progressBar.setVisibility(View.INVISIBLE);

        try {
            String username = r.getString("name");
            // setText fires UsernameTextWatcher, which validates the suggestion and, if it passes,
            // sends an availability check that replaces pendingRequest.
            usernameInput.setText(username);
        }
        catch (Exception e) {
            e.printStackTrace();
            showErrorDialog("Error processing requestNameResponse: " + e.getMessage());
        }

    }


    /**
     * Triggers request for suggested name to replace whatever is in the string input field
     */
    final void requestSuggestedName() {
        requestNameFromServer();
    }


    /**
     * Hits server to request next available username
     */
    private void requestNameFromServer() {
        try {
            // Recorded before sending, as checkUsername does, so onResponse sends the reply to
            // handleRequestNameResponse.
            pendingRequest = RequestType.SYNCCLOUD_REQUESTNAME;

            ApiRequest req = new ApiRequest(
                    pendingRequest, MySymptomsApplication.syncUrl, "/public/register", HttpMethod.GET, null, true);


            // Shown until handleRequestNameResponse runs; a failure caught below leaves it
            // visible.
            progressBar.setVisibility(View.VISIBLE);

            // Trigger the GET and response will be delivered using callback
            new CloudRequestTask(this.getActivity(), this).execute(req);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an error to the user.
     */
    private void showErrorDialog(final String message) {
        final MySymptomsActivity activity = (MySymptomsActivity)getActivity();

        // Update UI on main thread
        getActivity().runOnUiThread(new UsernameErrorRunnable(this, activity, message));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are attached in onStart, which needs rootView from onCreateView; each start
        // sets them again, replacing the old ones.
        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new UsernameBackListener(this));

        Button nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new UsernameNextListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Pan the window so the focused input stays visible when the keyboard opens
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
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
        rootView = inflater.inflate(R.layout.screen_onboard_username, container, false);

        trackScreen("UsernameFragment");

        // Username has restricted set of characters, 6-20 chars
        usernamePattern = Pattern.compile("[A-Za-z0-9-]{6,20}");

        // Form fields
        usernameInput = (EditText) rootView.findViewById(R.id.usernameEditText);
        statusText = (TextView) rootView.findViewById(R.id.tvStatus);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        Button retryButton = (Button) rootView.findViewById(R.id.retryButton);
        // The retry listener and text watcher hold this fragment, so they can call its
        // package-visible methods.
        retryButton.setOnClickListener(new UsernameRetryListener(this));

        // Added after statusText is found, since the watcher writes to it on the first edit.
        usernameInput.addTextChangedListener(new UsernameTextWatcher(this));

        progressBar.setVisibility(View.INVISIBLE);
        statusText.setText("");

        return rootView;
    }

    @Override
    public void onResponse(JSONObject r) {

        // Unexpected
        if (pendingRequest == null) {
            return;
        }

        // Failures go to reportError, which shows a dialog; the parsed success value goes to
        // handleCheckResponse, which routes it by pendingRequest.
        CloudRequestTask.parseResponse(r)
            .onError(e -> {

                // Report the failure
                this.reportError(e);
            })
            .onSuccess(r2 -> {

                // Now handle the successful response from the server
                this.handleCheckResponse(r2);
            });
    }
}
