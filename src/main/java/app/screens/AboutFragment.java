/*
 * Shows the About screen: a three-row list (terms, privacy, third-party notices) and a version
 * line read from the package manager. Taps go through AboutItemClickListener. The two policy rows
 * call loadPolicyDocument, which sends a GET to the sync server with this fragment as the
 * listener. onResponse then builds the document URL from the returned name and opens it in a
 * WebFragment. The remaining interface callbacks have empty bodies or fixed false answers.
 */
package app.screens;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.client.ApiRequest;
import app.cloud.client.ApiResponseListener;
import app.cloud.client.CloudRequestTask;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter2;
import app.diary.ui.ValueCallback;
import app.ui.dialogs.BaseFragment;
import model.IconTextRow;

public class AboutFragment extends BaseFragment implements DiaryView, SeekBar.OnSeekBarChangeListener, ValueCallback, AdapterView.OnItemSelectedListener, ApiResponseListener {
    private View rootView;
    private ListView sectionList;

    /**
     * The picker, spinner, seek bar and value callbacks below do nothing; isDateSet and isValid
     * always answer false.
     */
    @Override
    public void handleAction(PickerEvent event) {
    }

    @Override
    public boolean isDateSet(String value) {
        return false;
    }

    @Override
    public boolean isValid(String value) {
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Asks the sync server for the current document named policyName ("terms" or "privacy"); the
     * answer arrives in onResponse.
     */
    final void loadPolicyDocument(String policyName) {
        ApiRequest apiRequest = new ApiRequest(RequestType.SYNCCLOUD_GET, MySymptomsApplication.syncUrl, "/public/policy_doc/current_policy_doc/" + policyName, HttpMethod.GET,
                null, true);
        // The request runs asynchronously with this fragment as the listener, so the result
        // reaches onResponse later. getActivity() is read at call time.
        new CloudRequestTask(this.getActivity(), this).execute(new ApiRequest[]{apiRequest});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for options-menu callbacks so onCreateOptionsMenu can empty the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes any items already in the menu, so this screen shows no options.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.screen_about, container, false);

        trackScreen("AboutFragment");

        this.sectionList = (ListView) this.rootView.findViewById(R.id.sl_list);
        // The listener switches on row position, so it depends on the row order built in
        // populateSections.
        this.sectionList.setOnItemClickListener(new AboutItemClickListener(this));

        this.populateSections();

        String app_packageName = this.getActivity().getPackageName();

        // Falls back to the static package name when the activity reports none.
        if(app_packageName == null) {
            app_packageName = MySymptomsActivity.packageName;
        }

        // These defaults stay when the package lookup throws, which yields the text "Version .0".
        int version_code = 0;
        String version_name = "";

        try {
            PackageInfo pInfo = this.getActivity().getPackageManager().getPackageInfo(app_packageName, 0);
            version_code = pInfo.versionCode;
            version_name = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        TextView subTitle = (TextView) this.rootView.findViewById(R.id.textView1);
        // For example, versionName "2.4" and versionCode 51 give "Version 2.4.51".
        subTitle.setText("Version " + version_name + "." + version_code);
        return this.rootView;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onResult(Object value, String tag) {
    }

    @Override
    public void removeEntry(String value) {
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // A null response is ignored and no page opens.
        if(jsonObject != null) {
            try {
                // The status value is read only so that a response lacking it throws JSONException
                // and skips opening the page. The value itself is not checked.
                jsonObject.getInt("http_statusCode");
                JSONObject serverResponse = jsonObject.getJSONObject("server_response");
                String docName = serverResponse.getString("docName");
                // The document is served from the sync server's policy_docs path under the name
                // the server returned.
                String url = MySymptomsApplication.syncUrl + "/policy_docs/" + docName;
                String title = "";

                // The title is chosen by searching the whole URL. "terms" is tested before
                // "privacy", and a URL containing neither gets an empty title.
                if(url.contains("terms")) {
                    title = "Terms of Use";

                } else if(url.contains("privacy")) {
                    title = "Privacy Policy";
                }

                MySymptomsActivity mySymptomsActivity = (MySymptomsActivity) this.getActivity();
                // The response can arrive after the fragment has left its activity; getActivity()
                // is then null and nothing is shown.
                if (mySymptomsActivity == null) {
                    return;
                }
                mySymptomsActivity.showFragment(WebFragment.newInstance(title, url, false), true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MySymptomsActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle("About");
    }

    private void populateSections() {
        ArrayList<IconTextRow> sectionsList = new ArrayList<>();
        // Row order matters: positions 0, 1 and 2 are what AboutItemClickListener switches on.
        sectionsList.add(new IconTextRow("-1", -1, "Terms of Use", null, false, true, -1));
        sectionsList.add(new IconTextRow("-1", -1, "Privacy Policy", null, false, true, -1));
        sectionsList.add(new IconTextRow("-1", -1, "Third Party Notices", null, false, true, -1));
        int[] icons = new int[]{3};
        RowAdapter2 adapter = new RowAdapter2(this.getActivity(), this, sectionsList, icons);
        this.sectionList.setAdapter(adapter);
    }

    @Override
    public void setTimes(String first, String second) {
    }

    @Override
    public void setTitle2(String value) {
    }

    @Override
    public void showPage(int page) {
    }
}
