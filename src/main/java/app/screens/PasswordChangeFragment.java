/*
 * Builds a change-password screen as a list of rows inside a scroll view, and handles both a
 * password change and a reset request. Text rows report typed values through onResult, which fills
 * the current, new and confirm fields by row label. The two button rows report their codes 1001
 * and 1002 through showPage. A change is checked against the pattern, the session user's stored
 * token and the confirmation; its SHA-256 hex hash is then sent as a PUT, and onResponse hands the
 * reply to PasswordChangeTask on the UI thread. applyNewPassword rekeys the encrypted database and
 * then updates the stored user, the session and the saved key.
 */
package app.screens;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.cloud.client.ApiRequest;
import app.cloud.client.ApiResponseListener;
import app.cloud.client.CloudRequestTask;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter;
import app.diary.ui.ValueCallback;
import app.model.Account;
import users.User;
import app.model.UserSettings;
import app.ui.dialogs.BaseFragment;
import analysis.UserRepository;
import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;
import model.DefaultSize;
import model.MutableName;
import model.RangeRecord;
import model.SymptomEntry;
import model.TextValue;
import report.UserStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeFragment extends BaseFragment
        implements DiaryView, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener,
                   SeekBar.OnSeekBarChangeListener, ValueCallback, ApiResponseListener {
    /**
     * Handle to the shared encrypted database, fetched again from the adapter on every resume
     * through runWhenAuthReady.
     */
    private SQLiteDatabase database;
    private ScrollView scrollView;
    private View rootView;

    /**
     * Latest text from each of the three password rows, as filled by onResult. Each stays null
     * until its row reports a value.
     */
    private String currentPassword;
    private String newPassword;
    private String confirmPassword;

    /**
     * Compiled once in onCreate. showPage matches the new password against it.
     */
    private Pattern passwordPattern;
    private Matcher passwordMatcher;

    @Override
    public void setTimes(String splitTimeStart, String splitTimeEnd) {
    }

    @Override
    public boolean isDateSet(String date) {
        return false;
    }

    @Override
    public void handleAction(final PickerEvent event) {
    }

    @Override
    public void onResult(Object valueCode, String result) {
        // Rows are told apart only by their label text, compared ignoring case, so these strings
        // must match the labels given in populateList. A result with any other label is ignored.
        if (valueCode.toString().equalsIgnoreCase("Current password")) {
            currentPassword = result;
        } else if (valueCode.toString().equalsIgnoreCase("New password")) {
            newPassword = result;
        } else if (valueCode.toString().equalsIgnoreCase("Confirm new password")) {
            confirmPassword = result;
        }
    }

    @Override
    public void setTitle2(String title) {
    }

    @Override
    public boolean isValid(String input) {
        return false;
    }

    @Override
    public void removeEntry(String title) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Accepts 6 to 20 characters of any kind that include at least one digit, one lowercase
        // and one uppercase letter, each required by its own lookahead. Example: "abc12X" matches,
        // while "abc123" does not.
        passwordPattern = Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{6,20})");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // setHasOptionsMenu makes this callback run, and clearing first drops any items added
        // elsewhere so only this screen's menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_passwordchange, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_scrollview, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        trackScreen("PasswordChangeFragment");

        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onResume() {
        super.onResume();
        MySymptomsActivity activity = (MySymptomsActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Change Password");

        // Fetching the database handle is deferred through runWhenAuthReady rather than done
        // directly here.
        runWhenAuthReady(this::refreshDatabase);
    }

    private void openDatabase() {
        database = EncryptedDbAdapter.getInstance().getDatabase();
    }

    private void refreshDatabase() {
        reopenDatabase();
    }

    private void reopenDatabase() {
        openDatabase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        MySymptomsActivity activity = (MySymptomsActivity) getActivity();
        // Done and cancel both leave through handleBack, and done calls onSaveRequested first. The
        // change itself is submitted from the button row, not from this menu.
        if (menuItem.getItemId() == R.id.done) {
            onSaveRequested();

            activity.handleBack();
            return true;
        }
        if (menuItem.getItemId() == R.id.cancel) {
            activity.handleBack();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void onSaveRequested() {

    }

    @Override
    public void onStart() {
        super.onStart();
        populateList();
    }

    private void populateList() {
        SessionManager.getInstance().getCurrentUser();

        // RowAdapter builds one view per model, in list order. The three SymptomEntry labels are
        // also the keys that onResult matches on.
        ArrayList list = new ArrayList<>();

        list.add(new TextValue("CHANGE PASSWORD"));
        list.add(new SymptomEntry("Current password", "", true));
        list.add(new SymptomEntry("New password", "", true));
        list.add(new SymptomEntry("Confirm new password", "", true));
        list.add(new DefaultSize());

        // Change password button
        RangeRecord record = new RangeRecord(1001, "Change Password", getResources().getColor(R.color.button_grey), Color.WHITE);
        // The code 1001 given to this row is what showPage receives when it is tapped, just as
        // 1002 is for the reset row below.
        list.add(record);
        list.add(new DefaultSize());

        list.add(new TextValue("FORGOTTEN PASSWORD"));
        list.add(new MutableName("If you’ve forgotten your password, tap the button below to request a password reset link to be sent to your registered email address."));
        list.add(new DefaultSize());

        // Password reset button
        record = new RangeRecord(1002, "Request Password Reset", getResources().getColor(R.color.button_grey), Color.WHITE);
        list.add(record);

        // Spacer row (built but not added to the layout)
        TextView spacerRow = new TextView(getActivity());
        // Converts 15 dp to pixels using the screen density. For example, 15 × 2.0 = 30 px on a
        // density-2 screen.
        final float scale = getResources().getDisplayMetrics().density;
        int height = (int) (15 * scale);
        spacerRow.setHeight(height);
        spacerRow.setOnClickListener(null);

        int[] selectedFields = new int[]{6};

        RowAdapter adapter = new RowAdapter(getActivity(), this, list, selectedFields);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // This padding is in raw pixels, unlike the density-scaled spacer height above.
        layout.setPadding(0, 10, 0, 10);

        // Old content is removed first because onStart rebuilds the rows each time the screen
        // starts, and a ScrollView takes only one direct child.
        scrollView.removeAllViews();
        scrollView.addView(layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Each row view is created by the adapter for its index and appended in order to the
        // vertical layout.
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.createRowView(i);
            if (i > 0)
                params.addRule(RelativeLayout.BELOW, i - 1);
            layout.addView(view, params);
        }
        scrollView.invalidate();
    }

    @Override
    public void showPage(int color) {
        // color carries the tapped button's code. 1001 submits only when a new password has been
        // entered and matches the pattern, 1002 requests a reset, and any other code does nothing.
        if (color == 1001) {
            if (newPassword != null && (passwordMatcher = passwordPattern.matcher(newPassword)).matches()) {
                submitPasswordChange();
            } else {
                showErrorDialog("Passwords must be at least 6 characters long and include at least one of the following: lowercase, uppercase, number");
            }
        } else if (color == 1002) {
            requestPasswordReset();
        }
    }

    /**
     * The checks run in order, and the first failure shows its own error and stops. The current
     * password is compared with the session user's accessToken, then the new password with the
     * confirmation, then the hash is computed. The request is built only when all of them pass.
     */
    private void submitPasswordChange() {
        // Confirm current password correct
        if (currentPassword == null || !currentPassword.equals(SessionManager.getInstance().getCurrentUser().accessToken)) {
            showErrorDialog("Current password incorrect - please try again");
            return;
        }

        // Confirm new password entered matches
        if (!newPassword.equals(confirmPassword)) {
            showErrorDialog("New passwords don't match - please try again");
            return;
        }

        // Hash the new password and send it to the service
        String hashedMsg = null;
        // A hashing failure is only logged. hashedMsg then stays null and the generic error below
        // is shown.
        try {
            hashedMsg = hashSha256(newPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hashedMsg != null) {
            // Only the hex hash is sent as the password, never the typed text, and clinician is
            // always false for this request.
            String body = "{ \"username\":\"" + SessionManager.getInstance().getCurrentUser().username + "\", " + "\"password\":\"" + hashedMsg + "\", " + "\"clinician\":false}";
            String endpoint = "/" + SessionManager.getInstance().getCurrentUser().username;

            // A PUT to /private/account/<username> on the sync URL. The reply comes back to
            // onResponse because this fragment is passed as the listener.
            request = new ApiRequest(RequestType.SYNCCLOUD_CHANGEPASSWORD, MySymptomsApplication.syncUrl, "/private/account" + endpoint, HttpMethod.PUT, null, true);
            request.body = body;

            new CloudRequestTask(getActivity(), this).execute(request);
        } else {
            showErrorDialog("Sorry, something went wrong!");
        }
    }

    /**
     * Uses currentPassword and newPassword as the old and new keys, so both must still hold the
     * validated values. The database is rekeyed first; if rekeyDatabase throws, the stored user,
     * session token and saved database key are left unchanged.
     */
    final void applyNewPassword() throws IOException, GeneralSecurityException {
        SessionManager session = SessionManager.getInstance();
        String username = session.getCurrentUser().username;
        String password = newPassword;

        UserStore userStore = MySymptomsApplication.getInstance().getPreferenceStore();
        // Preferences are opened under the "DEFAULT" name before the user record is read or
        // written.
        userStore.openPreferences(getContext(), "DEFAULT");

        // Change encryption key
        rekeyDatabase(username, currentPassword, newPassword);

        // The stored user record receives the typed new password, not the hash sent to the server.
        User user = userStore.getUser(username);
        user.password = newPassword;
        userStore.updateUser(user);

        EncryptedDbAdapter adapter = EncryptedDbAdapter.getInstance();
        SQLiteDatabase database = adapter.getDatabase();

        new UserRepository(database, null).findByUsername(username);
        // Replacing the session's accessToken with the new password means later current-password
        // checks in submitPasswordChange compare against it.
        UserSettings userSettings = SessionManager.getInstance().getCurrentUser();
        userSettings.accessToken = password;
        SessionManager.getInstance().setCurrentUser(userSettings);

        userStore.updateDatabaseKey(EncryptedDbAdapter.getInstance(), username, password);
    }

    private void rekeyDatabase(String username, String oldPassword, String newPassword) {
        // Double quotes inside the quoted key are escaped by doubling them
        String escapedKey = newPassword != null ? newPassword.replace("\"", "\"\"") : null;
        String currentSql = String.format("PRAGMA rekey = \"%s\";", escapedKey);

        EncryptedDbAdapter.beginTx(EncryptedDbAdapter.getInstance().getDatabase());

        try {
            // Run a SQLCipher PRAGMA statement to change the key value
            EncryptedDbAdapter.getInstance().getDatabase().rawExecSQL(currentSql);
            // Also store the new password in the adapter
            EncryptedDbAdapter.getInstance().setPassword(newPassword);
            EncryptedDbAdapter.getInstance().getDatabase().setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rethrown after logging so that applyNewPassword stops before it updates the stored
            // user and key.
            throw ex;
        } finally {
            EncryptedDbAdapter.getInstance().getDatabase().endTransaction();
        }
    }

    /**
     * Hashes the UTF-8 bytes of the text and writes each digest byte as two lowercase hex digits,
     * so the 32-byte digest becomes 64 characters.
     */
    private String hashSha256(final String text)
            throws UnsupportedEncodingException,
                   NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(text.getBytes("UTF-8"));
        final byte[] hashcode = digest.digest();
        final StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < hashcode.length; i++) {
            // Adding 0x100 and dropping the first character keeps leading zeros. For example, byte
            // 0x0a gives 0x10a, which formats as "10a" and becomes "0a".
            hexString.append(Integer.toString((hashcode[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hexString.toString();
    }

    /**
     * Posts the user's email to /private/account/<username>/resetpasswordrequest, using the
     * application context and an Account built from the session user. The confirmation message is
     * shown straight away, without waiting for the reply.
     */
    private void requestPasswordReset() {
        UserSettings user = SessionManager.getInstance().getCurrentUser();

        // Generate email submission body
        JSONObject submitObj = new JSONObject();
        // A JSONException while adding the email is only logged, and the body is sent as built so
        // far.
        try {
            submitObj.accumulate("email", user.email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = submitObj.toString();
        String endpoint = "/" + user.username + "/resetpasswordrequest";

        request = new ApiRequest(RequestType.SYNCCLOUD_RESETPASSWORD_REMAINLOGGEDIN, MySymptomsApplication.syncUrl, "/private/account" + endpoint, HttpMethod.POST, null, true);
        request.body = body;

        new CloudRequestTask(MySymptomsApplication.getInstance().appContext, this, new Account(user)).execute(request);

        showMessageDialog("A password reset request has been made.\n\nPlease check your email at: " + user.email + " (including spam/junk folders) for instructions.");
    }

    /**
     * The three dialog helpers each show one message with a single button. They differ only in the
     * button label and in the listener class attached to it.
     */
    private void showMessageDialog(String description) {
        NoOpDialogListener handler = new NoOpDialogListener(this);
        new AlertDialog.Builder(getActivity()).setMessage(description).setPositiveButton("OK", handler).show();
    }

    /**
     * Used for each validation and hashing failure on this screen, with a Close button.
     */
    final void showErrorDialog(String description) {
        NoOpDialogClickListener handler = new NoOpDialogClickListener(this);
        new AlertDialog.Builder(getActivity()).setMessage(description).setPositiveButton("Close", handler).show();
    }

    final void showInfoDialog(String description) {
        SignOutDialogListener handler = new SignOutDialogListener(this);
        new AlertDialog.Builder(getActivity()).setMessage(description).setPositiveButton("OK", handler).show();
    }

    /**
     * Holds the most recent request from either submitPasswordChange or requestPasswordReset. Each
     * new request replaces the previous one.
     */
    ApiRequest request;

    @Override
    public void onResponse(JSONObject response) {
        // A reply that arrives after the fragment has detached has no activity and is dropped.
        // Otherwise runOnUiThread runs PasswordChangeTask on the UI thread, whichever thread
        // delivered the reply.
        android.app.Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new PasswordChangeTask(this, response));
    }

}
