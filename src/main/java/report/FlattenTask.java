package report;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.account.SessionManager;
import app.cloud.client.CloudHttpClient;
import app.model.UserSettings;
import app.startup.TermsUpdateFragment;
import app.symptoms.DiaryPageFragment;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The terms check of the diary: asks the cloud which Terms of Use and Privacy Policy are current
 * (name and id). When the user has not accepted one of them, the pending documents are loaded
 * (PolicyDocsLoader) and shown in TermsUpdateFragment to be accepted. The accepted documents are
 * the account's policyDocs on the cloud, or "<name>_docId" in userAttribs for a local account.
 */
public class FlattenTask {

    private static final String[] POLICIES = {"terms", "privacy"};

    String policyHtml;
    private final FragmentActivity activity;
    private final DiaryPageFragment page;
    /** Every current document, {"name","docName","docId"}: what the user accepts. */
    private final JSONArray currentDocs = new JSONArray();

    public FlattenTask(FragmentActivity activity, DiaryPageFragment page) {
        this.activity = activity;
        this.page = page;
    }

    public void start() {
        AsyncTask.execute(this::checkPolicies);
    }

    private void checkPolicies() {
        try {
            UserSettings user = SessionManager.getInstance().getCurrentUser();
            CloudHttpClient client = new CloudHttpClient(SessionManager.createUserRepository());
            JSONObject accepted = new JSONObject(user.userAttribs);
            if (MySymptomsApplication.getInstance().isAccountReady()) {
                JSONObject account = client.getWithRetry(MySymptomsApplication.syncUrl, "/private/account/" + user.username, true, null).getJSONObject("server_response");
                JSONArray docs = account.optJSONArray("policyDocs");
                for (int i = 0; docs != null && i < docs.length(); i++) {
                    accepted.put(docs.getJSONObject(i).getString("name") + "_docId", docs.getJSONObject(i).getInt("docId"));
                }
            }
            ArrayList docNames = new ArrayList();
            ArrayList names = new ArrayList();
            ArrayList docIds = new ArrayList();
            for (String name : POLICIES) {
                JSONObject doc = client.getWithRetry(MySymptomsApplication.syncUrl, "/public/policy_doc/current_policy_doc/" + name, false, null).getJSONObject("server_response");
                int docId = doc.getInt("id");
                JSONObject current = new JSONObject();
                current.put("name", name);
                current.put("docName", doc.getString("docName"));
                current.put("docId", docId);
                currentDocs.put(current);
                if (accepted.optInt(name + "_docId", -1) != docId) {
                    docNames.add(doc.getString("docName"));
                    names.add(name);
                    docIds.add(docId);
                }
            }
            if (!docNames.isEmpty()) {
                new PolicyDocsLoader(this, docNames, activity, names, docIds).run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MySymptomsApplication.getInstance().reportError("policy check: " + e);
        }
    }

    void appendPolicyHtml(String html) {
        policyHtml += html;
    }

    /**
     * Shows the pending documents (their HTML, names, titles and ids) for the user to accept.
     */
    void showPolicyHtml(String html, ArrayList docNames, ArrayList names, ArrayList docIds) {
        TermsUpdateFragment update = TermsUpdateFragment.newInstance(page);
        update.htmlContent = html;
        update.docNames = docNames;
        update.pendingIds = names;
        update.docIds = docIds;
        update.policyDocs = currentDocs;
        update.show(activity.getSupportFragmentManager(), "terms");
    }
}
