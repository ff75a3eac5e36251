/*
 * Displays a policy document in a WebView. onCreateView inflates the layout and asks the sync
 * server, through CloudRequestTask, which current file belongs to docName. The reply arrives in
 * onResponse, which builds a URL under the server's policy_docs path and loads it. A progress bar
 * shows while the request runs and is hidden when any reply arrives.
 */
package app.startup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import app.cloud.client.ApiRequest;
import app.cloud.client.ApiResponseListener;
import app.cloud.client.CloudRequestTask;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import app.ui.dialogs.BaseFragment;
import app.ui.dialogs.DialogUtils;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyDocFragment extends BaseFragment implements ApiResponseListener {
    private View rootView;
    public FragmentActivity activity;
    public Fragment childManager;
    /**
     * Must be set before the view is created, since onCreateView uses it to build the request
     * path.
     */
    public String docName;

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Terms & Conditions + Privacy Policy");
        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (this.rootView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard for this view's window each time the screen resumes.
            imm.hideSoftInputFromWindow(this.rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onCreateOptionsMenu, where the menu is cleared.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.screen_terms, container, false);
        // Runs after rootView is assigned, because loadPolicyDoc looks up the progress bar in it.
        this.loadPolicyDoc(this.docName);
        WebView myWebView = this.rootView.findViewById(R.id.webView1);
        // JavaScript stays off for the downloaded page, and the transparent background lets the
        // layout behind show through.
        myWebView.getSettings().setJavaScriptEnabled(false);
        myWebView.setBackgroundColor(Color.TRANSPARENT);
        ImageButton closeButton = this.rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new OpenRegisterClickListener(this));
        return this.rootView;
    }

    private void loadPolicyDoc(String docName) {
        // For example, docName "terms" gives the path /public/policy_doc/current_policy_doc/terms,
        // which is sent as a GET to syncUrl.
        String resourcePath = "/public/policy_doc/current_policy_doc/" + docName;
        ApiRequest request = new ApiRequest(RequestType.SYNCCLOUD_PUBLIC_GET, MySymptomsApplication.syncUrl, resourcePath, HttpMethod.GET, null, true);
        ProgressBar progressBar = this.rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        new CloudRequestTask(getActivity(), this).execute(request);
    }

    @Override
    public void onResponse(JSONObject response) {
        ProgressBar progressBar = this.rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        try {
            // A null response only hides the progress bar; no page loads and no dialog appears.
            if (response != null) {
                JSONObject server_response = response.getJSONObject("server_response");
                // The server names the actual file, so a returned docName of "doc1" loads syncUrl
                // + "/policy_docs/doc1".
                String docUrl = MySymptomsApplication.syncUrl + "/policy_docs/" + server_response.getString("docName");
                WebView myWebView = this.rootView.findViewById(R.id.webView1);
                myWebView.loadUrl(docUrl);
            }
        }
        catch (JSONException jex) {
            jex.printStackTrace();
            DialogUtils.showDialog(getActivity(), "Connection Error", "Sorry - unable to connect to web to view document.\n\nPlease retry when you have an internet connection.");
        }
    }
}
