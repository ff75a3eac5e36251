/*
 * Presents updated terms of use as a full-screen dialog with Accept and Decline buttons, built
 * from the HTML in htmlContent. Decline only shows a warning and leaves the dialog open. When the
 * account is ready, Accept PUTs policyDocs to the sync server and closes on the reply. Otherwise
 * it writes document ids and acceptance times into the current user's userAttribs JSON and closes
 * at once. Every close goes through dismissUpdate, which also clears
 * DiaryPageFragment.dedupeStarted.
 */
package app.startup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.account.SessionManager;
import analysis.UserRepository;
import app.cloud.client.ApiRequest;
import app.cloud.client.ApiResponseListener;
import app.cloud.client.CloudRequestTask;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import app.model.Account;
import app.model.UserSettings;
import app.symptoms.DiaryPageFragment;
import app.EncryptedDbAdapter;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsUpdateFragment extends DialogFragment implements ApiResponseListener {
    private DiaryPageFragment session;
    private View rootView;
    /**
     * Read in onCreateView, so it must be set before the dialog is shown.
     */
    public String htmlContent;
    /**
     * Its entries are cast to String and used as document names, and entry i pairs with docIds
     * entry i.
     */
    public ArrayList pendingIds;
    public ArrayList docIds;
    public ArrayList docNames;
    public JSONArray policyDocs;
    public boolean accepted = false;

    final void acceptTerms() {
        UserSettings currUser = SessionManager.getInstance().getCurrentUser();
        if(MySymptomsApplication.getInstance().isAccountReady()) {
            this.uploadAcceptances(this.policyDocs);
        }
        else {
            this.saveAcceptances();
        }
    }

    private void dismissUpdate() {
        // A static flag on DiaryPageFragment, cleared on every close of this dialog whichever
        // accept path led here.
        DiaryPageFragment.dedupeStarted = false;
        super.dismiss();
    }

    final void showDeclineWarning() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Terms of Use");
        // Not cancelable, so it closes only through OK, whose listener does nothing; the terms
        // dialog stays open behind it.
        builder.setMessage("Declining the terms of use means you can no longer use mySymptoms.\n\nPlease accept the updated terms of use to continue using mySymptoms.\n\nThank you.")
                .setCancelable(false)
                .setPositiveButton("OK", new OkClickListener(this));

        final AlertDialog messageBox = builder.create();
        messageBox.show();
    }

    private void loadHtml(String htmlContent) {
        WebView myWebView = this.rootView.findViewById(R.id.webView1);
        myWebView.getSettings().setJavaScriptEnabled(false);
        myWebView.setBackgroundColor(Color.TRANSPARENT);
        String encoding = "UTF-8";
        // Uses a null base URL and UTF-8 encoding; the HTML comes from memory, not the network.
        myWebView.loadDataWithBaseURL(null, htmlContent, "text/html", encoding, null);
    }

    public static TermsUpdateFragment newInstance(DiaryPageFragment screen) {
        TermsUpdateFragment instance = new TermsUpdateFragment();
        // session is set only through this factory, so an instance the system recreates with the
        // no-argument constructor has it null.
        instance.session = screen;
        return instance;
    }

    private void saveAcceptances() {
        UserSettings currUser = SessionManager.getInstance().getCurrentUser();
        // With no signed-in user it returns without dismissing, so the dialog stays open.
        if(SessionManager.getInstance().getCurrentUser() == null) {
            return;
        }
        JSONObject userAttribsStringified = null;
        try {
            userAttribsStringified = new JSONObject(currUser.userAttribs);
            int i = 0;
            // record the accepted document id and acceptance time for each document
            for (Iterator it = this.pendingIds.iterator(); it.hasNext(); ) {
                String docName = (String)it.next();
                // For example, pendingIds ["terms", "privacy"] and docIds [3, 5] add
                // terms_docId=3, terms_acceptanceDate=now in ms, privacy_docId=5 and
                // privacy_acceptanceDate=now in ms. docIds needs at least as many entries as
                // pendingIds.
                Integer docId = (Integer) this.docIds.get(i);
                userAttribsStringified.put(docName + "_docId", docId);
                userAttribsStringified.put(docName + "_acceptanceDate", (new Date()).getTime());
                i++;
            }
            currUser.userAttribs = userAttribsStringified.toString();
            UserRepository users = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), new Account(SessionManager.getInstance().getCurrentUser()));
            users.saveUserInTransaction(currUser, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Also reached after a JSON error, so the dialog closes even when nothing was saved.
        this.dismissUpdate();
    }

    private void uploadAcceptances(JSONArray acceptances){
        try {
            String resourcePath = "/private/account/" + SessionManager.getInstance().getCurrentUser().username + "/policy_docs";
            ApiRequest request = new ApiRequest(RequestType.SYNCCLOUD_PUT, MySymptomsApplication.syncUrl, resourcePath, HttpMethod.PUT, acceptances.toString(), true);
            new CloudRequestTask(getActivity(), this).execute(request);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleUploadResult(JSONObject response) {
        try {
            int returnCode;
            if (response != null) {
                // The status code is read but does not change the outcome: every reply, including
                // null, closes the dialog.
                returnCode = response.getInt("http_statusCode");
            }
        }
        catch (JSONException jex) {
            jex.printStackTrace();
        }
        this.dismissUpdate();

    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Updated Terms of Use");
        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (this.rootView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        // Stretches the dialog window to full screen; by onStart the dialog and its window exist.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is called in onCreate.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SmartDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.screen_updated_terms, container, false);
        this.loadHtml(this.htmlContent);
        Button declineButton = this.rootView.findViewById(R.id.declineButton);
        declineButton.setOnClickListener(new DeclineClickListener(this));
        Button acceptButton = this.rootView.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(new AcceptClickListener(this));
        return this.rootView;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The acceptance upload is the only request this class sends, so every reply goes to
        // handleUploadResult.
        this.handleUploadResult(response);
    }
}
