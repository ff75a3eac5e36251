/*
 * Builds the More screen: a list of section headers and icon rows for account management, reports,
 * help pages and contact, plus the click handling that opens each one. Each start runs reload
 * through runWhenAuthReady, which fetches the database, decides whether the research row appears
 * and rebuilds the adapter. The rows added in buildMenu and the position arithmetic in
 * MoreMenuItemClickListener depend on the same two conditions, premium entitlement and
 * researchEnabled, so adding, removing or reordering a row means changing both.
 */
package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.billing.LicenseManager;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter2;
import app.diary.ui.ValueCallback;
import app.model.UserSettings;
import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.List;

import icons.IconMapper;

import model.IconTextRow;
import model.TextValue;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DiaryView, selection, seek bar and value callbacks to satisfy those contracts; most
 * of those overrides further down are empty or return false, and RowAdapter2 receives this
 * fragment as its second argument.
 */
public class MoreFragment extends BaseFragment implements DiaryView, AdapterView.OnItemSelectedListener,
SeekBar.OnSeekBarChangeListener, ValueCallback {

	/**
	 * Inflated layout, kept so setupViews can find the info button on each refresh.
	 */
	private View rootView;
    /**
     * The same ListView is used across refreshes; each buildMenu call replaces its adapter, while
     * its single footer stays.
     */
    private ListView listView;
    /**
     * Set in onCreateView and again on every refresh; IconMapper reads icon ids from it when the
     * menu is built.
     */
    private SQLiteDatabase database;
    /**
     * Captured in onCreate and used for the entitlement check in buildMenu.
     */
    private MySymptomsActivity activity;
    /**
     * Package-private so MoreMenuItemClickListener can read it; setupViews recomputes it before
     * calling buildMenu, so the list and the click offsets see the same value.
     */
    boolean researchEnabled = false;
  
    /**
     * Check if research studies available to this user.
     * @return true if available
     */
    private boolean hasResearchStudies(){
    	boolean result = false;
        SessionManager sessionManager = SessionManager.getInstance();
        UserSettings user = sessionManager.getCurrentUser();
		// A user counts as signed in only with a username longer than five characters and a
		// non-null access token; a four-character username, for example, yields false without any
		// JSON being parsed.
		boolean authed = (user != null && user.username != null &&
				user.username.length() > 5 && user.accessToken != null);

		// While sync is paused, the research row stays hidden whatever the stored attributes say.
		if(!MySymptomsApplication.syncPaused && authed){
			try {
                // Parses the user's attribute string as JSON; the row shows only if a
                // researchStudies array exists with at least one entry, and malformed JSON leaves
                // the result false.
                JSONObject json = new JSONObject(user.userAttribs);
				result = json.has("researchStudies") && json.getJSONArray("researchStudies").length() > 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	return result;
    }
    
    /**
	 * Set a reference to the database.
	 */
	private void loadDatabase() {
        // Takes the shared database from the EncryptedDbAdapter singleton; nothing in this class
        // opens or closes it.
        this.database = EncryptedDbAdapter.getInstance().getDatabase();

	}  
	
	private void reload(){
		
		refresh();
	}
	
	/**
	 * Send an email.
	 * @param addresses - emails
	 * @param subject - string
	 * @param message - string
	 */
    private void sendEmail(String[] addresses, String subject, String message) {

        // ACTION_SEND carrying the recipients, subject and body as extras; the chooser lets the
        // user pick any app that accepts the intent.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                addresses);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            // An ActivityNotFoundException from startActivity is caught and reported with a short
            // toast instead of ending the screen.
            Toast.makeText(this.getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
	
    /**
     * Set up view elements.
     */
	private void setupViews() {

        // Recomputed on every refresh, so signing in or pausing sync changes the menu the next
        // time reload runs.
        researchEnabled = hasResearchStudies();

        ImageView infoButton=(ImageView) rootView.findViewById(R.id.infoButton);
        // A new listener is attached on each refresh; setOnClickListener replaces the previous one
        // rather than adding another.
        infoButton.setOnClickListener(new InfoButtonListener(this));

        listView.setOnItemClickListener(new MoreMenuItemClickListener(MoreFragment.this));

        buildMenu();

	}

    /**
     * Send enhancement suggestions via email.
     */
    final void sendEnhancementEmail(){

        // The body opens with a prompt and blank lines for the user's own text, then appends
        // device details; the release and incremental build strings are joined without a
        // separator.
        String sCh = "Please provide details of your suggested enhancement below.\n\n\n\n\n\nThank you - your suggestions are greatly appreciated.\n\n";
        sCh = sCh + "OS Version: " + android.os.Build.VERSION.RELEASE + android.os.Build.VERSION.INCREMENTAL + "\n";
        sCh = sCh + "OS API Level: " + android.os.Build.VERSION.SDK_INT + "\n";
        sCh = sCh + "Device: " + android.os.Build.DEVICE + "\n";
        sCh = sCh + "Model: " + android.os.Build.MODEL + "\n";
        sCh = sCh + "App: v" + MySymptomsApplication.appVersion;

        String[] addresses_smail= { "enhancements@appstudio.example" };
        sendEmail(addresses_smail, "mySymptoms Enhancement Suggestion (Android)", sCh);
    }

	/**
	 * Reload the database and rebuild the views.
	 */
	private void refresh() {

		// The database is loaded first because setupViews calls buildMenu, whose IconMapper needs
		// it.
		loadDatabase();
		setupViews();
	}

    private void buildMenu(){

        // Mixed list in which TextValue entries are section headers and IconTextRow entries are
        // rows; the click listener counts each entry, headers included, as one position.
        ArrayList<Object> menu = new ArrayList<Object>();

        IconMapper im = new IconMapper(database);

        // MANAGE
        menu.add(new TextValue("MANAGE"));
        // UPGRADE (if free)
        if(!LicenseManager.isEntitled(activity,"premium")){

            // Without the premium entitlement, the upgrade row sits at position 1, right after the
            // MANAGE header, and pushes every later entry down by one.
            int gold_icon_id = im.getIconId("diamond_gold");

            // Every row uses the same id string, flags and trailing value and differs only in icon
            // and label, so the click listener tells rows apart by position alone.
            IconTextRow row = new IconTextRow("-1", gold_icon_id, "Upgrade to Premium", null, false, true, -1);
            menu.add(row);
        }
        // (Subscriptions)
        {
            int sub_icon_id = im.getIconId("subscriptions");

            IconTextRow row = new IconTextRow("-1", sub_icon_id, "Subscriptions", null, false, true, -1);
            menu.add(row);
        }
        // (Reminders)
        {
            int clock_icon_id = im.getIconId("clock");

            IconTextRow row = new IconTextRow("-1", clock_icon_id, "Reminders", null, false, true, -1);
            menu.add(row);
        }
        // (User Settings)
        {
            int users_icon_id = im.getIconId("users");

            IconTextRow row = new IconTextRow("-1", users_icon_id, "User Settings", null, false, true, -1);
            menu.add(row);
        }
        // Research Studies
        if(researchEnabled){
            // Added only when researchEnabled is true; it moves every REPORTS, INFO and CONTACT
            // entry down by one position.
            int clock_icon_id = im.getIconId("research");

            IconTextRow row = new IconTextRow("-1", clock_icon_id, "Research Studies", null, false, true, -1);
            menu.add(row);
        }
        // REPORTS
        menu.add(new TextValue("REPORTS"));
        // (Diary Report)
        {
            int tag_icon_id = im.getIconId("report");

            // Example: for a free user with research enabled, this row lands at position 7 (MANAGE
            // header 0, upgrade 1, four manage rows 2 to 5, REPORTS header 6).
            IconTextRow row = new IconTextRow("-1", tag_icon_id, "Diary Report", null, false, true, -1);
            menu.add(row);
        }
        // (Shared with Clinicians)
        {
            int tag_icon_id = im.getIconId("icon_share_orange");

            IconTextRow row = new IconTextRow("-1", tag_icon_id, "Share Diary with Clinicians", null, false, true, -1);
            menu.add(row);
        }
        // INFO
        menu.add(new TextValue("INFO"));
        // (QUICK START)
        {
            int info_icon_id = im.getIconId("quick_start");

            IconTextRow row = new IconTextRow("-1", info_icon_id, "Quick Start", null, false, true, -1);
            menu.add(row);
        }
        // (FAQs)
        {
            int info_icon_id = im.getIconId("faq");

            IconTextRow row = new IconTextRow("-1", info_icon_id, "Frequently Asked Questions", null, false, true, -1);
            menu.add(row);
        }
        // (User Guide)
        {
            int info_icon_id = im.getIconId("book");

            IconTextRow row = new IconTextRow("-1", info_icon_id, "User Guide", null, false, true, -1);
            menu.add(row);
        }
        // (About, Terms & Privacy)
        {
            int info_icon_id = im.getIconId("info");

            IconTextRow row = new IconTextRow("-1", info_icon_id, "About, Terms & Privacy", null, false, true, -1);
            menu.add(row);
        }
        // (Review)
        {
            int review_icon_id = im.getIconId("star");

            IconTextRow row = new IconTextRow("-1", review_icon_id, "Review", null, false, true, -1);
            menu.add(row);
        }
        // (Follow Us on Twitter)
        {
            int tw_icon_id = im.getIconId("twitter");

            IconTextRow row = new IconTextRow("-1", tw_icon_id, "Follow", null, false, true, -1);
            menu.add(row);
        }
        // (Like us on Facebook)
        {
            int fb_icon_id = im.getIconId("facebook");

            IconTextRow row = new IconTextRow("-1", fb_icon_id, "Like", null, false, true, -1);
            menu.add(row);
        }
        // CONTACT
        menu.add(new TextValue("CONTACT"));
        // (Problem Report)
        {
            int problem_icon_id = im.getIconId("warning");

            IconTextRow row = new IconTextRow("-1", problem_icon_id, "Report an Issue", null, false, true, -1);
            menu.add(row);
        }
        // (Enhancement suggestion)
        {
            int bulb_icon_id = im.getIconId("bulb");

            // Last menu entry; with both the upgrade and research rows present it sits at position
            // 19, matching the listener's offset + 17 + researchOffset.
            IconTextRow row = new IconTextRow("-1", bulb_icon_id, "Suggest an Improvement", null, false, true, -1);
            menu.add(row);
        }

		TextView spacer = new TextView(this.getActivity());
		// 15 density-independent pixels converted to pixels, for example 30 px at density 2.0; the
		// cast drops any fraction.
		spacer.setHeight((int)(15 * this.getResources().getDisplayMetrics().density));
		spacer.setOnClickListener(null);
		// refresh runs on every start while the ListView persists, so the spacer footer is added
		// only the first time.
		if(listView.getFooterViewsCount() == 0){
			listView.addFooterView(spacer);
		}

        // Passed unchanged to RowAdapter2 together with the entry list; a new adapter replaces the
        // old one on every build.
        int[] mRowViewTypes = {4,4,2,1};
        RowAdapter2 ra = new RowAdapter2(getActivity(),this, menu, mRowViewTypes);
        listView.setAdapter(ra);
    }

	/**
	 * Set up the action bar and build the menu once authentication is ready.
	 */
	@Override
	public void onStart(){
		super.onStart();

        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("More");

		
		// Every start rebuilds the list through reload, so entitlement or research changes made on
		// other screens show up on return.
		runWhenAuthReady(this::reload);
	}
	
	/**
	 * on create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Cached for buildMenu's entitlement check; the cast fails if the host is any other
		// activity type.
		activity = (MySymptomsActivity) this.getActivity();
	}
	
	/**
	 * Clear the options menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu( menu,  menuInflater);
        menu.clear();
	}
	
	/** Inflate the layout for this fragment */
  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState ) {      
    
  rootView = inflater.inflate( R.layout.screen_more, container, false );  
  trackScreen("MoreFragment");
  loadDatabase();

  // Only looked up here, so setupViews and buildMenu must not run before onCreateView has created
  // the view.
  listView = (ListView) rootView.findViewById(R.id.sl_list);

      
  return rootView;
  }

  /**
   *  Nothing to do here.
   */
  @Override
  public void setTitle2(String title) {}

   /**
   *  Nothing to do here.
   */
  @Override
  public void removeEntry(String formattedDate) {

  }

  
   /**
   *  Nothing to do here.
   */
  @Override
  public void setTimes(String remindAt, String expireAt) {}

   /**
   *  Nothing to do here.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { }

   /**
   *  Nothing to do here.
   */
  @Override
  public void onNothingSelected(AdapterView<?> parent) {}

   /**
   *  Nothing to do here.
   */
  @Override
  public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {}

   /**
   *  Nothing to do here.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

   /**
   *  Nothing to do here.
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public boolean isValid(String formattedValue) {
    return false;
  }

	@Override
	public void handleAction(PickerEvent event) {
		
	}

	@Override
	public void onResult(Object value, String tag) {
		
	}

	/**
	 * Defers entirely to the base class; this screen adds no menu items.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean isDateSet(String formattedDate) {
		return false;
	}

	@Override
	public void showPage(int pageNumber) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}



}
