/*
 * Shows the ranked list of symptoms from the analysis for the selected period. It adds a radio
 * group for the period preset and a menu entry for the date range. Each resume waits for
 * authentication, then rebuilds the data access objects, loads the shared analysis configuration,
 * fills the list from ReactionReports and checks the radio button for the saved period.
 * checkLicense either opens the purchase screen or hides every other symptom and opens the results
 * pager for the chosen one. The list is sized to its content so it can sit inside a scroll view,
 * and it is hidden on pause until the next load shows it again.
 */
package app.results;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.analysis.ReactionReports;
import app.billing.EntitlementState;
import app.billing.LicenseManager;
import app.diary.ui.ListItemListener;
import app.diary.ui.ResultsAdapter;
import app.model.Account;
import app.model.AnalysisFilter;
import app.model.SymptomType;
import app.ui.dialogs.BaseFragment;
import analysis.AnalysisConfigRepository;
import analysis.ReactionEventTypeDao;
import model.SymptomScoreView;

public class LightResultsFragment extends BaseFragment implements ListItemListener {

	/**
	 * Lets each row be measured at its natural size, with no limit from a parent.
	 */
	private static final int unspecifiedMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	
	private SQLiteDatabase database;
	private ReactionEventTypeDao entryDao;
	private ReactionReports resultsLoader;
	AnalysisConfigRepository analysisConfigDao;

	private View rootView;
	ListView resultsList;
	SymptomType selectedEntry;
	AnalysisFilter analysisConfig;
	
	/**
	 * Footer spacer. Null means the current ListView does not have one yet.
	 */
	private TextView footerView = null;

	private RadioGroup radioGroup;
	/**
	 * Created once and reused on every reload.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener;

	//////////////// LIFECYCLE METHODS ////////////////
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The up arrow is hidden here. The configuration and pager screens turn it back on in
        // their onResume.
        super.onCreate(savedInstanceState);
    	setHasOptionsMenu(true);
    	
		((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

		menu.clear();
    	inflater.inflate(R.menu.menu_r_symptoms, menu);        
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// Initialize the resources
    	rootView = inflater.inflate(R.layout.screen_lightresults, container, false);
		trackScreen("LightResultsFragment");

    	// Set up the data access objects
		initDependencies();
    	
    	// Reset the footer so that it is added to the new list
    	footerView = null;
    	
    	// Set the action bar title
    	((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Analysis");
    	
    	// Set appearance of the list
        resultsList = (ListView) rootView.findViewById(R.id.sr_list);
        // With the divider removed, getDividerHeight adds nothing when setListHeightToContent
        // sizes the list.
        resultsList.setDivider(null);
        resultsList.setVerticalScrollBarEnabled(false);
        resultsList.setOnItemClickListener(new ResultItemClickListener(this));

        ((ImageView) rootView.findViewById(R.id.infoButton)).setOnClickListener(new ResultsGuideListener(this));

        Button demoButton = (Button) rootView.findViewById(R.id.demoButton);
        demoButton.setOnClickListener(new ForwardClickListener(this));
    	
    	// Return the view
    	return rootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    	
	//////////////// INITIALIZATION METHODS ////////////////
	
	/**
	 * Initialize resources and connect them to the database via the diaryUser data object
	 */
	private void initDependencies()
	{
		// Runs again on each loadResults, so all three data access objects are built from the
		// database handle current at that moment.
		database = EncryptedDbAdapter.getInstance().getDatabase();
		Account diaryUser = SessionManager.createUserRepository();
		this.resultsLoader = new ReactionReports(database);
		this.entryDao = new ReactionEventTypeDao(database, diaryUser);
		this.analysisConfigDao = new AnalysisConfigRepository(database, diaryUser);
	}
	
	/**
	 * Sets the height of the list view so that it can be embedded in a scroll view
	 * 
	 * @param listView
	 */
	public static void setListHeightToContent(ListView listView) {
		// A null adapter leaves the height unchanged.
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;
		
		// The height is the sum of each row's measured height plus one divider between each pair
		// of rows. Because a footer is added, the adapter counted here includes it. For example,
		// two 100-pixel rows and a 20-pixel footer with no divider give 220, which becomes 250
		// after the 30-pixel padding.
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(unspecifiedMeasureSpec, unspecifiedMeasureSpec);
			totalHeight += listItem.getMeasuredHeight();
		}
	
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// A single row, as when the list holds only the footer, is forced to 600 before the extra
		// 30 is added, giving 630.
		if (listAdapter.getCount() == 1)
			params.height = 600;
		params.height += 30;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
    
	//////////////// SAVE METHODS ////////////////
	
	/**
	 * Refresh the list view and re-set all screen elements to be consistent with 
	 * new diaryUser-supplied data
	 */
	private void refreshData(){
		// Only re-runs loadResults.
		loadResults();
	};
    
	//////////////// ACTION METHODS ////////////////
	
	/**
	 * Check that the diaryUser has a valid license before showing the results for the entry
	 */
	final void checkLicense(SymptomType entry)
	{
		// Both licence checks must succeed before any decision is made. An exception shows the
		// error dialog and leaves the screen unchanged.
		boolean hasV0;
		boolean hasV1;
		try {
			hasV0 = LicenseManager.isLicensed(this.getActivity(), "analysisV0");
			hasV1 = LicenseManager.isLicensed(this.getActivity(), "analysisV1");
		} catch (Exception e) {
			showLicenseError();
			return;
		}
		// This flag also decides whether ConfigureAnalysisFragment shows the intensity rows.
		MySymptomsApplication.isInitialized = hasV1;

		// With neither licence, the purchase screen opens and the analysisV1 state is passed to
		// the licence manager. With either licence, the symptom is opened, and an analysisV1
		// holder in the grace state is also passed on.
		if (!hasV0 && !hasV1) {
			showPurchaseScreen();
			EntitlementState state = LicenseManager.getLicenseState("analysisV1");
			LicenseManager.handleLicenseState(this.getActivity(), state, "analysisV1");
		}else {
			selectEntry(entry);

			if(hasV1) {
				EntitlementState state = LicenseManager.getLicenseState("analysisV1");
				if (state == EntitlementState.IN_GRACE) {
					LicenseManager.handleLicenseState(this.getActivity(), state, "analysisV1");
				}
			}
		}
	}
	
	private void showPurchaseScreen()
	{
		((MySymptomsActivity) this.getActivity()).showFragment(DemoResultsFragment.newInstance(), true);
	}
	
	/**
	 * Builds the dialog on the application's stored context, cast to the activity, and hands that
	 * activity to LicenseErrorListener. The dialog cannot be cancelled, so OK is the only way to
	 * close it.
	 */
	private void showLicenseError()
	{
		MySymptomsActivity activity = (MySymptomsActivity) MySymptomsApplication.getInstance().appContext;
		AlertDialog.Builder licenseError = new AlertDialog.Builder(
				MySymptomsApplication.getInstance().appContext);
		licenseError.setTitle("Licensing Issue");
		licenseError
				.setMessage(
						"There was a problem accessing your license.\n\nPlease try again.\n\nIf this continues to happen, please contact support.")
				.setCancelable(false)
				.setPositiveButton("OK", new LicenseErrorListener(this, activity));
		licenseError.create().show();
	}
	
	/**
	 * Public way for other classes to open the purchase screen.
	 */
	public void openPurchase() {
		showPurchaseScreen();
	}
	
	/**
	 * Select an entry for trends viewing by diaryUser input to results list option item
	 */
	private void selectEntry(SymptomType entry)
	{
		// Mark all entries as hidden so that only this one is shown
		String where = "user_id=" + SessionManager.getInstance().getCurrentUser().id
						+ " AND deleted = 0";
		// The query matches every non-deleted symptom of the signed-in user, including the chosen
		// one, which is set visible again just below.
		ArrayList<SymptomType> matches = entryDao.queryWhere(where);
		for(SymptomType match : matches) {
			match.isVisible = false;
			entryDao.save(match, false);
		}

		// Mark this entry as visible
		entry.isVisible = true;
		entryDao.save(entry, false);
		
		// Show the data
		((MySymptomsActivity) this.getActivity()).showFragment(ResultsVerticalPagerFragment.newInstance(entry), true);
	}
	
	/**
	 * Order matters: initDependencies must run before populateList, which reads resultsLoader.
	 * analysisConfig must be loaded before both populateList and the radio selection.
	 */
	private void loadResults()
	{
		// Ignore if no user is signed in
		if (SessionManager.getInstance().getCurrentUser() == null) return;
				
		// Show the results list
		if (resultsList != null)
			resultsList.setVisibility(View.VISIBLE);

		// Re-initialize the data access objects
		initDependencies();
		
		// Get configuration data
		if (SessionManager.getInstance() != null && SessionManager.getInstance().getCurrentUser() != null){
			// Symptom id -1 selects the configuration shared by the whole results list, kept apart
			// from the per-symptom rows.
			analysisConfig = this.analysisConfigDao.getOrCreate(-1L, SessionManager.getInstance().getCurrentUser().id);
		} else {
			MySymptomsApplication.getInstance().reportError("BUG: LightResultsFragment.onResume(): diaryUser == null");
		}
		
		// List the results
		populateList();
		
		// Set the radio group elements according to the settings
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);

		if (checkedChangeListener == null) {
			checkedChangeListener = new RadioCheckedListener(this);
		}

		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		if(analysisConfig != null) {
			// A period value other than 1, 2 or 3 falls back to the All button.
			int radioIndex = periodToRadioId(analysisConfig.periodPreset);
			((RadioButton) radioGroup.findViewById(radioIndex)).setChecked(true);
		}
		else {
			MySymptomsApplication.getInstance().reportError("BUG: LightResultsFragment.onResume(): analysisConfigDate == null");
		}
	}

	/**
	 * Reverse of periodToRadioId: 6 months maps to 1, 3 months to 2 and range to 3. Any other id,
	 * including the All button, maps to 0.
	 */
	final int radioIdToPeriod(int btnId) {

		return btnId == R.id.btn_6months ? 1
				: btnId == R.id.btn_3months ? 2 : btnId == R.id.btn_range ? 3 : 0;
	}

	private int periodToRadioId(int period) {
		return period == 1 ? R.id.btn_6months
				: period == 2 ? R.id.btn_3months
				: period == 3 ? R.id.btn_range : R.id.btn_all;
	}
	
	/**
	 * Populate the list
	 */
	final void populateList()
	{
		// Every row's maxScore is the first entry's weight. With weights 8 and 4, the second row
		// gets a score of 4 against a maximum of 8. With no entries, messageView is shown instead
		// and the adapter stays empty.
		ArrayList<SymptomType> entries = resultsLoader.loadReportsArchived(analysisConfig.periodPreset);
		ArrayList<SymptomScoreView> listItems = new ArrayList<SymptomScoreView>();
		
		RelativeLayout messageView = (RelativeLayout) rootView.findViewById(R.id.messageView);
		if (entries.size() > 0) {
			messageView.setVisibility(View.GONE);
		
			float maxWeight = 0.0f;
			SymptomScoreView listItem;
			for (int i = 0; i < entries.size(); i++) {
				SymptomType entry = entries.get(i);
				if (i == 0)
					maxWeight = entry.weight;
	
				listItem = new SymptomScoreView(getActivity(), null);
				listItem.text = entry.name;
				listItem.maxScore = maxWeight;
				listItem.score = entry.weight;
				listItem.item = entry;
				listItems.add(listItem);
			}

		} else {
			messageView.setVisibility(View.VISIBLE);
		}

		// Add a footer view with some padding to the bottom so that the scrollview directive can be implemented
		if (footerView == null) {
			// Added only once per ListView, since onCreateView resets footerView for each new
			// list. At a density of 2.0, 10 dp gives 20 pixels.
			footerView = new TextView(getActivity());
			int paddingDp = 10;
			float density = getResources().getDisplayMetrics().density;
			int paddingPixel = (int)(paddingDp * density);
			footerView.setHeight(paddingPixel);
			footerView.setOnClickListener(null);
			resultsList.addFooterView(footerView);
		}
	
		// The adapter must be set before sizing, because setListHeightToContent measures its rows.
		ResultsAdapter adapter = new ResultsAdapter(getActivity(), listItems, this);
		resultsList.setAdapter(adapter);
		
		setListHeightToContent(resultsList);
	}

	/**
	 * Data loads through refreshData only once authentication is ready.
	 */
	@Override
	public void onResume()
	{
        super.onResume();

		this.runWhenAuthReady(this::refreshData);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onStart() {
		super.onStart();
	}

    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}	

    @Override
    public void onPause()
    {
    	super.onPause();
    	// The list stays hidden until loadResults makes it visible again.
    	resultsList.setVisibility(View.INVISIBLE);
    }
	
	/**
	 * The config menu item opens the date range screen, not the per-symptom configuration.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if(item.getItemId() == R.id.menu_r_symptoms_config) {
			((MySymptomsActivity) this.getActivity()).showFragment(ConfigureDateRangeFragment.newInstance(), true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
