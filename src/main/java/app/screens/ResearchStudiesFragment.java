/*
 * Lists the research studies stored in the current user's userAttribs JSON and lets the user opt
 * in or out of each. buildStudyList parses the researchStudies array into the studies field and
 * creates one toggle row per study, passing each row its array index. onCheckedChanged edits the
 * matching study object in that array and shows a thank-you dialog. Edits stay in memory until the
 * Done menu item calls saveStudies, which writes the array back into the user settings and may
 * request a sync; Cancel leaves without saving.
 */
package app.screens;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.SessionManager;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter2;
import app.diary.ui.ValueCallback;
import app.model.UserSettings;
import app.ui.dialogs.BaseFragment;
import model.ResearchRow;
import model.TextHolder;

/**
 * The seek bar, spinner and most DiaryView callbacks are empty or return false; only
 * onCheckedChanged and onOptionsItemSelected act on input.
 */
public class ResearchStudiesFragment extends BaseFragment implements
        CompoundButton.OnCheckedChangeListener,
        DiaryView,
        SeekBar.OnSeekBarChangeListener,
        ValueCallback,
        AdapterView.OnItemSelectedListener {

    private View rootView;
    private ListView listView;

    /**
     * Shared by buildStudyList, onCheckedChanged and saveStudies; null until buildStudyList finds
     * a researchStudies key.
     */
    private JSONArray studies;

    public ResearchStudiesFragment() {
        this.studies = null;
    }

    /**
     * The array is written back only when studies was loaded and userAttribs already has
     * researchStudies; otherwise userAttribs is left unchanged. setCurrentUser is still called,
     * even after a JSONException.
     */
    private void saveStudies() {
        UserSettings settings = SessionManager.getInstance().getCurrentUser();
        JSONObject userAttribs = null;
        try {
            userAttribs = new JSONObject(settings.userAttribs);
            if (this.studies != null && userAttribs.has("researchStudies")) {
                userAttribs.put("researchStudies", this.studies);
                settings.userAttribs = userAttribs.toString();
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        SessionManager.getInstance().setCurrentUser(settings);
        // A sync is requested only for users with dataOptedIn set.
        if (settings.dataOptedIn) {
            MySymptomsApplication.getInstance().requestSync();
        }
    }

    /**
     * The intro text row always appears; study rows are added only when sync is not paused and the
     * user has login details.
     */
    private void buildStudyList() {
        UserSettings settings = SessionManager.getInstance().getCurrentUser();
        ArrayList items = new ArrayList();

        TextHolder textHolder = new TextHolder("The following list of research studies can be opted in/out of at any time.\n\nA web link provides information for each study.\n\nThank you for your support.\n\nPlease note that your username and any diary notes are removed from your data in all research studies - your data is completely anonymized.\n");
        items.add(textHolder);

        // Login details need a username longer than five characters and a non-null access token.
        boolean hasLoginDetails = settings.username != null && settings.username.length() > 5 && settings.accessToken != null;
        if (!MySymptomsApplication.syncPaused && hasLoginDetails) {
            try {
                JSONObject userAttribs = new JSONObject(settings.userAttribs);
                if (userAttribs.has("researchStudies")) {
                    this.studies = userAttribs.getJSONArray("researchStudies");
                    for (int i = 0; i < this.studies.length(); i++) {
                        JSONObject study = this.studies.getJSONObject(i);
                        String name = study.getString("name");
                        // Wraps the study's link value in an HTML anchor labelled Study info
                        // website.
                        String link = "<a href='" + study.getString("link") + "'>Study info website</a>";
                        long dateIn = study.getLong("optInDate");
                        long dateOut = study.getLong("optOutDate");
                        // A study counts as joined only when it has an opt-in time and no opt-out
                        // time: optInDate > 0 with optOutDate 0 is joined, while any non-zero
                        // optOutDate is not, even if optInDate is set.
                        boolean studyJoined = dateIn > 0 && dateOut == 0;
                        // The index i lets onCheckedChanged find this study again in studies.
                        ResearchRow row = new ResearchRow(name, link, studyJoined, this, i);
                        items.add(row);
                    }
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }

        TextView footerTextView = new TextView(this.getActivity());
        float scale = this.getResources().getDisplayMetrics().density;
        // Converts 15 dp to pixels, e.g. 30 px at density 2.0; the int cast drops any fraction.
        int height = (int) (15.0f * scale);
        footerTextView.setHeight(height);
        footerTextView.setOnClickListener(null);
        this.listView.addFooterView(footerTextView);

        // Passed to RowAdapter2 together with the rows.
        int[] types = new int[] { 5 };
        RowAdapter2 itemAdapter = new RowAdapter2(this.getActivity(), this, items, types);
        this.listView.setAdapter(itemAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        (( MySymptomsActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        (((AppCompatActivity) this.getActivity())).getSupportActionBar().setTitle("Research Studies");
    }

    @Override
    public void onResult(Object result, String tag)
    {
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // screen_list's info button is hidden on this screen each time the fragment starts.
        ImageView infoButton = (ImageView) this.rootView.findViewById(R.id.infoButton);
        infoButton.setVisibility(View.GONE);
    }

    @Override
    public void setTimes(String leftStart, String leftEnd){}

    @Override
    public boolean isDateSet(String tag){
        return false;
    }

    @Override
    public void showPage(int currentPage){}

    @Override
    public void setTitle2(String leftEnd){}

    @Override
    public boolean isValid(String itemId){
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.clear();
        // The menu is cleared before menu_settings is inflated, so only its items show;
        // onOptionsItemSelected handles the done and cancel ids.
        menuInflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.screen_list, container, false);
        this.trackScreen("ResearchStudiesFragment");

        this.listView = (ListView) this.rootView.findViewById(R.id.sl_list);
        this.buildStudyList();

        return this.rootView;
    }

    @Override
    public void removeEntry(String entryId){}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The button id is the index of the study in the list
        if (buttonView.getId() < this.studies.length()) {
            try {
                JSONObject study = this.studies.getJSONObject(buttonView.getId());
                Date now;
                AlertDialog.Builder builder;
                if (isChecked) {
                    now = new Date();
                    // A new opt-in resets optOutDate to 0, so buildStudyList shows the study as
                    // joined again.
                    study.put("optInDate", now.getTime());
                    study.put("optOutDate", 0);
                    builder = new AlertDialog.Builder(this.getContext());
                    builder.setTitle(study.getString("name"));
                    builder.setMessage("Thanks for joining the study.\n\nWe are extremely grateful and appreciate your contribution!").setCancelable(false).setNegativeButton("Close", new DialogCancelListener(this));
                    AlertDialog alert = builder.show();
                    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                    // Makes web links, email addresses and phone numbers in the dialog message
                    // tappable.
                    Linkify.addLinks(messageText, Linkify.ALL);
                    messageText.setGravity(Gravity.LEFT);
                    alert.show();
                } else {
                    now = new Date();
                    // Only optOutDate is set and optInDate is kept, which buildStudyList reads as
                    // not joined.
                    study.put("optOutDate", now.getTime());
                    builder = new AlertDialog.Builder(this.getContext());
                    builder.setTitle(study.getString("name"));
                    builder.setMessage("We're sorry to see you leave the study, and wish to thank you for your contribution.").setCancelable(false).setNegativeButton("Close", new DialogCancelListener2(this));
                    AlertDialog alert = builder.show();
                    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                    Linkify.addLinks(messageText, Linkify.ALL);
                    messageText.setGravity(Gravity.LEFT);
                    alert.show();
                }
                // Writes the edited study back at the same index; nothing is saved to the user
                // settings until saveStudies runs.
                this.studies.put(buttonView.getId(), study);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        MySymptomsActivity act2 = (MySymptomsActivity) this.getActivity();
        // Done saves the edited studies before going back; Cancel goes back without saving, so
        // toggles made on this screen are dropped.
        if (item.getItemId() == R.id.done) {
            this.saveStudies();
            act2.handleBack();
            return true;
        } else if (item.getItemId() == R.id.cancel) {
            act2.handleBack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void handleAction(PickerEvent event) {

    }
}
