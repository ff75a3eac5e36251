/*
 * Runs an item search screen: text typed into the search box becomes SQL queries against the local
 * encrypted database (favourites, category-filtered items or barcode matches). When local results
 * run short, it becomes paged online searches whose JSON responses add extra rows. Each result
 * source is held in its own cursor, and rebuildCursor stitches them into one MergeCursor, together
 * with header and footer rows marked by negative ids, for the list adapter. Row clicks lead to
 * selection callbacks, an item editor or a detail popup, depending on previewMode, isPicker,
 * multiSelect and parentItem, which the factory methods set. setupView, reached from onResume
 * through runWhenAuthReady, creates the DAOs that every query needs; barcode or text searches
 * handed in while the screen is away are applied on the next setupView.
 */
package app.screens2;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import analysis.FavouritesDao;
import analysis.IngestedCategoryDao;
import analysis.IngestedDetailDao;
import analysis.IngestedEventTypeDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.ServingSizeDao;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.barcode2.BarcodeResultListener;
import app.cloud.client.OnlineSearchListener;
import app.cloud.client.OnlineSearcher;
import app.cloud.client.RequestType;
import app.diary.ui.DiaryStore;
import app.diary.ui.DiaryView;
import app.diary.ui.ItemCursorAdapter;
import app.diary.ui.OptionsCallback;
import app.diary.ui.PickerEvent;
import app.helpers.SelectionHelper;
import app.model.Account;
import app.model.EventType;
import app.model.FoodItem;
import app.model.IngestedDetail;
import app.model.IngestedEvent;
import app.model.SortableRecord;
import app.model.UserSettings;
import app.ui.dialogs.BaseFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;
import com.teldanex.mysymptomsbase.uihelper.FixedListView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for online search responses and barcode scans, and is handed to the
 * item editor as a DiaryStore/DiaryView; several of those interface callbacks have empty bodies
 * here.
 */
public class NewSearchFragment extends BaseFragment implements OnlineSearchListener, BarcodeResultListener, DiaryStore, OptionsCallback, DiaryView {

    /**
     * Holds the online result rows; onSearchResult recreates it when a response has offset 0 and
     * appends to it for later pages, while local searches reset it to empty.
     */
    private MatrixCursor onlineCursor;
    /**
     * True for newSearchForItem/newSearchForEdit and false for newSearchForList; it picks the
     * favourites query, the category clause, the click routing and whether the multi-select button
     * shows.
     */
    private boolean previewMode;
    private String lastQuery;
    private Button addItemButton;
    private Button addRecipeButton;
    /**
     * onCreate sets this to false; when true, a selected row is reported to selectionCallback
     * instead of opening a popup or editor.
     */
    boolean isPicker;
    private IngestedEvent resultListener;
    private String lastSearchText;
    /**
     * Null for the item factories and the fragment itself for newSearchForList; it is passed
     * through to the item editor.
     */
    private DiaryView parentSearchListener;
    private SelectionHelper selectionHelper;
    /**
     * Gate for searchLocalIfChanged: set by searchIfTextChanged and onSourceToggled, and cleared
     * by the first search that consumes it.
     */
    private boolean queryPending;
    ImageView helpView;
    /**
     * List of IngestedDetail entries already chosen; their itemIds mark adapter rows as selected,
     * and SelectionHelper adds to or checks against it.
     */
    private ArrayList preselectedItems;
    /**
     * EventType supplied only by newSearchForList; its name ("Breakfast", "Lunch", "Dinner",
     * "Snack") switches on the extra all-favourites section, and it labels the favourites header.
     */
    private EventType category;
    private IngestedDetailDao favouritesRepo;
    private FavouritesDao itemRepo;
    private IngestedEventTypeDao eventTypeDao;
    private IngestedCategoryDao categoryDao;
    private ServingSizeDao mealDao;
    private IngestedItemDao ingestedDao;
    FixedListView listView;
    /**
     * Item category used for queries, online searches and the title; in list mode
     * initServicesIfReady derives it from category through categoryLabel.
     */
    private SortableRecord selectedCategory;
    private ItemCursorAdapter adapter;
    EditText searchText;
    private RadioGroup toggleGroup;
    private RadioGroup.OnCheckedChangeListener toggleListener;
    private FoodItem parentItem;
    /**
     * Id of the checked source toggle, either R.id.toggle_favourites or R.id.toggle_database, as
     * compared throughout runLocalSearch.
     */
    private int sourceToggleId;
    private View popupView;
    private IngestedToIngestedDao ingredientDao;
    PopupWindow detailPopup;
    private SQLiteDatabase database;
    View selectedItemView;
    private SymptomSelectionListener selectionCallback;
    Runnable pendingRunnable;
    /**
     * When non-null, local searches match this barcode exactly, the name filter and the "Show more
     * results..." footer are suppressed, and new items carry the barcode instead of a name.
     */
    private String barcode;
    private boolean pendingBarcodeSearch;
    private boolean pendingTextSearch;
    private String pendingText;
    MySymptomsActivity activity;
    private OnlineSearcher onlineSearcher;
    private View rootView = null;
    private String pendingQuery = "";
    private Cursor mergedCursor = null;
    private Cursor checksumCursor = null;
    private boolean viewCreated = false;
    /**
     * While true, the next searchOnline restarts paging at offset 0 and then clears the flag; new
     * text or switching to the database toggle sets it again.
     */
    private boolean firstPage = true;
    /**
     * Set once an online page comes back empty or a response fails, so the footer reads "No more
     * results"; runLocalSearch resets it for every new search.
     */
    private boolean noMoreResults = true;
    private boolean loadingMore = false;
    private boolean firstLoad = true;
    private boolean restoreFlag = false;
    /**
     * Set through setBusy; the next setupView then forces a fresh search and clears it.
     */
    private boolean refreshRequested = false;
    /**
     * Defaults to true; newSearchForEdit can set it false, which titles the screen "Kind of" and
     * adds the "Tap to clear selection" row when the parent item has a remoteId.
     */
    private boolean kindOfMode = true;
    boolean multiSelect = false;
    private boolean firstTimeHelp = true;
    private Cursor favouritesCursor = null;
    private Cursor allFavouritesCursor = null;
    private Cursor searchCursor = null;
    private Cursor databaseCursor = null;
    /**
     * Offset sent with the next online page request. After each response it becomes the offset
     * parsed from the response URL plus pageSize, so a response for offset=20 leaves it at 40.
     */
    private int pageOffset = 0;
    /**
     * Page size sent online and also the local threshold: 20 or more database rows add a "Show
     * more results..." row, fewer than 20 trigger an online top-up.
     */
    private int pageSize = 20;
    int savedPosition = 0;
    int savedTop = 0;
    /**
     * Set just before the item editor opens, so that the next bindEventListeners keeps the current
     * toggle instead of resetting it to favourites; that call clears it.
     */
    private boolean navigating = false;
    Handler handler = new Handler();
    private InputFilter inputFilter = new ControlCharFilter(this);
    private View.OnClickListener rowClickListener = new ReportRowListener(this);
    TextWatcher textWatcher = new SearchTextWatcher(this);

    /**
     * Takes the last segment of the URL's encoded path and URL-decodes it, so a path ending in
     * "green%20tea" gives "green tea". Any failure, including a URL without a path, is reported
     * and yields null, which onSearchResult turns into an error.
     */
    private String extractSearchTerm(String url) {
        try {
            String path = Uri.parse(url).getEncodedPath();
            return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            e.printStackTrace();
            MySymptomsApplication.getInstance().reportError("SE-4 getPageOffset exception: " + e);
            return null;
        }
    }

    /**
     * Gives an empty clause when a barcode search is active or the query is empty. Otherwise it
     * matches names that start with the query or contain a word starting with it: "app" matches
     * both "Apple" and "Green apple". runLocalSearch has already turned double quotes into single
     * quotes before the query is placed inside these double-quoted literals.
     */
    private String nameFilterClause(String query) {
        return this.barcode == null && query.length() > 0 ? " AND (ingested.name LIKE \"" + query + "%\" OR ingested.name LIKE \"% " + query + "%\")" : "";
    }

    /**
     * Rebuilds every DAO on the database and user current at the time of the call, so it runs on
     * each setupView and again from isDateSet/hasEntry when the database has been closed.
     */
    private void initServicesIfReady() {
        database = EncryptedDbAdapter.getInstance().getDatabase();
        Account user = SessionManager.createUserRepository();
        favouritesRepo = new IngestedDetailDao(database, user);
        itemRepo = new FavouritesDao(database, user);
        eventTypeDao = new IngestedEventTypeDao(database);
        categoryDao = new IngestedCategoryDao(database);
        ingestedDao = new IngestedItemDao(database, user);
        ingredientDao = new IngestedToIngestedDao(database, user);
        mealDao = new ServingSizeDao(database, user);
        onlineSearcher = new OnlineSearcher(getActivity(), this);
        activity = (MySymptomsActivity) getActivity();
        selectionHelper = new SelectionHelper(this);
        // In list mode only an EventType is known, so the matching item category is looked up by
        // its mapped name; an empty query result would make get(0) throw.
        if (selectedCategory == null && category != null) {
            String where = "name=\"" + categoryLabel(category) + "\"";
            selectedCategory = (SortableRecord) new IngestedCategoryDao(database).query(where).get(0);
        }
    }

    private void reloadScreen() {
        this.setupView();
    }

    /**
     * Pairs a child uuid with its locally stored item, or with an empty Optional, so the detail
     * popup can split found ingredients from missing ones.
     */
    private Pair pairWithItem(String uuid) {
        return new Pair<>(uuid, Optional.ofNullable(this.ingestedDao.findByUuid(uuid)));
    }

    private static boolean isMissing(Pair pair) {
        return !((Optional) pair.second).isPresent();
    }

    private static String pairName(Pair pair) {
        return (String) pair.first;
    }

    private static void logError(FirebaseCrashlytics crashlytics, String message) {
        crashlytics.recordException(new Exception(message));
    }

    private static boolean isFound(Pair pair) {
        return ((Optional) pair.second).isPresent();
    }

    private static FoodItem foundItem(Pair pair) {
        return (FoodItem) ((Optional) pair.second).get();
    }

    private static String itemName(FoodItem item) {
        return item.name;
    }

    private static String prefixNewline(String text) {
        return "\n" + text;
    }

    /**
     * Shared click path for locally stored items. Selecting an item named like the parent
     * (case-insensitive) is refused with a toast. Picker mode reports to selectionCallback:
     * multi-select toggles the row and reports either a selection or a deselection, single select
     * reports and goes back. Preview without a parent opens the editor in PREVIEW; every other
     * case shows the detail popup.
     */
    private void selectItemByUuid(String uuid) {
        FoodItem selected = ingestedDao.findByUuid(uuid);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 2);

        if (this.parentItem != null && selected.name.equalsIgnoreCase(this.parentItem.name)) {
            if (this.getActivity() != null) {
                Toast.makeText(this.getActivity(), "You can't add an item to itself!", 0).show();
            }
            return;
        }

        if (this.isPicker) {
            boolean isAdded;

            if (this.detailPopup != null && this.detailPopup.isShowing()) {
                this.detailPopup.dismiss();
            }

            if (this.multiSelect) {
                // toggleSelected reports whether the uuid is now selected, which decides between
                // onSelected and onDeselected below.
                isAdded = ((ItemCursorAdapter) this.adapter).toggleSelected(selected.uuid);
                this.adapter.notifyDataSetChanged();

                if (isAdded) {
                    this.selectionCallback.onSelected(selected);
                } else {
                    this.selectionCallback.onDeselected(selected);
                }
            } else {
                this.selectionCallback.onSelected(selected);
                this.activity.handleBack();
            }
        } else if (this.previewMode && this.parentItem == null) {
            this.openItemEditor(selected, ScreenMode.PREVIEW);
        } else {
            this.showItemDetailPopup(selected);
        }

    }

    /**
     * Search for a list item or an ingredient: a non-null parentItem means ingredients are being
     * chosen for it. No EventType is set, so rebuildCursor always uses the layout without the
     * all-favourites section.
     */
    public static final NewSearchFragment newSearchForItem(SymptomSelectionListener listener, SortableRecord category,
                                                          FoodItem parentItem, IngestedEvent event) {
        NewSearchFragment fragment = new NewSearchFragment();
        fragment.parentItem = parentItem;
        fragment.selectedCategory = category;
        fragment.selectionCallback = listener;
        fragment.resultListener = event;
        fragment.parentSearchListener = null;
        fragment.barcode = null;
        fragment.pendingBarcodeSearch = false;
        fragment.pendingTextSearch = false;
        fragment.previewMode = true;
        return fragment;
    }

    /**
     * Same setup as newSearchForItem, with the kindOfMode flag taken from the caller.
     */
    public static final NewSearchFragment newSearchForEdit(SymptomSelectionListener listener, SortableRecord category, FoodItem parentItem, IngestedEvent event, boolean kindOfMode) {
        NewSearchFragment fragment = newSearchForItem(listener, category, parentItem, event);
        fragment.kindOfMode = kindOfMode;
        fragment.lastSearchText = "";
        return fragment;
    }

    /**
     * Diary list mode: previewMode is false, the EventType drives the favourites query and header,
     * and the preselected items start out marked as selected.
     */
    public static final NewSearchFragment newSearchForList(SymptomSelectionListener callback, ArrayList items, EventType eventType, IngestedEvent event) {
        NewSearchFragment fragment = new NewSearchFragment();
        fragment.preselectedItems = items;
        fragment.category = eventType;
        fragment.selectionCallback = callback;
        fragment.resultListener = event;
        fragment.parentSearchListener = fragment;
        fragment.barcode = null;
        fragment.pendingBarcodeSearch = false;
        fragment.pendingTextSearch = false;
        fragment.previewMode = false;
        return fragment;
    }

    /**
     * Handles a single item fetched online by uuid. The body is unwrapped from "server_response"
     * when present; otherwise the object itself is parsed, because that exception is swallowed. A
     * null parse result shows an error toast on the UI thread. Routing differs from
     * selectItemByUuid: preview mode is checked first and opens the editor in VIEW when there is
     * no selection callback.
     */
    private void onItemFetched(Object rawResponse) {
        JSONObject json = (JSONObject) rawResponse;
        try {
            json = json.getJSONObject("server_response");
        } catch (Exception e) {
            e.printStackTrace();
        }
        FoodItem item = this.parseItem(json);
        if (item == null) {
            if (this.rootView != null) {
                Context ctx = this.getActivity();
                // When detached from an activity, the application context is used instead.
                if (ctx == null) ctx = MySymptomsApplication.getInstance().appContext;
                ((AppCompatActivity) ctx).runOnUiThread(new ShowErrorToastWithContext(this, ctx));
            }
            return;
        }

        if (this.previewMode) {
            if (this.selectionCallback == null) {
                this.openItemEditor(item, ScreenMode.VIEW);
            } else {
                this.showItemDetailPopup(item);
            }
        } else if (this.isPicker) {
            if (this.multiSelect) {
                boolean isAdded = ((ItemCursorAdapter) this.adapter).toggleSelected(item.uuid);
                this.adapter.notifyDataSetChanged();
                if (isAdded) {
                    this.selectionCallback.onSelected(item);
                } else {
                    this.selectionCallback.onDeselected(item);
                }
            } else {
                this.selectionCallback.onSelected(item);
                this.activity.handleBack();
            }
        } else {
            this.showItemDetailPopup(item);
        }
    }

    /**
     * Turns one page of online search results into rows. A JSONException (missing url,
     * server_response or row field) is kept in jsonError and leaves hasMore true. Any other
     * exception, such as a null search term, shows a generic toast and ends paging. After that, a
     * footer row is added and the merged list is rebuilt.
     */
    private void onSearchResult(Object resultList) {
        JSONObject response = (JSONObject) resultList;
        boolean hasMore;
        JSONException jsonError = null;
        try {
            try {
                // Without the request URL the response can't be matched to the current text or
                // page, so it is treated as malformed.
                if (!response.has("url") || response.isNull("url")) {
                    throw new JSONException("Mandatory field 'url' is missing or null");
                }

                String url = response.getString("url");
                JSONArray items = response.getJSONObject("server_response").getJSONArray("results");
                String searchTerm = extractSearchTerm(url);
                if (searchTerm == null) {
                    throw new IllegalArgumentException("Search term cannot be null for URL: " + url);
                }

                // a response for an outdated search text is ignored
                if (!this.searchText.getText().toString().trim().equalsIgnoreCase(searchTerm)) {
                    return;
                }

                // An offset of 0, which is also the result when the URL has none, starts a fresh
                // online cursor; later pages append. A page with offset=20 is appended and leaves
                // pageOffset at 40.
                this.pageOffset = parseOffset(url);
                if (this.pageOffset == 0) {
                    this.onlineCursor = this.newResultCursor();
                }

                this.pageOffset += this.pageSize;
                // An empty page ends paging: hasMore stays false, so the footer says "No more
                // results" instead of offering more.
                if (items.length() == 0) {
                    this.noMoreResults = true;
                    hasMore = false;
                } else {
                    hasMore = true;
                }

                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String uuid = item.getString("id");
                    // Items already stored locally are skipped, since the database section lists
                    // them already.
                    if (this.ingestedDao.findByUuid(uuid) == null) {
                        String name = item.getString("name");
                        String brand = item.getString("brand");
                        String baseItemName = item.getString("baseItemName");
                        String ingredientNames = item.getString("ingredientNames");
                        int ingredientCount = item.getInt("ingredientCount");
                        int usage = item.getInt("usage");
                        String source = item.isNull("source") ? null : item.getString("source");
                        int verified = item.isNull("verified") ? 0 : item.getInt("verified");
                        // The 13 values follow newResultCursor's columns: -99 as _id marks an
                        // online row, baseItemName fills both baseitem and baseitemname,
                        // accuracyscore is 0 and isitem 1.
                        this.onlineCursor.addRow(new Object[]{-99, uuid, name, brand, baseItemName, baseItemName, ingredientNames, ingredientCount, usage, 0.0F, 1, source, verified});
                    }
                }
            } catch (JSONException e) {
                jsonError = e;
                hasMore = true;
            }
        } catch (Exception e) {
            MySymptomsApplication.getInstance().reportError("SE-2 json exception: " + e);
            FragmentActivity hostActivity = this.getActivity();
            if (this.rootView != null && hostActivity != null) {
                hostActivity.runOnUiThread(new ShowErrorToast(this, hostActivity));
            }
            this.noMoreResults = true;
            e.printStackTrace();
            hasMore = false;
        }

        // For a malformed response, a server "message" field shows the fixed cloud-unavailable
        // toast and leaves hasMore true, so "Show more results..." still appears. Without that
        // field, paging ends with a generic error toast.
        if (jsonError != null) {
            jsonError.printStackTrace();
            MySymptomsApplication.getInstance().reportError("SE-1 json exception: " + response);
            try {
                showServerMessage(response.getString("message"));
            } catch (JSONException e) {
                FragmentActivity hostActivity = this.getActivity();
                if (this.rootView != null && hostActivity != null) {
                    hostActivity.runOnUiThread(new ShowErrorToastAlt(this, hostActivity));
                }
                this.noMoreResults = true;
                e.printStackTrace();
                hasMore = false;
            }
        }

        // Footer after the online rows: id -8 "Show more results..." when more may exist and no
        // barcode is active, otherwise id -9 "No more results" once paging has ended.
        MatrixCursor footer = this.newEmptyCursor();
        if (hasMore && this.barcode == null) {
            footer.addRow(new Object[]{-8, -8, "Show more results...", "", "", "", "", 0, 0, 0, 0, "", 0});
        } else if (this.noMoreResults) {
            footer.addRow(new Object[]{-9, -9, "No more results", "", "", "", "", 0, 0, 0, 0, "", 0});
        }

        Cursor[] cursors = new Cursor[]{this.onlineCursor, footer};
        this.searchCursor = new MergeCursor(cursors);
        this.rebuildCursor();
        this.loadingMore = false;
    }

    /**
     * Saves the scroll position for restoreScrollPosition on return, hides the keyboard and opens
     * the editor. This fragment is passed as owner only when a selection callback exists.
     * navigating keeps the source toggle unchanged when the screen comes back.
     */
    private void openItemEditor(FoodItem item, ScreenMode mode) {
        this.saveScrollPosition();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 2);
        NewSearchFragment owner = this.selectionCallback != null ? this : null;
        this.navigating = true;
        this.activity.showFragment(ItemDetailFragment.newInstanceForParent(owner, this.parentSearchListener, this, item, this.resultListener, mode), true);
    }

    private FoodItem parseItem(JSONObject serverResponse) {
        return FoodItem.fromJson(serverResponse);
    }

    private void dismissSearch() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 2);
        MySymptomsActivity activity = (MySymptomsActivity) getActivity();
        activity.handleBack();
    }

    /**
     * A locally stored, non-deleted item is selected at once. Otherwise it is requested online
     * with "Requesting..." and the spinner shown, and the answer comes back through
     * onServerResponse as GET_ITEM to onItemFetched.
     */
    private void selectOrFetch(String uuid) {
        FoodItem local = ingestedDao.findByUuid(uuid);

        if (local == null || local.deleted) {
            TextView statusMessage = this.rootView.findViewById(R.id.status_message);
            statusMessage.setText("Requesting...");
            this.rootView.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
            this.onlineSearcher.fetchItem(uuid);
        } else {
            this.selectItemByUuid(uuid);
        }

    }

    /**
     * Restores both the first visible row and its pixel offset saved by saveScrollPosition.
     */
    private void restoreScrollPosition() {
        this.listView.setSelectionFromTop(this.savedPosition, this.savedTop);
    }

    // -9 and -10 are header rows, -8 shows more results, -99 is an online result, -11 clears the selection
    final void onSpecialRowClick(String uuid, String name) {
        if (uuid.equalsIgnoreCase("-9")) {
            return;
        } else if (uuid.equalsIgnoreCase("-10")) {
            return;
        } else if (uuid.equalsIgnoreCase("-8")) {
            this.searchOnline(this.searchText.getText().toString().trim());
        } else if (uuid.equalsIgnoreCase("-99")) {
            this.selectOrFetch(name);
        } else if (uuid.equalsIgnoreCase("-11")) {
            this.clearSelection();
        } else {
            // Any other id is an ordinary item row; the second argument is passed on as the item
            // uuid.
            this.selectItemByUuid(name);
        }

    }

    /**
     * Closes the previous cursor before running the new query, so callers must store the returned
     * cursor back in the same field.
     */
    private Cursor requery(Cursor cursor, String sql) {
        if (cursor != null) {
            cursor.close();
        }

        return this.database.rawQuery(sql, null);
    }

    /**
     * Records the top edge of the first visible child as well, so a row scrolled half out of view
     * comes back exactly; an empty list stores 0.
     */
    private void saveScrollPosition() {
        this.savedPosition = this.listView.getFirstVisiblePosition();
        View first = this.listView.getChildAt(0);
        this.savedTop = first == null ? 0 : first.getTop();
    }

    /**
     * Fills favouritesCursor, allFavouritesCursor and databaseCursor for the current source toggle
     * or barcode, decides whether online results are needed, then rebuilds and scrolls to the top.
     * The online cursors are reset here. They are refilled later by onSearchResult.
     */
    private void runLocalSearch(String query) {
        if (this.getActivity() == null) {
            return;
        }

        this.noMoreResults = false;
        this.lastSearchText = query;
        // lastSearchText keeps the raw text while lastQuery keeps the quote-replaced form used in
        // SQL and for the length checks below.
        query = query.replaceAll("\"", "'");
        this.lastQuery = query;
        String sql = "";
        boolean database = false;
        if (this.barcode == null) {
            if (this.sourceToggleId == R.id.toggle_favourites) {
                sql = this.buildFavouriteQuery(query, this.category);
                this.favouritesCursor = this.requery(this.favouritesCursor, sql);
                // Only list mode with a meal EventType also loads favourites across the food
                // categories; in preview mode the short-circuit avoids touching the null
                // EventType.
                if (!this.previewMode && (
                        this.category.name.equalsIgnoreCase("Breakfast") ||
                        this.category.name.equalsIgnoreCase("Lunch") ||
                        this.category.name.equalsIgnoreCase("Dinner") ||
                        this.category.name.equalsIgnoreCase("Snack"))) {
                    String mealQuery = this.buildMealFavouritesQuery(this.lastQuery);
                    this.allFavouritesCursor = this.requery(this.allFavouritesCursor, mealQuery);
                }

                // The favourites source starts with empty database and online sections; only the
                // fallback below can fill them.
                this.databaseCursor = this.closeAndEmpty(this.databaseCursor);
                this.onlineCursor = this.newResultCursor();
                this.searchCursor = this.newResultCursor();
                // no favourites: fall back to the database search
                if (this.allFavouritesCursor.getCount() == 0 && this.favouritesCursor.getCount() == 0 && this.firstPage) {
                    // With nothing in either favourites section on a first page, the database
                    // toggle is checked and the database query runs instead.
                    RadioButton toggleDatabase = this.toggleGroup.findViewById(R.id.toggle_database);
                    toggleDatabase.setChecked(true);
                    sql = this.buildDatabaseQuery(this.lastQuery);
                    database = true;
                }
            } else if (this.sourceToggleId == R.id.toggle_database) {
                sql = this.buildDatabaseQuery(query);
                database = true;
            }
        } else {
            // A barcode search has no favourites sections and only queries the database for the
            // exact barcode.
            this.favouritesCursor = this.newEmptyCursor();
            this.allFavouritesCursor = this.newEmptyCursor();
            sql = this.barcodeQuery(this.barcode);
            this.onlineCursor = this.newResultCursor();
            this.searchCursor = this.newResultCursor();
            database = true;
        }

        if (database) {
            this.databaseCursor = this.requery(this.databaseCursor, sql);
        } else {
            this.databaseCursor = this.closeAndEmpty(this.databaseCursor);
            this.onlineCursor = this.newResultCursor();
            this.searchCursor = this.newResultCursor();
        }

        // Online search tops up database results only on the database toggle with more than 2
        // characters: after 0 local rows, or after fewer than pageSize. For example, 7 local rows
        // for "rice" trigger an online search, while 20 rows do not.
        if (this.databaseCursor.getCount() == 0) {
            if (this.lastQuery.length() > 2 && this.sourceToggleId == R.id.toggle_database) {
                this.searchOnline(this.lastQuery);
            }
        } else if (this.sourceToggleId == R.id.toggle_database && this.databaseCursor.getCount() < this.pageSize && this.lastQuery.length() > 2) {
            this.searchOnline(this.searchText.getText().toString().trim());
        } else {
            this.onlineCursor = this.newResultCursor();
            this.searchCursor = this.newResultCursor();
        }

        // A full local page of 20 or more rows offers "Show more results..." (id -8), whose click
        // goes online.
        if (this.lastQuery.length() > 0 && this.databaseCursor.getCount() >= this.pageSize) {
            MatrixCursor loadMoreCursor = this.newEmptyCursor();
            loadMoreCursor.addRow(new Object[]{-8, -8, "Show more results...", "", "", "", "", 0, 0, 0, 0, "", 0});
            Cursor[] cursors = new Cursor[]{this.onlineCursor, loadMoreCursor};
            this.searchCursor = new MergeCursor(cursors);
        }

        this.rebuildCursor();
        this.listView.setSelection(0);
    }

    /**
     * Called when the source toggle changes. queryPending is forced so the same text is searched
     * again under the new source. An empty favourites search goes straight to runLocalSearch and
     * bypasses the gate. The database toggle resets firstPage, so online paging restarts at offset
     * 0.
     */
    final void onSourceToggled(int toggleId) {
        this.queryPending = true;
        this.sourceToggleId = toggleId;
        String searchText = this.searchText.getText().toString().trim();
        if (this.sourceToggleId == R.id.toggle_favourites) {
            if (searchText.length() == 0) {
                this.searchFavourites(searchText);
            } else {
                this.searchLocalIfChanged(searchText);
            }
        } else {
            this.firstPage = true;
            this.searchLocalIfChanged(searchText);
        }

    }

    /**
     * Binds 12 of the 13 cursor columns to row views; "usage" shows in R.id.votes and
     * accuracyscore is not shown. The adapter is created only once and later gets new cursors
     * through swapResults.
     */
    private void setupAdapter() {
        String[] columns = new String[]{"_id", "uuid", "name", "brand", "baseitem", "baseitemname", "ingredientnames", "ingredientcount", "usage", "isitem", "source", "verified"};
        int[] views = new int[]{R.id.id, R.id.uuid, R.id.name, R.id.brand, R.id.baseitem, R.id.baseitemname, R.id.ingredientnames, R.id.ingredientcount, R.id.votes, R.id.isitem, R.id.source, R.id.verified};

        if (this.adapter == null) {
            // Rows with special behaviour are enabled only for a plain preview search without a
            // parent item.
            boolean includeSpecial = this.previewMode && this.parentItem == null;
            this.adapter = new ItemCursorAdapter(this.getActivity(), this.rowClickListener, R.layout.row_item, this.mergedCursor, columns, views, includeSpecial);
            // In list mode, the itemIds of the preselected details mark their rows as already
            // selected.
            if (!this.previewMode && this.preselectedItems != null) {
                HashSet selectedSet = new HashSet<>();
                for (IngestedDetail detail : (ArrayList<IngestedDetail>) this.preselectedItems) {
                    selectedSet.add(detail.itemId);
                }
                this.adapter.setSelected(selectedSet);
            }
        }

        this.listView.setAdapter(this.adapter);
    }

    /**
     * Selection path used by isDateSet. A -8 uuid loads more online results and a -99 row id
     * resolves the online item; both return false. Anything else is added through SelectionHelper
     * to preselectedItems, whose result is returned.
     */
    private boolean handleSelection(String rowId, String uuid) {
        if (uuid.equalsIgnoreCase("-8")) {
            this.searchOnline(this.searchText.getText().toString().trim());
            return false;
        }
        if (rowId.equalsIgnoreCase("-99")) {
            this.selectOrFetch(uuid);
            return false;
        }
        FoodItem item = this.ingestedDao.findByUuid(uuid);
        return this.selectionHelper.addItem(item, this.preselectedItems);
    }

    private void searchFavourites(String query) {
        this.runLocalSearch(query);
    }

    /**
     * Wires all view listeners on each setupView, after the adapter exists.
     */
    private void bindEventListeners() {
        listView.setOnItemClickListener(new ItemOpenListener(this));
        searchText.addTextChangedListener(textWatcher);
        searchText.setOnEditorActionListener(new HideKeyboardListener(this));
        addItemButton.setOnClickListener(new EnableOnClickListener(this));
        // The recipe button only shows for the Foods category and is hidden otherwise.
        if (selectedCategory != null && selectedCategory.name.equalsIgnoreCase("Foods")) {
            addRecipeButton.setOnClickListener(new DisableOnClickListener(this));
        } else {
            addRecipeButton.setVisibility(View.GONE);
        }
        ImageButton multiSelectButton = rootView.findViewById(R.id.multiSelectButton);
        // Multi-select is hidden in preview mode; in list mode the button reflects the current
        // multiSelect state.
        if (this.previewMode) {
            multiSelectButton.setVisibility(View.INVISIBLE);
        } else {
            multiSelectButton.setOnClickListener(new ToggleSelectedListener(this));
            multiSelectButton.setSelected(multiSelect);
        }
        listView.setOnScrollListener(new HideKeyboardOnScrollListener(this));
        // Input is capped at 64 characters and also passed through the control-character filter.
        InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(64), this.inputFilter};
        searchText.setFilters(filterArray);
        rootView.findViewById(R.id.button_scan).setOnClickListener(new OpenDetailsClickListener(this));
        rootView.findViewById(R.id.button_cancel).setOnClickListener(new ClearSearchClickListener(this));
        helpView.setVisibility(View.INVISIBLE);
        helpView.setOnClickListener(new HideAndFocusClickListener(this));
        // The toggle listener is attached only once, since the field keeps it across view reuse.
        if (toggleListener == null) {
            toggleListener = new RadioCheckedListener(this);
            toggleGroup.setOnCheckedChangeListener(toggleListener);
        }
        // A fresh entry starts on favourites, while a return from the item editor keeps the
        // previous toggle.
        if (!this.navigating) {
            RadioButton toggleFavourites = toggleGroup.findViewById(R.id.toggle_favourites);
            toggleFavourites.setChecked(true);
        } else {
            this.navigating = false;
        }
    }

    /**
     * Shows the fixed cloud-unavailable toast on the UI thread, but only while the view exists and
     * the fragment is attached.
     */
    private void showServerMessage(String message) {
        if (this.rootView != null && this.getActivity() != null) {
            this.getActivity().runOnUiThread(new ShowCloudUnavailableToast(this));
        }

    }

    /**
     * Creates a new item from the typed text and opens the editor in CREATE. The text is
     * lower-cased with its first letter capitalised, so "GREEN Tea" becomes "Green tea". An item
     * named like the parent is refused. During a barcode search the new item gets the barcode and
     * no name.
     */
    final void createItemFromText(boolean ingredient) {
        String displayName = this.searchText.getText().toString().trim().replaceAll("\"", "'");
        String lowerCase = displayName.toLowerCase();
        displayName = "";
        if (lowerCase.length() > 0) {
            displayName = Character.toString(lowerCase.charAt(0)).toUpperCase();
        }

        if (lowerCase.length() > 1) {
            displayName += lowerCase.substring(1);
        }

        if (this.parentItem != null && displayName.equalsIgnoreCase(this.parentItem.name)) {
            if (this.getActivity() != null) {
                Toast.makeText(this.getActivity(), "You can't add an item to itself!", 0).show();
            }

            return;
        }

        FoodItem newItem = new FoodItem();
        if (this.barcode != null) {
            newItem.name = null;
            newItem.barcode = this.barcode;
        } else {
            newItem.name = displayName;
            newItem.barcode = null;
        }

        newItem.ingredientOnly = ingredient;
        // Preview mode takes the category id directly; list mode looks the category up again by
        // selectedCategory's name, where an empty result would make get(0) throw.
        if (this.previewMode) {
            newItem.category = this.selectedCategory.id;
            this.openItemEditor(newItem, ScreenMode.CREATE);
        } else {
            String where = "name=\"" + this.selectedCategory.name + "\"";
            SortableRecord category = (SortableRecord) categoryDao.query(where).get(0);
            newItem.category = category.id;
            this.openItemEditor(newItem, ScreenMode.CREATE);
        }

    }

    /**
     * Fills the shared popup view with name, brand, base item, barcode and ingredient list, then
     * shows it. Any failure, including a missing anchor row, is recorded to Crashlytics with the
     * item id and the popup stays hidden.
     */
    private void showItemDetailPopup(FoodItem item) {
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        try {
            this.popupView.findViewById(R.id.item_uuid_label).setVisibility(View.GONE);
            this.popupView.findViewById(R.id.item_uuid).setVisibility(View.GONE);
            this.popupView.findViewById(R.id.item_synonyms_label).setVisibility(View.GONE);
            this.popupView.findViewById(R.id.item_synonyms).setVisibility(View.GONE);
            ((TextView) this.popupView.findViewById(R.id.item_name)).setText(item.name);
            TextView brandLabel = this.popupView.findViewById(R.id.item_brand_label);
            TextView brandValue = this.popupView.findViewById(R.id.item_brand);
            boolean hasBrand = item.brand != null;
            brandLabel.setVisibility(hasBrand ? View.VISIBLE : View.GONE);
            brandValue.setVisibility(hasBrand ? View.VISIBLE : View.GONE);
            if (hasBrand) {
                brandValue.setText(item.brand);
            }

            TextView labelRemote = this.popupView.findViewById(R.id.item_kindof_label);
            TextView valueRemote = this.popupView.findViewById(R.id.item_kindof);
            // When the base item isn't stored locally, the label still shows, but the value keeps
            // whatever text it last had.
            if (item.remoteId != null) {
                FoodItem remote = ingestedDao.findByUuid(item.remoteId);
                if (remote != null) {
                    labelRemote.setVisibility(View.VISIBLE);
                    valueRemote.setVisibility(View.VISIBLE);
                    valueRemote.setText(remote.name);
                } else {
                    labelRemote.setVisibility(View.VISIBLE);
                    valueRemote.setVisibility(View.VISIBLE);
                }
            } else {
                labelRemote.setVisibility(View.GONE);
                valueRemote.setVisibility(View.GONE);
            }

            TextView barcodeView = this.popupView.findViewById(R.id.item_barcode);
            if (item.barcode != null) {
                barcodeView.setVisibility(View.VISIBLE);
                barcodeView.setText(item.barcode);
            } else {
                barcodeView.setVisibility(View.GONE);
            }

            TextView contentsView = this.popupView.findViewById(R.id.item_contents);
            // Single quotes in the uuid are doubled to fit the quoted SQL literal.
            String where = "ingestedparentuuid = '" + String.valueOf(item.uuid).replace("'", "''") + "'";
            List<Pair> childPairs = (List<Pair>) ingredientDao.getChildUuids(where).stream()
                    .map(childUuid -> pairWithItem((String) childUuid)).collect(Collectors.toList());
            // Missing ingredients are listed by uuid, recorded as one Crashlytics exception and
            // added after the found names. Found "Milk" and "Sugar" plus one missing uuid give
            // "-Milk\n-Sugar\nCannot find items: <uuid>.".
            List<String> missingNames = childPairs.stream().filter(NewSearchFragment::isMissing)
                    .map(NewSearchFragment::pairName).collect(Collectors.toList());
            Optional<String> warning = missingNames.isEmpty() ? Optional.empty()
                    : Optional.of(missingNames.stream().collect(Collectors.joining(",", "Cannot find items: ", ".")));
            warning.ifPresent(message -> logError(crashlytics, message));
            List<FoodItem> foundItems = childPairs.stream().filter(NewSearchFragment::isFound)
                    .map(NewSearchFragment::foundItem).collect(Collectors.toList());
            contentsView.setText((foundItems.isEmpty() ? ""
                    : foundItems.stream().map(NewSearchFragment::itemName).collect(Collectors.joining("\n-", "-", "")))
                    + warning.map(NewSearchFragment::prefixNewline).orElse(""));
            Display display = this.getActivity().getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            if (this.detailPopup == null) {
                // Width is the screen width minus 140 pixels; a height of -2 is
                // ViewGroup.LayoutParams.WRAP_CONTENT. The popup is created once and resized on
                // later calls.
                this.detailPopup = new PopupWindow(this.popupView, screenSize.x - 140, -2, true);
            } else {
                this.detailPopup.setWidth(screenSize.x - 140);
                this.detailPopup.setHeight(-2);
            }

            // A background drawable lets outside touches dismiss the focusable popup; tapping its
            // content dismisses it too.
            this.detailPopup.setBackgroundDrawable(new ColorDrawable());
            this.detailPopup.setFocusable(true);
            this.detailPopup.setOutsideTouchable(true);
            this.detailPopup.getContentView().setOnClickListener(new DismissPopupOnClick(this));
            int[] anchorLocation = new int[2];
            if (this.selectedItemView == null) {
                throw new Exception("mSelectedItemView is null");
            }

            this.selectedItemView.getLocationOnScreen(anchorLocation);
            // Gravity 0 places the popup at a fixed offset of 70, 150 from the root window's
            // corner.
            this.detailPopup.showAtLocation(this.rootView, 0, 70, 150);
        } catch (Exception e) {
            Exception exception = new Exception("error for: " + item.id, e);
            crashlytics.recordException(exception);
        }

    }

    /**
     * Reads the "firstTime_OrganizerSearch" flag from the user's attribute JSON. When it is true,
     * the help overlay shows and the flag is saved back as false, with the user marked as changed
     * and unsynced and a sync requested, so the hint shows only once. Missing keys leave
     * firstTimeHelp at its previous value.
     */
    private void showFirstTimeHint() {
        try {
            JSONObject attribs = new JSONObject(SessionManager.getInstance().getCurrentUser().userAttribs);
            JSONObject timeJson = attribs.getJSONObject("firstTime");
            this.firstTimeHelp = timeJson.getBoolean("firstTime_OrganizerSearch");
            if (this.firstTimeHelp) {
                this.helpView.setVisibility(View.VISIBLE);
                timeJson.put("firstTime_OrganizerSearch", false);
                attribs.put("firstTime", timeJson);
                UserSettings currentUser = SessionManager.getInstance().getCurrentUser();
                currentUser.userAttribs = attribs.toString();
                currentUser.lastModified = new Date();
                currentUser.syncStatus = 0;
                SessionManager.getInstance().setCurrentUser(currentUser);
                MySymptomsApplication.getInstance().requestSync();
            }
        } catch (JSONException e) {
            // attributes without first-time flags are ignored
        }

    }

    /**
     * Section order: favourites header, favourites, no-results row, database results, an empty
     * spacer cursor, then online results with their footer. List-mode meal types also get an
     * all-favourites header and rows after the favourites. The && tests bind tighter than ||, so
     * the short layout is used for preview mode, for a missing EventType, or for any non-meal
     * EventType.
     */
    private void rebuildCursor() {
        MatrixCursor favouritesHeaderCursor = this.buildFavouritesCursor();
        MatrixCursor allFavouritesHeaderCursor = this.buildAllFavouritesCursor();
        MatrixCursor noResultsCursor = this.buildNoResultsCursor();
        MatrixCursor emptyCursor = this.newResultCursor();
        if (this.previewMode || this.category == null || !this.category.name.equalsIgnoreCase("Breakfast") && !this.category.name.equalsIgnoreCase("Lunch") && !this.category.name.equalsIgnoreCase("Dinner") && !this.category.name.equalsIgnoreCase("Snack")) {
            Cursor[] cursors = new Cursor[]{favouritesHeaderCursor, this.favouritesCursor, noResultsCursor, this.databaseCursor, emptyCursor, this.searchCursor};
            this.mergedCursor = new MergeCursor(cursors);
        } else {
            Cursor[] cursors = new Cursor[]{favouritesHeaderCursor, this.favouritesCursor, allFavouritesHeaderCursor, this.allFavouritesCursor, noResultsCursor, this.databaseCursor, emptyCursor, this.searchCursor};
            this.mergedCursor = new MergeCursor(cursors);
        }

        this.swapResults(this.mergedCursor);
    }

    /**
     * Reports a deselection with a null item, then hides the keyboard and leaves the screen.
     */
    private void clearSelection() {
        selectionCallback.onDeselected(null);
        dismissSearch();
    }

    /**
     * Runs on every resume: services first, since all queries need the DAOs. The adapter and the
     * first search come only on first load, after which the saved scroll position is restored
     * instead. Then come listeners, refresh, hint, keyboard, title and any pending barcode or text
     * search. viewCreated is set last.
     */
    private void setupView() {
        initServicesIfReady();
        if (this.firstLoad) {
            this.firstLoad = false;
            this.setupAdapter();
            // "X!X" differs from the trimmed box text, even when the box is empty, so
            // searchIfTextChanged always runs the initial search.
            this.lastSearchText = "X!X";
            this.searchIfTextChanged();
        } else {
            this.restoreScrollPosition();
        }

        this.bindEventListeners();
        if (this.refreshRequested) {
            this.refreshRequested = false;
            // Resetting to "" forces a new search unless the box is empty, since "" then equals
            // the current text.
            this.lastSearchText = "";
            this.searchIfTextChanged();
        }

        this.showFirstTimeHint();
        // The keyboard opens only when no hint is showing, no barcode search is pending and the
        // box is empty; in every other case it is hidden.
        if (!this.firstTimeHelp && !this.pendingBarcodeSearch && this.searchText.length() == 0) {
            this.searchText.requestFocus();
            this.searchText.post(new ShowKeyboardRunnable(this));
        } else {
            InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.searchText.getWindowToken(), 2);
        }

        // Title priority: "Kind of" for kindOfMode false, then "Ingredients" when a parent item
        // exists, then the category name, then "Search".
        if (!this.kindOfMode) {
            ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle("Kind of");
        } else if (this.parentItem != null) {
            ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle("Ingredients");
        } else if (this.selectedCategory != null && this.selectedCategory.name != null) {
            ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(this.selectedCategory.name);
        } else {
            ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle("Search");
        }

        // Pending searches are applied only now, after the adapter and listeners exist, and each
        // is cleared once used.
        if (this.pendingBarcodeSearch) {
            this.reapplyQuery();
            this.pendingBarcodeSearch = false;
        }

        if (this.pendingTextSearch) {
            this.searchText.setText(this.pendingText);
            this.searchLocalIfChanged(this.pendingText);
            this.pendingTextSearch = false;
        }

        this.viewCreated = true;
    }

    /**
     * Shows the barcode in the box, runs the local search when queryPending is set, and starts the
     * online barcode search.
     */
    private void reapplyQuery() {
        this.searchText.setText(this.barcode);
        this.searchLocalIfChanged(this.barcode);
        this.onlineSearcher.searchBarcode(this.barcode);
    }

    private void swapResults(Cursor cursor) {
        this.adapter.swapCursor(cursor);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Consumes queryPending, so one change runs at most one search. Favourites cursors are closed
     * and emptied and online results reset before the search. Both branches end in runLocalSearch.
     */
    private void searchLocalIfChanged(String query) {
        if (!this.queryPending) {
            return;
        }
        this.queryPending = false;
        this.lastSearchText = query;
        this.favouritesCursor = this.closeAndEmpty(this.favouritesCursor);
        this.allFavouritesCursor = this.closeAndEmpty(this.allFavouritesCursor);
        this.onlineCursor = this.newResultCursor();
        this.searchCursor = this.newResultCursor();
        if (this.barcode == null && this.sourceToggleId == R.id.toggle_favourites) {
            this.searchFavourites(query);
        } else {
            this.runLocalSearch(query);
        }
    }

    /**
     * Needs at least 3 characters, otherwise a toast explains this. The first page resets the
     * offset to 0; onSearchResult advances pageOffset after each response. selectedCategory must
     * be set, since its id is sent.
     */
    private void searchOnline(String query) {
        if (query.length() >= 3) {
            TextView statusMessage = this.rootView.findViewById(R.id.status_message);
            statusMessage.setText("Searching...");
            this.rootView.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
            if (this.firstPage) {
                this.pageOffset = 0;
                this.firstPage = false;
            }

            this.onlineSearcher.search(query, this.selectedCategory.id, this.pageOffset, this.pageSize);
        } else if (this.getActivity() != null) {
            Toast toast = Toast.makeText(this.getActivity(), "Online search requires a minimum of 3 characters", 0);
            toast.show();
        }

    }

    /**
     * Exact barcode match among the current user's non-deleted items, selecting the same 13
     * columns as the other queries; single quotes are doubled for the literal.
     */
    private String barcodeQuery(String barcode) {
        String escapedBarcode = barcode.replace("'", "''");
        String sql = "select ingested._id, ingested.uuid, ingested.name, ingested.brand, ingested.baseitem, (SELECT ib.name FROM ingested ib WHERE ib.uuid = ingested.baseItem) AS baseitemname, ingested.ingredientnames, ingested.ingredientcount, ingested.usage, ingested.accuracyscore, ingested.isitem, ingested.source, ingested.verified from ingested where barcode = '" + escapedBarcode + "' AND deleted=0 AND user='" + SessionManager.createUserRepository().uuid + "'";
        return sql;
    }

    /**
     * Picks the category: in list mode, and in preview mode without a parent, that is
     * selectedCategory, while an ingredient search in preview mode uses the parent item's own
     * category. Foods, Drinks and Supplements are then searched together in three cases:
     * ingredient searches whose category is Foods or Drinks, any Drinks search, and list-mode
     * Foods without a parent. Otherwise only the single category is searched. With ids 3, 4 and 7
     * the combined clause is "(ingestedcategory_id=3 OR ingestedcategory_id=4 OR
     * ingestedcategory_id=7)".
     */
    private String categoryClause() {
        String where;
        SortableRecord category;
        if (!previewMode) {
            category = this.selectedCategory;
        } else if (this.parentItem != null) {
            category = categoryDao.findById(this.parentItem.category);
        } else {
            category = this.selectedCategory;
        }
        // ingredients and food or drink lists search foods, drinks and supplements together
        if (this.parentItem != null &&
                (category.name.equalsIgnoreCase("Foods") ||
                        category.name.equalsIgnoreCase("Drinks"))) {
            where = "(";
            ArrayList<SortableRecord> categories = categoryDao.query("name=\"Foods\" OR name=\"Drinks\" OR name=\"Supplements\"");

            for (int i = 0; i < categories.size(); ++i) {
                SortableRecord cat = categories.get(i);
                if (i > 0) {
                    where = where + " OR ";
                }

                where = where + "ingestedcategory_id=" + cat.id;
            }
            where = where + ")";
        } else if ((previewMode || this.parentItem != null ||
                !category.name.equalsIgnoreCase("Foods")) &&
                !category.name.equalsIgnoreCase("Drinks")) {
            where = "ingestedcategory_id=" + category.id;
        } else {
            where = "(";
            ArrayList<SortableRecord> categories = categoryDao.query("name=\"Foods\" OR name=\"Drinks\" OR name=\"Supplements\"");

            for (int i = 0; i < categories.size(); ++i) {
                SortableRecord cat = categories.get(i);
                if (i > 0) {
                    where = where + " OR ";
                }

                where = where + "ingestedcategory_id=" + cat.id;
            }
            where = where + ")";
        }

        return where;
    }

    /**
     * Same 13 columns as the SQL select lists, so online rows, synthetic rows and database rows
     * line up inside one MergeCursor; every addRow must supply 13 values.
     */
    private MatrixCursor newResultCursor() {
        return new MatrixCursor(new String[]{"_id", "uuid", "name", "brand", "baseitem", "baseitemname", "ingredientnames", "ingredientcount", "usage", "accuracyscore", "isitem", "source", "verified"});
    }

    /**
     * The "No results found" row needs the database, favourites and online sections all present
     * and empty; the all-favourites section is not checked.
     */
    private MatrixCursor buildNoResultsCursor() {
        MatrixCursor cursor = this.newEmptyCursor();
        if (this.databaseCursor != null && this.databaseCursor.getCount() == 0
                && this.favouritesCursor != null && this.favouritesCursor.getCount() == 0
                && this.onlineCursor != null && this.onlineCursor.getCount() == 0) {
            cursor.addRow(new Object[]{-9, -9, "No results found", "", "", "", "", 0, 0, 0, 0, "", 0});
        }

        return cursor;
    }

    /**
     * Favourites header, only when favourites exist: "Favorites for <EventType name>" in list
     * mode, otherwise "All Favorites". The clear-selection row (id -11) comes first when
     * kindOfMode is false and the parent item has a remoteId.
     */
    private MatrixCursor buildFavouritesCursor() {
        MatrixCursor cursor = this.newEmptyCursor();
        if (this.favouritesCursor != null && this.favouritesCursor.getCount() != 0) {
            String header = this.category != null ? "Favorites for " + this.category.name : "All Favorites";
            if (!this.kindOfMode && this.parentItem.remoteId != null) {
                cursor.addRow(new Object[]{-11, -11, "Tap to clear selection", "", "", "", "", 0, 0, 0, 0, "", 0});
            }

            cursor.addRow(new Object[]{-10, -10, header, "", "", "", "", 0, 0, 0, 0, "", 0});
            if (this.favouritesCursor == null || this.favouritesCursor != null && this.favouritesCursor.getCount() == 0) {
                cursor.addRow(new Object[]{-9, -9, "No matching favorites", "", "", "", "", 0, 0, 0, 0, "", 0});
            }

        }
        return cursor;
    }

    /**
     * Most-used favourites come first.
     */
    private String favouriteOrderClause() {
        return " ORDER BY favourites.totalcount DESC";
    }

    /**
     * Both forms keep only favourites with a positive totalcount for the current user's
     * non-deleted items; these WHERE conditions drop items without a favourites row despite the
     * LEFT JOIN. Preview mode filters by item category and sorts by name, while list mode filters
     * by EventType id and sorts by use count.
     */
    private String buildFavouriteQuery(String query, EventType category) {
        String sql;
        if (this.previewMode) {
            sql = "SELECT DISTINCT ingested._id, ingested.uuid, ingested.name, ingested.brand, ingested.baseitem, (SELECT ib.name FROM ingested ib WHERE ib.uuid = ingested.baseItem) AS baseitemname, ingested.ingredientnames, ingested.ingredientcount, ingested.usage, ingested.accuracyscore, ingested.isitem, ingested.source, ingested.verified FROM ingested LEFT JOIN favourites on ingested.uuid = favourites.ingesteduuid WHERE favourites.user_id = "
                    + SessionManager.getInstance().getCurrentUser().id
                    + " AND favourites.totalcount > 0"
                    + " AND ingested.ingestedcategory_id=" + this.selectedCategory.id
                    + " AND ingested.deleted=0 AND ingested.user='" + SessionManager.createUserRepository().uuid + "'";
            sql = sql + nameFilterClause(query) + this.orderClause();
        } else {
            sql = "SELECT DISTINCT ingested._id, ingested.uuid, ingested.name, ingested.brand, ingested.baseitem, (SELECT ib.name FROM ingested ib WHERE ib.uuid = ingested.baseItem) AS baseitemname, ingested.ingredientnames, ingested.ingredientcount, ingested.usage, ingested.accuracyscore, ingested.isitem, ingested.source, ingested.verified FROM ingested LEFT JOIN favourites on ingested.uuid = favourites.ingesteduuid WHERE favourites.ingestedeventtype_id = "
                    + category.id
                    + " AND favourites.user_id = "
                    + SessionManager.getInstance().getCurrentUser().id
                    + " AND favourites.totalcount > 0"
                    + " AND ingested.deleted=0 AND ingested.user='" + SessionManager.createUserRepository().uuid + "'";
            sql = sql + nameFilterClause(query) + this.favouriteOrderClause();
        }

        return sql;
    }

    /**
     * Maps an EventType name to an item category name, case-insensitively; "Drink" gives "Drinks",
     * and any unlisted name, such as "Breakfast", falls back to "Foods".
     */
    private String categoryLabel(EventType category) {
        String label;
        if (category.name.equalsIgnoreCase("Drink")) {
            label = "Drinks";
        } else if (category.name.equalsIgnoreCase("Food")) {
            label = "Foods";
        } else if (category.name.equalsIgnoreCase("Medication")) {
            label = "Medications";
        } else if (category.name.equalsIgnoreCase("Supplements")) {
            label = "Supplements";
        } else if (category.name.equalsIgnoreCase("Stress")) {
            label = "Stressors";
        } else if (category.name.equalsIgnoreCase("Exercise")) {
            label = "Exercises";
        } else if (category.name.equalsIgnoreCase("Environment")) {
            label = "Environment";
        } else if (category.name.equalsIgnoreCase("Other")) {
            label = "Other";
        } else {
            label = "Foods";
        }
        return label;
    }

    /**
     * Category-filtered search over the current user's non-deleted items, with the optional name
     * filter, sorted by name, usage and accuracy score.
     */
    private String buildDatabaseQuery(String query) {
        String sql = "SELECT ingested._id, ingested.uuid, ingested.name, ingested.brand, ingested.baseitem, (SELECT ib.name FROM ingested ib WHERE ib.uuid = ingested.baseItem) AS baseitemname, ingested.ingredientnames, ingested.ingredientcount, ingested.usage, ingested.accuracyscore, ingested.isitem, ingested.source, ingested.verified FROM ingested WHERE "
                + this.categoryClause()
                + " AND deleted=0 AND ingested.user='" + SessionManager.createUserRepository().uuid + "'";
        return sql + this.nameFilterClause(query) + this.orderClause();
    }

    private MatrixCursor newEmptyCursor() {
        return new MatrixCursor(new String[]{"_id", "uuid", "name", "brand", "baseitem", "baseitemname", "ingredientnames", "ingredientcount", "usage", "accuracyscore", "isitem", "source", "verified"});
    }

    /**
     * Closes the old cursor when there is one and returns an empty cursor, so the field stays
     * non-null for the getCount checks.
     */
    private MatrixCursor closeAndEmpty(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        return this.newEmptyCursor();
    }

    /**
     * Header for the all-favourites section, added only when that section has rows.
     */
    private MatrixCursor buildAllFavouritesCursor() {
        MatrixCursor cursor = this.newEmptyCursor();
        if (this.allFavouritesCursor != null && this.allFavouritesCursor.getCount() != 0) {
            cursor.addRow(new Object[]{-10, -10, "All Favorites", "", "", "", "", 0, 0, 0, 0, "", 0});
        }

        return cursor;
    }

    /**
     * Favourites across categoryClause's categories with the name filter, ordered inside a
     * subquery; the outer SELECT DISTINCT adds the base item name and drops duplicate rows.
     */
    private String buildMealFavouritesQuery(String query) {
        String orderClause = orderClause();
        String sql = "SELECT DISTINCT _id, uuid, name, brand, baseitem, (SELECT ib.name FROM ingested ib WHERE ib.uuid = baseItem) AS baseitemname, ingredientnames, ingredientcount, usage, accuracyscore, isitem, source, verified FROM (SELECT ingested._id, ingested.uuid, ingested.name, ingested.brand, ingested.baseitem, ingested.ingredientnames, ingested.ingredientcount, ingested.usage, ingested.accuracyscore, ingested.isitem, ingested.source, ingested.verified FROM ingested LEFT JOIN favourites on ingested.uuid = favourites.ingesteduuid WHERE favourites.user_id = "
                + SessionManager.getInstance().getCurrentUser().id + " AND favourites.totalcount > 0 AND " + categoryClause() + " AND ingested.deleted=0 AND ingested.user='"
                + SessionManager.createUserRepository().uuid + "' " + nameFilterClause(query);
        return sql + orderClause + ")";
    }

    private String orderClause() {
        return " ORDER BY ingested.name, ingested.usage, ingested.accuracyscore";
    }

    /**
     * Reads the "offset" query parameter; it gives 0 when the parameter is absent, and also when
     * it can't be parsed, which is reported.
     */
    private int parseOffset(String url) {
        try {
            Uri uri = Uri.parse(url);
            String offsetStr = uri.getQueryParameter("offset");
            if (offsetStr != null) {
                return Integer.parseInt(offsetStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MySymptomsApplication.getInstance().reportError("SE-3 getPageOffset exception: " + e);
        }
        return 0;
    }

    /**
     * Every resume rebuilds the screen through setupView, but only once runWhenAuthReady calls
     * back.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MySymptomsActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        runWhenAuthReady(this::reloadScreen);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onReplaced(String uuid, String parentUuid) {
    }

    @Override
    public void showMessage(String text) {
        // The text is only stored here; the next setupView types it into the box and searches it.
        this.pendingText = text;
        this.pendingTextSearch = true;
    }

    @Override
    public void onServerResponse(Object list, RequestType requestType) {
        // The spinner shown by searchOnline or selectOrFetch is hidden before the response is
        // dispatched by its request type.
        this.rootView.findViewById(R.id.spinner).setVisibility(View.INVISIBLE);
        if (requestType == RequestType.ITEM_SEARCH) {
            onSearchResult(list);
        } else if (requestType == RequestType.GET_ITEM) {
            onItemFetched(list);
        }
    }

    @Override
    public void onScanned(String barcode) {
        // The barcode is only stored here; the next setupView runs the barcode search through
        // reapplyQuery.
        this.barcode = barcode;
        this.pendingBarcodeSearch = true;
    }

    @Override
    public void setTimes(String uuid, String parentUuid) {
    }

    @Override
    public boolean isDateSet(String uuid) {
        // The DAOs are rebuilt when the database has been closed since setupView last ran.
        if (!this.database.isOpen()) {
            this.initServicesIfReady();
        }

        // Row id "0" never matches -99, so only the -8 check and the SelectionHelper path apply.
        return handleSelection("0", uuid);
    }

    @Override
    public void setBusy(boolean requested) {
        // The next setupView repeats the current search when this is true.
        this.refreshRequested = requested;
    }

    @Override
    public void showPage(int selectedView) {
    }

    /**
     * Compares case-insensitively after trimming. A real change clears the barcode once the view
     * exists, unless a barcode search is pending, so editing the text leaves barcode mode. It also
     * restarts online paging and forces the local search through queryPending.
     */
    protected void searchIfTextChanged() {
        String q = this.searchText.getText().toString().trim();
        if (!q.equalsIgnoreCase(this.lastSearchText)) {
            this.queryPending = true;
            if (!this.pendingBarcodeSearch && this.viewCreated) {
                this.barcode = null;
            }

            this.firstPage = true;
            this.searchLocalIfChanged(q);
        }
    }

    @Override
    public void setTitle2(String uuid) {
    }

    @Override
    public boolean isValid(String uuid) {
        // Delegates the check to SelectionHelper against the preselected items.
        return selectionHelper.matchesName(uuid, preselectedItems);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setHasOptionsMenu(true);
        this.viewCreated = false;
        this.isPicker = false;
        // Empty starting cursors keep the count checks in runLocalSearch and rebuildCursor from
        // meeting null cursors.
        this.searchCursor = this.newResultCursor();
        this.databaseCursor = this.newEmptyCursor();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Earlier menu entries are cleared so only this screen's menu shows.
        menu.clear();
        menuInflater.inflate(R.menu.menu_o_search, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedState) {
        this.trackScreen("NewSearchFragment");
        // The root view, list footer and popup view are inflated once and reused. On later calls
        // the kept root is detached from its previous parent so it can be returned again.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.screen_newsearch, container, false);
            this.listView = this.rootView.findViewById(R.id.searchable_list);
            this.searchText = this.rootView.findViewById(R.id.search_text);
            this.helpView = this.rootView.findViewById(R.id.help_view);
            this.popupView = layoutInflater.inflate(R.layout.screen_popup, container, false);
            this.listView.setFooterDividersEnabled(false);
            this.listView.setHeaderDividersEnabled(false);
            LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The add buttons live in a list footer view, so they sit below the last result row.
            View footerView = inflater.inflate(R.layout.button_footer_view, null, false);
            this.listView.addFooterView(footerView);
            this.toggleGroup = this.rootView.findViewById(R.id.toggleGroup);
            this.addItemButton = footerView.findViewById(R.id.addItemButton);
            this.addRecipeButton = footerView.findViewById(R.id.addRecipeButton);
        } else {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        }

        return this.rootView;
    }

    @Override
    public void removeEntry(String uuid) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean hasEntry(String uuid) {
        if (!this.database.isOpen()) {
            this.initServicesIfReady();
        }

        // Reports the item to the selection callback when one exists, and returns true in every
        // case.
        FoodItem item = ingestedDao.findByUuid(uuid);
        SymptomSelectionListener listener = this.selectionCallback;
        if (listener != null) {
            listener.onSelected(item);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done menu item just leaves the screen; selections have already been reported as they
        // were made.
        if (item.getItemId() == R.id.menu_o_search_done) {
            this.activity.handleBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void handleAction(PickerEvent eventType) {
    }
}
