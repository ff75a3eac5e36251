/*
 * This fragment lists the clinicians who can see the user's diary and lets the user remove them.
 * The list is fetched from the sync cloud with CloudRequestTask and held as raw JSON records in
 * clinicians. Those records are rendered as ClinicianRow items and are also looked up by position
 * when the info and confirmation dialogs open. Each request sets pendingRequestTag just before it
 * starts, and onResponse reads that tag to pick the list handler or the removal handler. A
 * successful removal triggers a fresh list load. Requests show a spinner inside rootView, so
 * loading must happen only after onCreateView has inflated it.
 */
package app.screens;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.cloud.client.ApiRequest;
import app.cloud.client.ApiResponseListener;
import app.cloud.client.CloudRequestTask;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter2;
import app.diary.ui.ValueCallback;
import app.model.UserSettings;
import app.ui.dialogs.BaseFragment;
import model.ClinicianRow;

/**
 * The fragment implements several listener and diary interfaces, but only
 * ApiResponseListener.onResponse does real work. The other callbacks are empty or return false.
 */
public class ClinicianFragment extends BaseFragment implements ApiResponseListener, DiaryView, SeekBar.OnSeekBarChangeListener, ValueCallback, AdapterView.OnItemSelectedListener {
    public FragmentActivity activity;
    /**
     * This holds the JSONObject records from the server's "objects" array, in server order.
     * Positions in this list are the indices that showClinicianInfo and confirmRemoveClinician
     * receive.
     */
    private ArrayList clinicians;
    private View rootView;
    private SQLiteDatabase database;
    private ListView clinicianList;
    /**
     * This is null until the first request. It holds "clinicians" or "removeClinician" and is
     * overwritten by each new request.
     */
    private String pendingRequestTag;
    
    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setHasOptionsMenu(true);
        this.activity = this.getActivity();
    }
    
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.clear();
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.screen_clinician, container, false);
        // Keeps the shared database handle from the EncryptedDbAdapter singleton. reloadData
        // fetches it again on every resume.
        this.openDatabase();
        SessionManager.getInstance().getCurrentUser();
        this.trackScreen("ClinicianFragment");
        this.clinicianList = (ListView)this.rootView.findViewById(R.id.sl_list);
        ((Button)this.rootView.findViewById(R.id.inviteButton)).setOnClickListener(new EnhancementListener(this));
        // The list is created empty before loading starts. The populateList call below draws an
        // empty list with its footer until the server reply arrives.
        this.clinicians = new ArrayList();
        this.clinicianList.setOnItemClickListener(new ClinicianItemClickListener(this));
        // Shows the spinner and sends the request; the reply arrives later in onResponse,
        // which fills the list again.
        this.loadClinicians();
        this.populateList();
        return this.rootView;
    }
    
    /**
     * The message names the clinician by email when the record's "id" is missing or JSON null,
     * which marks an unanswered invite. Otherwise it uses the title, first name and last name. If
     * a needed field is missing, message stays null and the dialog opens without text.
     */
    final void confirmRemoveClinician(final int n) {
        final JSONObject jsonObject = (JSONObject) this.clinicians.get(n);
        String message = null;
        try {
            message = jsonObject.isNull("id")
                    ? "Are you sure you want to remove access to your diary for the clinician:\n\n"
                    + jsonObject.getString("email") + " ?"
                    : "Are you sure you want to remove access to your diary for the clinician:\n\n"
                    + jsonObject.getString("title") + " " + jsonObject.getString("firstName") + " "
                    + jsonObject.getString("lastName") + " ?";
        } catch (JSONException ex) {}
        // A single listener serves both buttons and receives the whole record rather than its
        // position.
        final ClinicianJsonDialogListener confirmListener = new ClinicianJsonDialogListener(this, jsonObject);
        new AlertDialog.Builder(this.activity).setTitle("Remove Clinician").setMessage(message).setPositiveButton("Confirm Remove", confirmListener).setNegativeButton("Cancel", confirmListener).show();
    }
    
    private void openDatabase() {
        this.database = EncryptedDbAdapter.getInstance().getDatabase();
    }
    
    /**
     * The host activity must be a MySymptomsActivity, or the cast throws ClassCastException.
     */
    final void showInviteScreen() {
        ((MySymptomsActivity) getActivity()).showFragment(new DiarySharingFragment(), true);
    }
    
    /**
     * This only refreshes the database handle and does not fetch the clinician list again.
     */
    private void reloadData() {
        this.reopenDatabase();
    }
    
    /**
     * On HTTP 200, the list is cleared and refilled from server_response.objects. If parsing stops
     * partway, the records added so far are kept and still drawn. For any other status, including
     * -1 from a null response, an error dialog is shown instead.
     */
    private void onClinicianListLoaded(final int n, final JSONObject jsonObject) {
        if (n == 200) {
            this.clinicians.clear();
            try {
                final JSONArray jsonArray = jsonObject.getJSONObject("server_response").getJSONArray("objects");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    this.clinicians.add((JSONObject) jsonArray.get(i));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            this.populateList();
        } else {
            this.showRequestError(n, jsonObject, "Clinician list", "Sorry - something went wrong.\n\nPlease try again later.");
        }
    }
    
    private void onClinicianRemoved(final int n, final JSONObject jsonObject) {
        if (n == 200) {
            // loadClinicians resets the tag to "clinicians", so the next reply goes to the list
            // handler.
            this.loadClinicians();
        } else {
            this.showRequestError(n, jsonObject, "Remove clinician", "Sorry - something went wrong.\n\nPlease try again later.");
        }
    }
    
    /**
     * A record whose status equals "PENDING", ignoring case, is removed through
     * /private/patient/{email}/invite. Any other record uses /private/patient/{current
     * username}/clinician/{clinician username}. If a field is missing, path remains null and this
     * fragment becomes the listener.
     */
    final void sendRemoveRequest(final JSONObject value) {
        final UserSettings currentUser = SessionManager.getInstance().getCurrentUser();
        String path = null;
        ApiResponseListener apiResponseListener;
        try {
            final String string = value.getString("email");
            final String value2 = value.getString("status");
            if (value2.equalsIgnoreCase("PENDING")) {
                // A pending invite is withdrawn through the invite endpoint and answered by its own listener
                path = "/private/patient/" + string + "/invite";
                final ClinicianRemoveCallback clinicianRemoveCallback = new ClinicianRemoveCallback();
                apiResponseListener = clinicianRemoveCallback;
                clinicianRemoveCallback.clinicianFragment = this;
            }
            else {
                final String string2 = value.getString("username");
                path = "/private/patient/" + currentUser.username + "/clinician/" + string2;
                apiResponseListener = this;
            }
        }
        catch (JSONException ex) { apiResponseListener = this; }
        // This builds a single DELETE request with no body against the sync URL.
        final ApiRequest[] array = { new ApiRequest(RequestType.SYNCCLOUD_DELETE, MySymptomsApplication.syncUrl, path, HttpMethod.DELETE, null, true) };
        // Set before the task starts so onResponse can route the reply.
        this.pendingRequestTag = "removeClinician";
        new CloudRequestTask(this.activity, apiResponseListener).execute(array);
    }
    
    /**
     * s2 is the fallback text. It is replaced only when the reply has server_response with both
     * "message" and "code" and the code is non-empty. Because "message" is read first, a reply
     * without it keeps the fallback even for status 409. For example, status 409 with code
     * "PATIENT_ALREADY_EXISTS" gives the already-invited text. Status 500 with the message "Busy"
     * shows "Busy".
     */
    private void showRequestError(final int n, final JSONObject jsonObject, final String s, String s2) {
        if (jsonObject != null) {
            try {
                final JSONObject jsonObject2 = jsonObject.getJSONObject("server_response");
                final String string = jsonObject2.getString("message");
                final String string2 = jsonObject2.getString("code");
                if (string2 != null && string2.length() > 0) {
                    if (n == 409) {
                        if (string2.contains("ALREADY_EXISTS")) {
                            s2 = "You have already invited this clinician.\n\nPlease wait for them to accept your invite.";
                        }
                        else if (string2.contains("ALREADY_PATIENT")) {
                            s2 = "You are already sharing your diary with this clinician.\n\nPlease refer to the list below.";
                        }
                        else {
                            s2 = "Sorry - something went wrong.\n\nPlease try again later.";
                        }
                    } 
                    else if (string != null && string.length() > 0) s2 = string;
                    else {
                        s2 = "Sorry - something went wrong.\n\nPlease try again later.";
                    }
                }
            }
            catch (JSONException ex) {}
        }
        this.showMessageDialog(s, s2, "OK");
    }
    
    /**
     * A record without an id gets the awaiting-response text. A full record gets a multi-line
     * summary. If any of the twelve fields is missing, string stays null and the dialog has no
     * message. Both buttons share a listener that is given position n.
     */
    final void showClinicianInfo(final int n) {
        final JSONObject jsonObject = (JSONObject) this.clinicians.get(n);
        if (jsonObject != null) {
            String string = null;
            if (jsonObject.isNull("id")) {
                string = "Currently no information for this clinician.\n\nThe request is still awaiting a response from the clinician.\n";
            }
            else {
                try {
                    final String string2 = jsonObject.getString("title");
                    final String string3 = jsonObject.getString("firstName");
                    final String string4 = jsonObject.getString("lastName");
                    final String string5 = jsonObject.getString("email");
                    final String string6 = jsonObject.getString("practiceName");
                    final String string7 = jsonObject.getString("addressLine1");
                    final String string8 = jsonObject.getString("addressLine2");
                    final String string9 = jsonObject.getString("city");
                    final String string10 = jsonObject.getString("state");
                    final String string11 = jsonObject.getString("zip");
                    final String string12 = jsonObject.getString("country");
                    final String string13 = jsonObject.getString("status");
                    final StringBuilder sb = new StringBuilder();
                    // Each field goes on its own labelled line. For example, title "Dr", first
                    // name "Ann" and last name "Lee" produce "Name: Dr Ann Lee". Both address
                    // lines use the label "Address: ".
                    final StringBuilder append = sb.append("\nName: ").append(string2).append(" ").append(string3).append(" ").append(string4).append("\n");
                    final String s = "Email: ";
                    final StringBuilder append2 = append.append(s).append(string5).append("\n");
                    final String s2 = "Practice name: ";
                    final StringBuilder append3 = append2.append(s2).append(string6).append("\n");
                    final String s3 = "Address: ";
                    final StringBuilder append4 = append3.append(s3).append(string7).append("\n");
                    final String s4 = "Address: ";
                    final StringBuilder append5 = append4.append(s4).append(string8).append("\n");
                    final String s5 = "City: ";
                    final StringBuilder append6 = append5.append(s5).append(string9).append("\n");
                    final String s6 = "State: ";
                    final StringBuilder append7 = append6.append(s6).append(string10).append("\n");
                    final String s7 = "ZIP: ";
                    final StringBuilder append8 = append7.append(s7).append(string11).append("\n");
                    final String s8 = "Country: ";
                    final StringBuilder append9 = append8.append(s8).append(string12).append("\n");
                    final String s9 = "Status: ";
                    string = append9.append(s9).append(string13).append("\n").toString();
                }
                catch (JSONException ex) {}
            }
            final ClinicianDeleteDialogListener clinicianDeleteDialogListener = new ClinicianDeleteDialogListener(this, n);
            new AlertDialog.Builder(this.activity).setTitle("Clinician Info").setMessage(string).setPositiveButton("Remove Clinician", clinicianDeleteDialogListener).setNegativeButton("Close", clinicianDeleteDialogListener).show();
        }
    }
    
    private void reopenDatabase() {
        this.openDatabase();
    }
    
    /**
     * Each record becomes a row with a running id, a display name and a status. A null record
     * gives a row with null name and status. A record that throws JSONException is skipped, and
     * the id is not advanced for it. A new adapter replaces the previous one on every call.
     */
    private void populateList() {
        final ArrayList<ClinicianRow> list = new ArrayList<ClinicianRow>();
        final Iterator<JSONObject> iterator = this.clinicians.iterator();
        int n = 0;
        while (iterator.hasNext()) {
            String string2 = null;
            final JSONObject o = (JSONObject)iterator.next();
            try {
                final String status;
                if (o != null) {
                    string2 = (o.isNull("id") ? o.getString("email") : (o.getString("title") + " " + o.getString("firstName") + " " + o.getString("lastName")));
                    status = o.getString("status");
                } else {
                    status = null;
                }
                // Row ids count only the rows actually added, starting at 0.
                list.add(new ClinicianRow(n, string2, status));
                ++n;
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        final TextView clinicianList = new TextView(this.getActivity());
        // The spacer is 15 dp converted to pixels and truncated by the int cast. For example, a
        // density of 1.5 gives 22.5, which becomes 22 px.
        clinicianList.setHeight((int)(15.0f * this.getResources().getDisplayMetrics().density));
        clinicianList.setOnClickListener(null);
        // populateList runs after every load, so the spacer footer is added only while the list
        // has no footer yet.
        if (this.clinicianList.getFooterViewsCount() == 0) {
            this.clinicianList.addFooterView(clinicianList);
        }
        final RowAdapter2 rowAdapter = new RowAdapter2(this.activity, this, list, new int[] { 5 });
        this.clinicianList.setAdapter(rowAdapter);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Share Diary");
        final ClinicianFragment clinicianFragment = this;
        // The reload is deferred through runWhenAuthReady rather than run directly inside
        // onResume.
        this.runWhenAuthReady(()-> clinicianFragment.reloadData());
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    /**
     * These picker, seek bar and DiaryView callbacks intentionally do nothing for this screen.
     */
    @Override
    public void onItemSelected(final AdapterView adapterView, final View view, final int n, final long n2) {
    }
    
    @Override
    public void onNothingSelected(final AdapterView adapterView) {
    }
    
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
    }
    
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public void handleAction(final PickerEvent pickerEvent) {
    }
    
    @Override
    public void removeEntry(final String s) {
    }
    
    @Override
    public void setTitle2(final String s) {
    }
    
    @Override
    public boolean isDateSet(final String s) {
        // This always reports false.
        return false;
    }
    
    @Override
    public void setTimes(final String s, final String s2) {
    }
    
    @Override
    public boolean isValid(final String s) {
        // This always reports false.
        return false;
    }
    
    @Override
    public void showPage(final int n) {
    }
    
    @Override
    public void onResponse(final JSONObject jsonObject) {
        // The spinner is hidden before the reply is inspected, so it also disappears on the error
        // paths.
        this.rootView.findViewById(R.id.spinner).setVisibility(View.INVISIBLE);
        // This stays -1 when the response is null. Both handlers treat that as a failure, and
        // showRequestError then skips parsing.
        int int1 = -1;
        if (jsonObject != null) {
            try {
                int1 = jsonObject.getInt("http_statusCode");
                // The value is discarded, but reading it makes a reply without "url" fall into the
                // error dialog below.
                jsonObject.getString("url");
            }
            catch (JSONException ex) {
                this.showMessageDialog("Clinician invite", "Sorry - something went wrong.\n\nPlease try again later.", "OK");
                return;
            }
        }
        // The tag is matched by substring, and "removeClinician" is checked before "clinicians".
        if (this.pendingRequestTag.contains("removeClinician")) {
            this.onClinicianRemoved(int1, jsonObject);
        }
        else if (this.pendingRequestTag.contains("clinicians")) {
            this.onClinicianListLoaded(int1, jsonObject);
        }
        else {
            this.showMessageDialog("Clinician invite", "Sorry - something went wrong.\n\nPlease try again later.", "OK");
        }
    }
    
    @Override
    public void onResult(final Object o, final String s) {
    }
    
    /**
     * This touches rootView's spinner, so it is safe to call only after onCreateView has run. It
     * sends a GET for /private/account/{username}/clinician and tags the request before executing
     * so onResponse can route it.
     */
    public void loadClinicians() {
        final String path = "/private/account/" + SessionManager.getInstance().getCurrentUser().username + "/clinician";
        this.rootView.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
        final ApiRequest[] array = { new ApiRequest(RequestType.SYNCCLOUD_GET, MySymptomsApplication.syncUrl, path, HttpMethod.GET, null, true) };
        this.pendingRequestTag = "clinicians";
        new CloudRequestTask(this.activity, this).execute(array);
    }
    
    /**
     * This shows a one-button dialog in which s is the title, s2 the message and s3 the button
     * label.
     */
    public void showMessageDialog(final String s, final String s2, final String s3) {
        final NoOpDialogListenerI noOpDialogListenerI = new NoOpDialogListenerI(this);
        new AlertDialog.Builder(this.activity).setTitle(s).setMessage(s2).setPositiveButton(s3, noOpDialogListenerI).show();
    }
}
