/*
 * Searches the current user's ingested items by name prefix as the user types, for one reaction
 * type, keeping only items with a positive average score for that type. SearchTextWatcher calls
 * runSearch on each edit. runSearch queries the encrypted database and swaps the resulting cursor
 * into an ItemCursorAdapter through showCursor; an empty box or the clear button swaps in null
 * instead. When nothing matches, a one-row MatrixCursor with uuid -9 is shown carrying a message,
 * and SearchItemClickListener ignores taps on it. The keyboard is shown on start when the box is
 * empty and hidden when the view is destroyed.
 */
package app.results;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import analysis.IngestedItemDao;
import app.diary.ui.ItemCursorAdapter;
import app.model.SymptomType;
import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import net.sqlcipher.database.SQLiteDatabase;

public class SearchResultsFragment extends BaseFragment {

	private View contentView;
	/** A cursor adapter object is the bridge between the List View and the SQLite database. */
	private ItemCursorAdapter cursorAdapter;
	private SQLiteDatabase database;
	EditText searchText;
	ListView resultList;

	/**
	 * Set to true by SearchTextWatcher when a non-blank query runs.
	 */
	boolean searching;
	/**
	 * When true, onStart hides the keyboard instead of focusing the search box; newInstance sets
	 * it to false.
	 */
	private boolean skipFocus;
	TextWatcher searchWatcher = new SearchTextWatcher(this);
    IngestedItemDao ingredientStore;
    /**
     * The cursor now shown, or null when the list is empty; runSearch replaces it on each query.
     */
    Cursor cursor;
    SymptomType reactionType;

    final void runSearch(String query) {
        // Nothing runs while getActivity() returns null, and cursor keeps its previous value.
        if (getActivity() == null) return;

        // Double quotes become single quotes. The name is bound as a parameter with % appended, so
        // "app" matches any name that starts with it; SQLite's LIKE ignores ASCII case by default,
        // so "Apple" also matches.
        query = query.replaceAll("\"","'");
        String table = "ingested";
        // The WHERE conditions on scores drop items that have no matching score row. Only items
        // scored above zero for this reaction type remain, limited to the current user's uuid and
        // sorted by name.
        String sql = "SELECT ingested._id, ingested.uuid, ingested.name, ingested.brand, ingested.baseitem, ingested.ingredientcount, ingested.usage, ingested.isitem FROM ingested " +
                "LEFT JOIN scores ON scores.ingesteduuid=ingested.uuid " +
                "WHERE scores.reactioneventtype_id=" + this.reactionType.id + " AND scores.averagescore>0 " +
                "AND ingested.user = ? " +
                "AND " + table + ".name LIKE ? " +
                "ORDER BY " + table + ".name";
        cursor = database.rawQuery(sql, new String[] { String.valueOf(SessionManager.createUserRepository().uuid), query + "%" });
        // With no match, a single row carrying the message is shown instead; its _id and uuid are
        // -9.
        if (cursor.getCount() == 0) {
            // Placeholder row shown when nothing matches
            MatrixCursor newCursor = new MatrixCursor(new String[] { "_id","uuid", "name","brand","baseitem", "ingredientcount","usage","isitem" });
            newCursor.addRow(new Object[] { -9,-9, "Item not used in your diary","","",0,0,0});
            // The empty query cursor is closed here because showCursor only closes the cursor it
            // replaces, and this one is never shown.
            cursor.close();
            cursor = newCursor;
        }
        showCursor(cursor);
	}

	private void openDatabase() {
		database = EncryptedDbAdapter.getInstance().getDatabase();
		ingredientStore = new IngestedItemDao(database, SessionManager.createUserRepository());
	}

	private void bindAdapter() {
		// Columns and view ids pair by position: _id goes to R.id.id, usage to R.id.votes and so
		// on, so both arrays must keep the same length and order.
		String[] fromColumns = {"_id", "uuid", "name","brand","baseitem", "ingredientcount","usage","isitem" };
		int[] toViews = { R.id.id, R.id.uuid, R.id.name, R.id.brand,R.id.baseitem, R.id.ingredientcount, R.id.votes, R.id.isitem };

		// The cursor adapter supplies the data to the ListView object in the layout.
		if (cursorAdapter == null) {
			cursorAdapter = new ItemCursorAdapter(getActivity(), null,R.layout.row_item,cursor,fromColumns,toViews,true);
		}
		resultList.setAdapter(cursorAdapter);
	}

	/**
	 * Only reopens the database and the item store; it neither reruns the query nor changes the
	 * cursor shown.
	 */
	private void refreshSearch() {
		reopenDatabase();
	}

	public static final SearchResultsFragment newInstance(SymptomType reactionType) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.reactionType = reactionType;
		fragment.skipFocus = false;
		fragment.searching = false;
		return fragment;
	}

	private void reopenDatabase() {
		openDatabase();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MySymptomsActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Search Results");
		// The database is reopened only once authentication is ready.
		runWhenAuthReady(() -> refreshSearch());
	}

	/**
	 * Requires cursorAdapter to exist, which bindAdapter ensures in onCreateView.
	 */
	final void showCursor(Cursor cursor) {
		Cursor old = cursorAdapter.swapCursor(cursor);
		// swapCursor returns the previous cursor. It is closed unless it is the same object, so
		// showing null closes the current results.
		if (old != null && old != cursor) old.close();
	}

	@Override
	public void onStart() {
		super.onStart();
		// With text already present, or with skipFocus set, the keyboard is hidden. Otherwise the
		// box takes focus and the keyboard is shown after 200 ms by ShowKeyboardRunnable, which
		// first checks that the activity is still there.
		if (this.skipFocus || this.searchText.length() != 0) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.searchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		else {
			this.searchText.requestFocus();
			this.searchText.postDelayed(new ShowKeyboardRunnable(this), 200);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.contentView = (View) inflater.inflate(R.layout.screen_results_search, container, false);

		super.trackScreen("ResultsSearchFragment");

		openDatabase();

		this.searchText = (EditText) this.contentView.findViewById(R.id.search_text);
		this.searchText.addTextChangedListener(this.searchWatcher);

		this.resultList = (ListView) this.contentView.findViewById(R.id.searchable_list);
        this.resultList.setOnItemClickListener(new SearchItemClickListener(this));

		// The cancel button clears the search text and the results.
		ImageButton allIngredientsButton = (ImageButton) this.contentView.findViewById(R.id.button_cancel);
		allIngredientsButton.setOnClickListener(new ClearButtonClickListener(this));

		bindAdapter();

		return this.contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The keyboard is hidden while searchText still has a window token, before the view
		// hierarchy is torn down.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.searchText.getWindowToken(), 0);
		super.onDestroyView();
	}
}
