/*
 * Shows one day of the symptom diary and the search, sync and prompt features around it. loadData
 * runs from onResume or reloadLater once authentication is ready; it builds the DAOs over the
 * encrypted database, may raise one-off prompts, binds the action bar and page views, and calls
 * refreshDiary. refreshDiary collects that day's ingested and outcome events, plus qualifying
 * Sleep Quality entries from the night before, sorts them and hands them to DiaryEventAdapter.
 * Search runs a LIKE query over flattened ingested items and the user's symptom types. Sync state
 * and prompt flags are static fields on MySymptomsApplication that other code also reads and
 * writes.
 */
package app.symptoms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.account.SessionManager;

import app.diary.ui.DiaryEventAdapter;
import app.diary.ui.SearchResultsAdapter;

import analysis.AppConfigDao;
import analysis.IngestedEventDao;
import analysis.IngestedEventTypeDao;
import analysis.IngestedItemDao;
import analysis.ReactionDao;
import analysis.ReactionEventDao;
import analysis.ReactionEventTypeDao;
import analysis.UserRepository;

import app.cloud.client.RequestType;

import app.ui.dialogs.BaseFragment;

import app.billing.EntitlementState;
import app.billing.LicenseManager;

import app.EncryptedDbAdapter;

import app.screens2.LoopIssueFragment;

import app.model.Account;
import app.model.AppConfig;
import app.model.Reaction;
import app.model.Reaction2;
import app.model.SymptomType;
import app.model.UserSettings;

import app.analysis.Flattener;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import report.EncryptedUserStore;
import report.FlattenTask;

import sync.ItemMode;

public class DiaryPageFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Static, so it is shared by every instance: startDedupe sets it so the flatten task starts at
     * most once, and onCreateView clears it so a newly created view can start it again while the
     * application's isStarted is still false.
     */
    public static volatile boolean dedupeStarted = false;

    View rootView;
    private View syncView;
    StepListener diaryHost;
    ListView diaryList;
    /**
     * Raw list rebuilt on every refreshDiary; it mixes ingested events, outcome events and Sleep
     * Quality Reaction2 entries, so all of them must be mutually comparable for Collections.sort.
     */
    ArrayList entries;
    /**
     * Midnight of the day on show; loadData copies it from the host activity, and onDateSet writes
     * the new value back there so later reloads keep the day.
     */
    private Date selectedDate;
    View searchView;
    EditText searchText;
    ListView searchResultsList;
    private AdView mAdView;
    private TextView dayOfMonthText;
    private TextView dayOfWeekText;
    private TextView monthYearText;
    private IngestedEventDao eventDao;
    private ReactionEventDao reactionEventDao;
    ReactionDao reactionDao;
    IngestedEventTypeDao eventTypeDao;
    ReactionEventTypeDao reactionEventTypeDao;
    GestureDetector gestureDetector;
    View.OnTouchListener listTouchListener;
    private SQLiteDatabase database;
    private IngestedItemDao ingestedDao;
    // Shown when a search returns no results
    private View noResultsView;

    View searchStatusView;
    /**
     * When true, shouldShowAds returns false, updateSearchView slides the search view out instead
     * of in, and loadData hides the search view when no earlier results are restored.
     */
    boolean skipAds = false;
    private ProgressBar searchProgressBar;

    private ImageView searchButton;
    private ImageView syncButton;

    RelativeLayout helpView;
    /**
     * Set in onAttach; loadData reads the selected day from it.
     */
    private MySymptomsActivity activity;
    private FragmentActivity hostActivity = null;
    private RequestType pendingTask = null;
    /**
     * Set once the recovery dialog has been shown, so a later loadData on this instance skips the
     * feedback prompt.
     */
    private boolean emailPromptShown = false;
    /**
     * Created in onCreate and started at most once through startDedupe.
     */
    private FlattenTask flattenTask;
    private View premiumBar;


    /**
     * Applied after the 64-character length filter that bindViews installs on the search box.
     */
    private InputFilter searchFilter = new AlphaNumericInputFilter(this);

    /**
     * First visible search row: openEvent saves it before leaving, restoreListState scrolls back
     * to it, and a fresh search resets it to 0.
     */
    int scrollPosition = 0;

    TextWatcher searchWatcher = new SearchTextWatcher(this);
    private SearchResultsAdapter searchAdapter;

    /**
     * The start date is stored in the arguments in milliseconds; the day that loadData shows is
     * taken from the host activity's selectedDate.
     */
    public static final DiaryPageFragment newInstance(FragmentActivity activity, Date startDate) {
        DiaryPageFragment fragment = new DiaryPageFragment();
        fragment.hostActivity = activity;
        Bundle args = new Bundle(1);

        args.putLong("START_DATE", startDate.getTime());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on every loadData and onDateSet, so listeners are attached again each time; the
     * DateDialogClickListener is created anew with the current selectedDate. The action bar custom
     * view must already be set, which onResume does before it schedules the reload.
     */
    private void bindViews() {

        View actionbarView = ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView();

        dayOfMonthText = (TextView) actionbarView.findViewById(R.id.ddb_diarydate1);
        dayOfWeekText = (TextView) actionbarView.findViewById(R.id.ddb_diaryday1);
        monthYearText = (TextView) actionbarView.findViewById(R.id.ddb_diarymonthyear1);

        searchButton = (ImageView) actionbarView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new SearchClickListener2(this));
        searchView = rootView.findViewById(R.id.searchView);
        searchText = (EditText) rootView.findViewById(R.id.search_text);
        searchText.addTextChangedListener(searchWatcher);

        searchText.setOnEditorActionListener(new HideKeyboardEditorListener(this));
        // setFilters replaces any filters already on the box, so repeated binds keep exactly these
        // two.
        InputFilter[] filterArray = {new InputFilter.LengthFilter(64), searchFilter};
        searchText.setFilters(filterArray);

        // Posted so the hide runs after the view has been laid out.
        searchView.post(new HideViewRunnable(this));

        diaryList = (ListView) rootView.findViewById(R.id.list1);
        diaryList.setOnItemClickListener(new HistoryItemClickListener(this));
        diaryList.setOnTouchListener(listTouchListener);

        searchResultsList = (ListView) rootView.findViewById(R.id.search_results_list);
        searchResultsList.setOnItemClickListener(new CursorItemClickListener(this));

        ImageButton clearText = (ImageButton) rootView.findViewById(R.id.button_cancel);
        clearText.setOnClickListener(new ClearTextClickListener(this));

        Button closeButton = (Button) rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new ActionClickListener(this));

        Button closeEventsButton = (Button) rootView.findViewById(R.id.close2Button);
        closeEventsButton.setOnClickListener(new EventsClickListener(this));

        ImageView leftButton = (ImageView) actionbarView.findViewById(R.id.ddb_leftButton1);
        leftButton.setOnClickListener(new StepOneClickListener(this));

        ImageView rightButton = (ImageView) actionbarView.findViewById(R.id.ddb_rightButton1);
        rightButton.setOnClickListener(new StepTwoClickListener(this));

        RelativeLayout dateButton = (RelativeLayout) actionbarView.findViewById(R.id.date_button);
        dateButton.setOnClickListener(new DateDialogClickListener(this, selectedDate));

        helpView = (RelativeLayout) rootView.findViewById(R.id.help_view);
        helpView.setVisibility(View.INVISIBLE);
        // The help overlay is shown only when userAttribs parses, contains a "firstTime" object,
        // and that object lacks "firstTime_Diary"; a missing "firstTime" key or unreadable JSON
        // throws and leaves the overlay hidden.
        try {
            JSONObject jsonObject = new JSONObject(SessionManager.getInstance().getCurrentUser().userAttribs);
            JSONObject settings = jsonObject.getJSONObject("firstTime");
            if (!settings.has("firstTime_Diary"))
                helpView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            // help overlay stays hidden
        }
        helpView.setOnClickListener(new FirstTimeClickListener(this));

        syncButton = (ImageView) actionbarView.findViewById(R.id.syncButton);
        syncButton.setOnClickListener(new SyncClickListener(this));
        // Needs syncButton, which is bound on the line above.
        updateSyncIcon();
    }

    /**
     * Shows the search view with an animation
     */
    private void showSearchView() {
        // A new adapter with no cursor is made each time the search opens, so earlier results are
        // dropped.
        createSearchAdapter();
        searchResultsList.setAdapter(searchAdapter);
        searchText.setText("");

        // completely hide search view before animation
        int viewHeight = searchView.getHeight();
        // Moves the view up by its own height so it starts fully off-screen, then slides it to 0
        // over 200 ms.
        searchView.setTranslationY(-viewHeight);

        searchView.animate()
                .translationY(0)
                .setDuration(200)
                .setListener(new ShowAfterAnimationListener(this));
    }

    /**
     * Focus on the view and show the system keyboard.
     *
     * @param view the view to focus on.
     */
    final void focusAndShowKeyboard(final View view) {
        // isAdded guards getActivity while the fragment is detached; requestFocus returns false
        // when the view cannot take focus, and then no keyboard is requested.
        if (isAdded() && view.requestFocus()) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Checks if the user has bought the premium version of the app; if so toggles the search
     * view, otherwise indicates the need to buy it.
     */
    final void checkPremium() {
        // Without entitlement, the purchase prompt is shown and the method returns. With
        // entitlement, the search view is toggled, and in the IN_GRACE state a grace notice is
        // shown as well.
        EntitlementState state = LicenseManager.getEntitlement("premium");

        if (!LicenseManager.isEntitled(state)) {
            LicenseManager.showPurchasePrompt(getActivity(), state, "premium");
            return;
        }

        updateSearchView();

        if (state == EntitlementState.IN_GRACE) {
            LicenseManager.showGraceNotice(getActivity(), state, "premium");
        }
    }


    /**
     * The premium bar's upgrade button: opens the upgrade screen.
     */
    final void refreshPremium() {
        LicenseManager.showPurchasePrompt(getActivity(), LicenseManager.getEntitlement("premium"), "premium");
    }

    /**
     * Runs the search of the events and refreshes the view with the results.
     *
     * @param filter The string to search for.
     */
    final void runSearch(String filter) {

        // searchAdapter must already exist, since showSearchView creates it before any text can be
        // typed.
        noResultsView.setVisibility(View.GONE);

        // Empty text clears the results list instead of querying.
        if (filter.length() == 0) {
            swapSearchCursor(null);
            return;
        }

        rootView.findViewById(R.id.search_background).setVisibility(View.VISIBLE);

        // The first half lists ingested items that have a row in the flattened table, are not
        // marked with dcsub, and are grouped by uuid. The second half lists the current user's
        // symptom types that have at least one reaction. The type column holds the EventKind
        // ordinal as a text literal so each row's kind can be told apart later.
        String q = "SELECT i._id, '" + EventKind.INGESTED.ordinal() + "' AS type, i.uuid, i.name FROM ingested i, flattened f WHERE i.uuid = f.ingestedchild_uuid AND (i.name LIKE ? OR i.name LIKE ?) AND i.dcsub IS NULL GROUP BY i.uuid " +
                "UNION " +
                "SELECT ret._id, '" + EventKind.OUTCOME.ordinal() + "' AS type, ret.uuid, ret.name FROM reactioneventtype ret, reaction r WHERE (ret.name LIKE ? OR ret.name LIKE ?) AND r.reactioneventtype_id = ret._id AND ret.user_id = " + SessionManager.getInstance().getCurrentUser().id + " GROUP BY ret.uuid " +
                "ORDER BY ret.name ASC";

        // Each name is matched at its start or at the start of any later word. For "mil", "Milk"
        // matches "mil%" and "Oat milk" matches "% mil%", but "Camille" matches neither; SQLite
        // LIKE ignores ASCII case.
        String[] params = {filter + '%', "% " + filter + '%', filter + '%', "% " + filter + '%'};
        Cursor cursor = EncryptedDbAdapter.getInstance().getDatabase().rawQuery(q, params);

        searchResultsList.setVisibility(View.VISIBLE);
        diaryList.setVisibility(View.GONE);
        // The diary list is hidden first so only the results list is visible while the cursor is
        // swapped in.
        swapSearchCursor(cursor);

        // show/hide placeholder
        if (cursor.getCount() == 0) {
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noResultsView.setVisibility(View.GONE);
        }

        // New results start at the top; the selection task is posted so it runs after the list has
        // laid out the new cursor.
        scrollPosition = 0;
        searchResultsList.post(new RestoreSelectionTask(this));
    }

    private void createSearchAdapter() {
        searchAdapter = new SearchResultsAdapter(getActivity(), null, 0, database);
    }

    /**
     * Used only by updatePremiumBar; loadAds checks the purchase on its own and ignores skipAds.
     */
    private boolean shouldShowAds() {
        if (skipAds) return false;
        // Hide ads for premium-purchased users.
        return !LicenseManager.isPurchased(getActivity(), "premium");
    }

    private void setAdVisible(boolean visible) {
        final View adContainer = rootView.findViewById(R.id.adView);
        if (visible) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The banner width comes from computeAdSize, which fits it to the screen.
     */
    private AdView createAdView() {
        AdView adView = new AdView(getActivity());
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSize(computeAdSize());
        return adView;
    }

    /**
     * Opens the Event fragment with details of the item that was passed to the method.
     *
     * @param uuid      - unique identifier of the event or symptom to open.
     * @param eventType the event type.
     */
    final void openEvent(String uuid, int eventType) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // The scroll position is kept so restoreListState can return to this row when the user
        // comes back from the detail screen.
        scrollPosition = searchResultsList.getFirstVisiblePosition();

        MySymptomsActivity activity = (MySymptomsActivity) getActivity();
        activity.showFragment(SearchResultsFragment.newInstance(uuid, eventType), true);
    }

    private void showEmailPrompt() {
        UserSettings currentUser = SessionManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }
        if (MySymptomsApplication.getInstance().getPreferenceStore() instanceof EncryptedUserStore) {
            return;
        }

        if ((currentUser.email == null) || (currentUser.email.length() <= 5)) {
            emailPromptShown = true;
            final FragmentTransaction fm = getFragmentManager()
                    .beginTransaction();
            final DialogFragment dialog = new PasswordRecoveryFragment();
            dialog.setCancelable(false);
            dialog.show(fm, "email");
        }
    }

    /**
     * The survey is offered until its response is DONE or NO. A stored date only postpones it.
     */
    private void showIbsSurvey() {
        Date storedDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        UserSettings currentUser = SessionManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }
        String theDate = getUserSetting("ibs_survey_1_date", currentUser);
        String theResult = getUserSetting("ibs_survey_1_response", currentUser);
        // Either final answer, in any letter case, stops the survey for good.
        if ((theResult != null) && (theResult.equalsIgnoreCase("DONE"))) {
            return;
        }
        if ((theResult != null) && (theResult.equalsIgnoreCase("NO"))) {
            return;
        }
        // The stored date has day precision, so it parses to midnight of that day.
        if (theDate != null) {
            try {
                storedDate = sdf.parse(theDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long diff = storedDate.getTime()
                    - (new java.util.Date()).getTime();
            // The difference is negative for past dates, and the limit is two days in
            // milliseconds. At 36 hours after the stored midnight, diff is -129600000, which is
            // above the limit, so the method returns; past 48 hours the dialog is shown.
            if (diff > -172800000l) {
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("IBS Survey");
        builder.setMessage(
                "Do you suffer from Irritable Bowel Syndrome (IBS)?\n" +
                        "\n" +
                        "If so, we're doing a survey to better understand how it affects you, so that we can improve mySymptoms to suit your needs.\n" +
                        "\n" +
                        "We would be extremely grateful for your help.\n" +
                        "\n" +
                        "Kind regards, mySymptoms team.")
                .setCancelable(false)
                .setPositiveButton("Survey", new IbsSurveyClickListener(this, sdf, currentUser))
                .setNeutralButton("Later", new SurveyLaterListener(this, sdf, currentUser))
                .setNegativeButton("No Thanks", new SurveyNoClickListener(this, sdf, currentUser));
        // The message TextView exists only after show, so its gravity is set afterwards.
        AlertDialog alert = builder.show();
        ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.LEFT);
        alert.show();

    }

    /**
     * Called from loadData only when the adapter still has rows, typically after returning from a
     * result; the existing adapter is re-attached rather than re-queried.
     */
    private void restoreListState() {
        // Show the previous search results again
        searchResultsList.setVisibility(View.VISIBLE);
        diaryList.setVisibility(View.GONE);
        searchResultsList.setAdapter(searchAdapter);
        searchView.post(new ResetScrollRunnable(this));
        searchView.setVisibility(View.VISIBLE);
        searchResultsList.setSelection(scrollPosition);
    }

    /**
     * A failed sync with the ITEM_ASSOC issue gets a dedicated fragment instead of this dialog.
     * Otherwise the dialog text comes from the failure or busy state and ends with the last
     * successful sync time.
     */
    final void showSyncStatus() {

        if (MySymptomsApplication.syncFailed && (MySymptomsApplication.syncIssue == ItemMode.ITEM_ASSOC)) {
            FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
            new LoopIssueFragment().show(fragmentManager, "Issue");

            return;
        }

        String title;
        String message = "";
        if (MySymptomsApplication.syncFailed) {
            title = "Sync Error";
            // pendingUser carries the failure text here; a "No route to host" text (any case) is
            // replaced with a cloud-unavailable message, and any other text gets a retry hint
            // appended.
            if (MySymptomsApplication.pendingUser != null) {
                message = MySymptomsApplication.pendingUser;
                if (MySymptomsApplication.pendingUser.equalsIgnoreCase("No route to host")) {
                    message = "mySymptoms cloud is currently unavailable.\n\nPlease try again later.\n";
                } else {
                    message += "\n\nPlease try again later.\n";
                }
            } else {
                message = "Sync failed this time.\n\nPlease try again later.\n";
            }
            // Each failure shown here is logged with its text and recorded as a non-fatal
            // exception report.
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("SYNC_STATUS exception: " + MySymptomsApplication.pendingUser);
            crashlytics.recordException(new Exception("FYI"));
        } else {
            title = "Sync Status";
            if (MySymptomsApplication.syncInProgress) {
                message = "Busy sync'ing...\n";
            }
        }

        // Now add the last sync completed date settings
        SessionManager.getInstance().refreshCurrentUser();
        UserSettings currentUser = SessionManager.getInstance().getCurrentUser();
        String lastSync = "Never";
        // A value of 0 or less keeps "Never"; otherwise the time is formatted with the device's
        // locale date and time formats.
        if (currentUser.lastSyncTime > 0) {
            Format df = DateFormat.getDateFormat(getContext());
            Format tf = DateFormat.getTimeFormat(getContext());
            lastSync = df.format(currentUser.lastSyncTime) + " " + tf.format(currentUser.lastSyncTime);
        }
        message += "\nLast successful sync:\n\n" + lastSync;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", new CancelDialogListener22(this));
        // The second button is added only for failures.
        if (MySymptomsApplication.syncFailed) {
            // offer a retry option
            builder.setNegativeButton("Retry", new AppExitClickListener(this));
        }
        AlertDialog alert = builder.show();
        TextView myMessage = (TextView) alert.findViewById(android.R.id.message);
        // Turns any addresses, numbers or links in the failure text into tappable links.
        Linkify.addLinks(myMessage, Linkify.ALL);
        myMessage.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Flattens the stored items in the background, showing progress if it takes a while.
     */
    final void startFlattening() {
        // The handler is bound to the main looper so UI work and the delayed progress view run on
        // the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Scheduled 1.5 s ahead; the handler and this runnable are passed on to
        // SearchResultCallback together.
        final Runnable progressBarUpdater = this::showSyncing;
        // Show the progress view after 1.5 seconds
        handler.postDelayed(progressBarUpdater, 1500);
        final Activity activity = getActivity();

        try {
            // The worker thread only posts runFlattener back to the main handler, so the flatten
            // call itself starts on the UI thread; shutdown lets this single queued task finish
            // and then ends the executor.
            executor.execute(() -> postFlatten(handler, progressBarUpdater, activity));
            executor.shutdown();
        } catch (Exception e) {
            Log.e("DiaryPageFragment", "An error occurred during deduplication or flattening.", e);
        }
    }

    /**
     * Replaces the search view with the status view and resets the bar to 0.
     */
    private void showSyncing() {
        searchStatusView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        searchProgressBar.setProgress(0);
    }

    private void postFlatten(Handler handler, Runnable progressBarUpdater, Activity activity) {
        handler.post(() -> runFlattener(handler, progressBarUpdater, activity));
    }

    /**
     * An interrupt before the flatten starts is only logged; the progress view stays as it is.
     */
    private void runFlattener(Handler handler, Runnable progressBarUpdater, Activity activity) {
        try {
            Flattener.getInstance().flatten(searchProgressBar,
                    new SearchResultCallback(this, handler, progressBarUpdater, activity), handler);
        } catch (InterruptedException e) {
            Log.e("DiaryPageFragment", "Flattener was interrupted before starting.");
        }
    }


    /**
     * Only non-purchasers see ads. The AdView is created once, added to the container and reused
     * on later refreshes until onDestroy releases it.
     */
    private void loadAds() {
        if (!LicenseManager.isPurchased(getActivity(), "premium")) {
            setAdVisible(true);
            if (mAdView == null) {
                mAdView = createAdView();
                final RelativeLayout adContainer = (RelativeLayout) rootView.findViewById(R.id.adView);
                adContainer.addView(mAdView);
            }
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" asks AdMob for non-personalized ads.
            extras.putString("npa", "1");
            AdRequest request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mAdView.loadAd(request);
        } else {
            setAdVisible(false);
        }
    }

    /**
     * Hidden first, then shown only when shouldShowAds allows, so the bar also disappears after a
     * purchase.
     */
    private void updatePremiumBar() {

        premiumBar.setVisibility(View.GONE);

        if (shouldShowAds()) {
            premiumBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * There are three states: paused shows the same drawable as a failed sync, in progress shows a
     * spinning icon, and otherwise the icon reflects success or failure. The static syncAnimating
     * flag stops a running spin from being restarted on every refresh.
     */
    private void updateSyncIcon() {

        if (!MySymptomsApplication.syncPaused) {
            if (MySymptomsApplication.syncInProgress) {
                // onResume clears syncAnimating and the animation, so a spin starts again after
                // the fragment comes back.
                if (!MySymptomsApplication.syncAnimating) {
                    MySymptomsApplication.syncAnimating = true;
                    // spinning sync icon
                    syncButton.setImageResource(2131165957);
                    syncButton.setVisibility(View.VISIBLE);
                    // Rotates around the view's centre, a full turn every 2 s, repeating without
                    // end at constant speed because of the linear interpolator.
                    RotateAnimation anim = new RotateAnimation(0.0f,
                            360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setDuration(2000);
                    anim.setRepeatCount(Animation.INFINITE);
                    syncButton.startAnimation(anim);
                }
                return;
            }
            // Once sync stops, the flag is cleared and the spin removed before the final icon is
            // chosen.
            MySymptomsApplication.syncAnimating = false;
            syncButton.clearAnimation();
            if (MySymptomsApplication.syncFailed) {
                syncButton.setImageResource(2131165955);
            } else {
                syncButton.setImageResource(2131165956);
            }
        } else {
            syncButton.setImageResource(2131165955);
        }
    }

    /**
     * Builds the DAOs and may raise prompts, then binds views and refreshes the diary. If anything
     * throws before reactionEventTypeDao is built, the method returns early; a later failure, such
     * as in a prompt, is logged and loading continues.
     */
    private void loadData() {

        try {
            database = EncryptedDbAdapter.getInstance().getDatabase();
            diaryHost = (StepListener) getActivity();
            // Falls back to today's midnight when the host activity has no day selected.
            selectedDate = activity.selectedDate;
            // Set the date and time to midnight
            if (selectedDate == null) {
                Calendar now = GregorianCalendar.getInstance();
                now.set(java.util.Calendar.HOUR_OF_DAY, 0);
                now.set(java.util.Calendar.MINUTE, 0);
                now.set(java.util.Calendar.SECOND, 0);
                now.set(java.util.Calendar.MILLISECOND, 0);
                selectedDate = now.getTime();
            }

            Account account = new Account(SessionManager.getInstance().getCurrentUser());

            ingestedDao = new IngestedItemDao(database, account);
            reactionEventDao = new ReactionEventDao(database, account);
            eventDao = new IngestedEventDao(database, account);
            reactionDao = new ReactionDao(database, account);
            eventTypeDao = new IngestedEventTypeDao(database);
            reactionEventTypeDao = new ReactionEventTypeDao(database, account);
            updateSyncStatusFromSettings();
            // For example, username "abcdef" (six characters) with an access token is valid;
            // "abcde" is not.
            boolean validUser = (account.username != null) && (account.username.length() > 5) && (account.accessToken != null);
            // emailPromptChecked is static, so the email check runs at most once per process; when
            // it does not run, the feedback prompt may run instead.
            if (!MySymptomsApplication.emailPromptChecked && !MySymptomsApplication.syncPaused && validUser) {
                MySymptomsApplication.emailPromptChecked = true;
                showEmailPrompt();
            } else {
                // The feedback prompt is skipped after this instance showed the email dialog or
                // while prompts are suppressed app-wide.
                if (!emailPromptShown && !MySymptomsApplication.promptsSuppressed)
                    maybeShowFeedbackPrompt();
            }

            // The survey check also runs at most once per process through the static surveyChecked
            // flag.
            boolean showSurvey = shouldShowSurvey();
            if (!MySymptomsApplication.surveyChecked && showSurvey && !MySymptomsApplication.syncPaused && validUser) {
                MySymptomsApplication.surveyChecked = true;
                showIbsSurvey();
            }
        } catch (Exception ex) {
            // Only a failure before the last DAO is built stops loading.
            Log.e("Caught exception", "Yuk!", ex);
            if (reactionEventTypeDao == null)
                return;
        }

        // diaryList is null on the first load, because bindViews has not yet run; afterwards this
        // undoes the INVISIBLE set by onPause.
        if (diaryList != null)
            diaryList.setVisibility(View.VISIBLE);

        // Binding and refreshing are skipped while logged out.
        if (SessionManager.getInstance().getCurrentUser() != null) {
            bindViews();
            refreshDiary();
        }

        // Results left from before the user opened an item are shown again with refreshed icons.
        if ((searchAdapter != null) && (searchAdapter.getCount() > 0)) {
            searchAdapter.refreshIcons();
            restoreListState();
        } else {
            if (skipAds)
                hideSearchView(true);
        }
    }

    /**
     * Sets a value in the user properties.
     */
    final void putUserSetting(String key, String value, UserSettings settings) {
        try {
            JSONObject jsonObject = new JSONObject(settings.userAttribs);
            jsonObject.remove(key);
            jsonObject.accumulate(key, value);
            settings.userAttribs = jsonObject.toString();

            new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), new Account(SessionManager.getInstance().getCurrentUser())).saveUserInTransaction(settings, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when settings are null. When the prompt fires, the stored threshold always ends
     * at count + 40, overwriting the interim write of count. For example, with 90 stored and 95
     * events, the prompt shows and 135 is stored.
     */
    private void maybeShowFeedbackPrompt() {
        int count = countIngestedEvents();
        Boolean showPrompt = false;

        AppConfig settings = MySymptomsApplication.getInstance().getSettings();
        AppConfigDao appConfigDao = new AppConfigDao(EncryptedDbAdapter.getInstance().getDatabase());

        if (settings != null) {
            // reviewAtEventNumber is either a sentinel or the event count at which the next prompt fires.
            // A first check at 25 events stores 40 with no prompt. A first check at 50 events
            // prompts at once and ends up storing 90.
            if (settings.reviewAtEventNumber == -2) {  // no threshold set yet
                if (count >= 40) {
                    showPrompt = true;
                    settings.reviewAtEventNumber = count;
                } else {
                    settings.reviewAtEventNumber = 40;
                }
                appConfigDao.updateInTransaction(settings);
            } else if ((settings.reviewAtEventNumber != -1) && (settings.reviewAtEventNumber != -3)) {  // -1: review left, -3: don't ask again
                if (count >= settings.reviewAtEventNumber) {
                    showPrompt = true;
                    settings.reviewAtEventNumber = count;
                    appConfigDao.updateInTransaction(settings);
                }
            }
        }

        if (showPrompt) {
            // Overrides the threshold set above so the next prompt comes 40 events later.
            settings.reviewAtEventNumber = count + 40;
            appConfigDao.updateInTransaction(settings);
            showUsefulnessPrompt();
        }
    }

    final void refreshLicense() {
        LicenseManager.refresh();
    }

    /**
     * Guarded by both the static flag and the application's isStarted, so the flatten task starts
     * once even across fragment instances.
     */
    private void startDedupe() {
        if (dedupeStarted) {
            return;
        }
        dedupeStarted = true;
        MySymptomsApplication.getInstance().isStarted = true;
        flattenTask.start();
    }

    /**
     * A null cursor empties the results list.
     */
    private void swapSearchCursor(Cursor cursor) {
        searchAdapter.changeCursor(cursor);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Runs only while the user's isFirstLogin attribute is true: it marks firstLogin, stores
     * false, saves the user and shows the usage-data notice, so the notice appears once. A missing
     * key makes getBoolean throw, and no notice is shown.
     */
    private void updateSyncStatusFromSettings() {
        UserSettings currentUser = SessionManager.getInstance().getCurrentUser();
        if (SessionManager.getInstance().getCurrentUser() == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(currentUser.userAttribs);
            if (jsonObject.getBoolean("isFirstLogin")) {
                currentUser.firstLogin = true;
                // remove followed by accumulate keeps a single boolean value instead of an array.
                jsonObject.remove("isFirstLogin");
                jsonObject.accumulate("isFirstLogin", Boolean.FALSE);
                currentUser.userAttribs = jsonObject.toString();
                new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), new Account(SessionManager.getInstance().getCurrentUser())).saveUserInTransaction(currentUser, true);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Usage Data");
                builder.setMessage("mySymptoms collects anonymous usage data to help us improve the app. This usage data does not include any personal data.\n" +
                                "If you prefer, you can disable it under More > User Settings.\n\n" +
                                "Further information can be found in our privacy policy under More > About, Terms & Privacy.")
                        .setCancelable(false)
                        .setNegativeButton("OK", new UsageDataOkListener(this));
                // Gravity is set after show, because the message TextView exists only then.
                AlertDialog alert = builder.show();
                ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                alert.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the view up by its own height over 200 ms; resetList is handed to the animation
     * listener.
     */
    private void hideSearchView(boolean resetList) {
        int viewHeight = searchView.getHeight();
        searchView.animate()
                .translationY(-viewHeight)
                .setDuration(200)
                .setListener(new AnimationRestoreListener(this, resetList));
    }

    private void resetSoftInputMode() {
        // Called from onPause.
        requireActivity().getWindow().setSoftInputMode(2);
    }

    /**
     * The width is converted from pixels to density-independent units; for example, 1080 px at
     * density 2.75 gives 392. The banner height is then chosen for that width in the current
     * orientation.
     */
    private AdSize computeAdSize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float density = outMetrics.density;
        int adWidth = (int) (outMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    /**
     * Counts every row of ingestedevent; the result drives the review thresholds and the "Don't
     * Ask Again" button.
     */
    private int countIngestedEvents() {
        Cursor cursor = EncryptedDbAdapter.getInstance().getDatabase().rawQuery("select count(*) from ingestedevent", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Returns null when the key is absent or the JSON cannot be parsed.
     */
    private String getUserSetting(String key, UserSettings settings) {
        String value = null;
        try {
            JSONObject jsonObject = new JSONObject(settings.userAttribs);
            Log.i("DiaryPageFragment", "json = " + jsonObject);
            if (jsonObject.has(key)) {
                value = jsonObject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    final void hideKeyboard(View view) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Counts the same table as countIngestedEvents.
     */
    private boolean shouldShowSurvey() {
        Cursor cursor = EncryptedDbAdapter.getInstance().getDatabase().rawQuery("select count(*) from ingestedevent", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        // The range is exclusive at both ends: 225 gives false, 226 gives true, 999 gives true and
        // 1000 gives false.
        return count > 225 && count < 1000;
    }

    private void reloadOnResume() {
        loadData();
    }

    private void reloadFromPost() {
        loadData();
    }

    /**
     * Shows the search view if it is hidden, otherwise hides it.
     */
    public void updateSearchView() {
        if (!skipAds) {
            showSearchView();
        } else {
            hideSearchView(true);
        }
    }

    /**
     * Sets the diary's custom action bar view before anything binds to it, clears any leftover
     * sync spin, and defers loadData until authentication is ready.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(16);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(R.layout.actionbar_diary_custom);
        MySymptomsApplication.syncAnimating = false;
        if (syncButton != null) {
            syncButton.clearAnimation();
        }
        // The reload is deferred through runWhenAuthReady rather than run at once.
        runWhenAuthReady(() -> reloadOnResume());
    }

    /**
     * Registers this fragment as the application's syncManager and creates the flatten task, the
     * swipe detector and the touch forwarder that bindViews attaches to the diary list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);
        MySymptomsApplication.getInstance().syncManager = this;
        flattenTask = new FlattenTask(getActivity(), this);
        gestureDetector = new GestureDetector(new SwipeGestureListener(this));
        listTouchListener = new TouchForwarder(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves this page with no option items.
        menu.clear();
    }

    /**
     * Inflates the page and looks up the views that bindViews does not handle. The status view and
     * the no-results view start hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.screen_diary_page, container, false);

        syncView = rootView.findViewById(R.id.syncView);

        searchStatusView = rootView.findViewById(R.id.searchStatusView);
        searchStatusView.setVisibility(View.GONE);


        trackScreen("DiaryPageFragment");

        // Resetting here lets a new view start the flatten task again, as long as the application
        // has not been marked started.
        dedupeStarted = false;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

        // Premium bar up top

        premiumBar = rootView.findViewById(R.id.premiumBar);

        Button upgradeButton = (Button) rootView.findViewById(R.id.upgradeButton);

        upgradeButton.setOnClickListener(new SearchClickListener(this));
        Drawable dImg = getResources().getDrawable(2131165434);
        // The upgrade icon is drawn at 70% of its natural size with int truncation; for example,
        // 48×48 becomes 33×33.
        dImg.setBounds(0, 0, (int) (dImg.getIntrinsicWidth() * 0.7), (int) (dImg.getIntrinsicHeight() * 0.7));
        upgradeButton.setCompoundDrawables(dImg, null, null, null);
        // Placeholder starts hidden
        noResultsView = rootView.findViewById(R.id.no_results);
        noResultsView.setVisibility(View.GONE);
        searchProgressBar = (ProgressBar) rootView.findViewById(R.id.searchProgressBar);

        return rootView;
    }

    @Override
    public void onDestroy() {

        // Destroying the banner and clearing the field makes loadAds build a new one.
        if (mAdView != null) {
            mAdView.destroy();
            // a new banner goes into the next view of the page
            mAdView = null;
        }

        super.onDestroy();
    }

    /**
     * Reloads the diary entries for the selected date.
     */
    public void refreshDiary() {

        if (SessionManager.getInstance().getCurrentUser() == null)
            return; // we're logged out!

        updateSyncIcon();

        // Starts from an empty list on every refresh, so nothing from the previous day remains.
        entries = new ArrayList();

        updatePremiumBar();
        loadAds();

        if (getActivity() != null) {
            // Refresh the menu options for the host activity
            getActivity()
                    .invalidateOptionsMenu();
        }
        // Falls back to today's midnight, as loadData does.
        if (selectedDate == null) {
            // Set the date and time to midnight
            Calendar now = GregorianCalendar.getInstance();
            now.set(java.util.Calendar.HOUR_OF_DAY, 0);
            now.set(java.util.Calendar.MINUTE, 0);
            now.set(java.util.Calendar.SECOND, 0);
            now.set(java.util.Calendar.MILLISECOND, 0);
            selectedDate = now.getTime();
        }

        String theDay = DateFormat.format("dd", selectedDate).toString();
        String theDayOfWeek = DateFormat.format("EEE,",
                selectedDate).toString();
        String theMonth = DateFormat.format("MMM yy", selectedDate).toString();

        dayOfMonthText.setText(theDay);
        dayOfWeekText.setText(theDayOfWeek);
        monthYearText.setText(theMonth);

        // The next midnight is found with calendar arithmetic rather than by adding 24 hours, so a
        // day with a clock change still ends at its true midnight.
        Calendar nextDay = GregorianCalendar.getInstance();
        nextDay.setTime(selectedDate);
        nextDay.set(Calendar.HOUR_OF_DAY, 0);
        nextDay.set(Calendar.MINUTE, 0);
        nextDay.set(Calendar.SECOND, 0);
        nextDay.set(Calendar.MILLISECOND, 0);
        nextDay.add(Calendar.DATE, 1);

        // The window is half-open, from this midnight up to but not including the next one, and
        // excludes deleted rows and other users.
        String where = "datetime >= " + selectedDate.getTime() + " AND datetime < " + nextDay.getTime().getTime() + " AND deleted = 0 AND user_id = " + SessionManager.getInstance().getCurrentUser().id;

        ArrayList entryRecs = eventDao.findActive(where);
        entries.addAll(entryRecs);

        where = "datetime >= " + selectedDate.getTime() + " AND datetime < " + nextDay.getTime().getTime() + " AND deleted = 0 AND user_id = " + SessionManager.getInstance().getCurrentUser().id;

        // Outcome events use the same window and filters as the ingested events above.
        ArrayList entryRecs2 = reactionEventDao.queryActive(where);
        entries.addAll(entryRecs2);

        // Sleep Quality entries from the previous day whose offset falls on the selected day
        Calendar twoNightsAgo = new GregorianCalendar();
        twoNightsAgo.setTime(selectedDate);
        twoNightsAgo.add(Calendar.DAY_OF_MONTH, -1);
        where = "name='Sleep Quality' AND user_id = " + SessionManager.getInstance().getCurrentUser().id;
        // Only the first symptom type named "Sleep Quality" for this user is used; without one, no
        // previous-night entries are added.
        ArrayList symptoms = reactionEventTypeDao.queryWhere(where);
        if (symptoms.size() > 0) {

            where = "b.reactionevent_id=a._id AND b.reactioneventtype_id=" + ((SymptomType) symptoms.get(0)).id + " AND a.datetime>=" + twoNightsAgo.getTime().getTime() + " AND a.datetime < " + selectedDate.getTime() + " AND a.deleted = 0 AND a.user_id=" + SessionManager.getInstance().getCurrentUser().id;

            // Finds that type's events from the previous day's midnight up to the selected
            // midnight.
            ArrayList alerts1 = reactionEventDao.queryJoin("reactionevent a, reaction b", where);
            for (Iterator it = alerts1.iterator(); it.hasNext(); ) {
                Reaction2 alert = (Reaction2) it.next();
                where = "reactionevent_id=" + alert.id;
                ArrayList reactions = reactionDao.findWhere(where);
                // Only the first reaction of each event supplies the duration.
                Reaction reaction = (Reaction) reactions.get(0);
                // The duration in minutes is converted to ms. For example, an event at 22:00 on the 4th with
                // an offset of 480 minutes lands at 06:00 on the 5th and is listed on the 5th's
                // page.
                Date alertDate = new Date(alert.timestamp.getTime() + (reaction.duration * 60000L));
                // Both bounds are strict, so an entry landing at exactly midnight of the selected
                // day is left out. Added entries are marked disabled.
                if (alertDate.after(selectedDate) && (alertDate.before(nextDay.getTime()))) {
                    alert.enabled = Boolean.FALSE;
                    entries.add(alert);
                }
            }
        }

        // Sorts the combined list using the entries' own ordering.
        Collections.sort(entries);

        DiaryEventAdapter adapter = new DiaryEventAdapter(rootView.getContext(), entries, selectedDate);
        diaryList.setAdapter(adapter);
        // The first refresh in the process starts the flatten task.
        if (!MySymptomsApplication.getInstance().isStarted) {
            this.startDedupe();
        }
    }

    /**
     * Interface method for when the Date was changed on the date picker. Reloads the list and
     * adapter based on the newly selected date.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {

        // Keeps the time of day from selectedDate (midnight) while replacing year, month and day;
        // the month from the picker is zero-based, as Calendar.MONTH expects.
        Calendar c = GregorianCalendar.getInstance();
        c.setTime(selectedDate);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        selectedDate = c.getTime();
        activity.selectedDate = selectedDate;

        bindViews();
        refreshDiary();
    }

    /**
     * Schedules a reload of the diary page.
     */
    public void reloadLater() {
        // Uses the same deferral as onResume.
        runWhenAuthReady(() -> reloadFromPost());
    }

    /**
     * Pauses the banner, takes the custom view off the action bar, hides the diary list until
     * loadData shows it again, and resets the soft input mode.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(8);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        if (diaryList != null) {
            diaryList.setVisibility(View.INVISIBLE);
        }
        resetSoftInputMode();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Opens a chooser for a prefilled plain-text email. If no activity can take it, a dialog asks
     * the user to set up an email client.
     */
    public void sendFeedbackEmail(Context context) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Feedback on mySymptoms");
        i.putExtra(Intent.EXTRA_TEXT, "Hi Team,\n\nI have the following suggestions to improve the app:\n\n\n\n");
        try {
            context.startActivity(
                    Intent.createChooser(i, "Send Feedback")
            );
        } catch (android.content.ActivityNotFoundException ex) {
            // The dialog's OK button only dismisses it.
            new AlertDialog.Builder(context)
                    .setTitle("Email Not Configured")
                    .setMessage("It looks like your device does not have an email client set up. Please configure it and try again.")
                    .setPositiveButton("OK", (dialog, which) -> dismissEmailError(dialog, which))
                    .show();
        }
    }


    /**
     * Stores the "don't ask again" sentinel that maybeShowFeedbackPrompt skips, ending future
     * usefulness prompts.
     */
    public void suppressPrompts() {
        AppConfig settings = MySymptomsApplication.getInstance().settings;
        AppConfigDao appConfigDao = new AppConfigDao(EncryptedDbAdapter.getInstance().getDatabase());
        settings.reviewAtEventNumber = -3;
        appConfigDao.updateInTransaction(settings);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MySymptomsActivity, or this cast throws.
        this.activity = (MySymptomsActivity) activity;
    }

    /**
     * A non-cancellable dialog: Yes opens the feedback email chooser, No dismisses it.
     */
    public void showFeedbackPrompt() {
        AlertDialog.Builder applicationPrompt = new AlertDialog.Builder(getContext());
        applicationPrompt.setTitle("We'd love your feedback!");
        applicationPrompt.setMessage("Would you like to email us with suggestions on how we can improve the app?");
        applicationPrompt.setPositiveButton("Yes", (dialog, which) -> sendFeedbackFromPrompt(dialog, which));
        applicationPrompt.setNegativeButton("No", (dialog, which) -> dismissFeedbackPrompt(dialog, which));
        AlertDialog promptDialog = applicationPrompt.create();
        promptDialog.setCancelable(false);
        promptDialog.setCanceledOnTouchOutside(false);
        promptDialog.show();
    }

    /**
     * Reached when the user answers yes to the usefulness question. "Not Now" keeps the stored
     * threshold, so the prompt can return 40 events later.
     */
    public void showReviewPrompt() {
        Log.d("TAG", "SHOWING REVIEW REQUEST");
        AlertDialog.Builder reviewPrompt = new AlertDialog.Builder(getContext());
        reviewPrompt.setTitle("That's fantastic!");
        reviewPrompt.setMessage("Would you take a moment to leave a review on the Play Store?\n\n" +
                "Your feedback helps others find mySymptoms, and we really appreciate your support!");
        reviewPrompt.setPositiveButton("Leave a Review", (dialog, which) -> openPlayStoreReview(dialog, which));
        reviewPrompt.setNegativeButton("Not Now", (dialog, which) -> dismissReviewPrompt(dialog, which));
        // The opt-out button is offered only once at least 80 events exist.
        if (countIngestedEvents() >= 80) {
            reviewPrompt.setNeutralButton("Don't Ask Again", (dialog, which) -> suppressReviewRequest(dialog, which));
        }
        AlertDialog reviewDialog = reviewPrompt.create();
        reviewDialog.setCancelable(false);
        reviewDialog.setCanceledOnTouchOutside(false);
        reviewDialog.show();
    }

    /**
     * Yes leads to the review request; No stores the "don't ask again" sentinel and then offers
     * the feedback email.
     */
    public void showUsefulnessPrompt() {
        AlertDialog.Builder qPrompt = new AlertDialog.Builder(getContext());
        qPrompt.setTitle("Quick Question");
        qPrompt.setMessage("Are you finding mySymptoms useful?");
        qPrompt.setPositiveButton("Yes", (dialog, which) -> acceptQuickQuestion(dialog, which));
        qPrompt.setNegativeButton("No", (dialog, which) -> declineQuickQuestion(dialog, which));
        AlertDialog dialog = qPrompt.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static void dismissEmailError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void sendFeedbackFromPrompt(DialogInterface dialog, int which) {
        sendFeedbackEmail(getContext());
    }

    private static void dismissFeedbackPrompt(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Stores the "review left" sentinel before opening the store, so the prompt stops even if
     * opening fails.
     */
    private void openPlayStoreReview(DialogInterface dialog, int which) {
        AppConfig settings = MySymptomsApplication.getInstance().settings;
        AppConfigDao appConfigDao = new AppConfigDao(EncryptedDbAdapter.getInstance().getDatabase());
        settings.reviewAtEventNumber = -1;
        appConfigDao.updateInTransaction(settings);

        final String packageName = getContext().getPackageName();
        // Tries the store app first; if no app handles that link, the store's web page is opened
        // instead.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            getContext().startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
            getContext().startActivity(webIntent);
        }
    }

    private static void dismissReviewPrompt(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same effect as answering no to the usefulness question, without the feedback offer.
     */
    private void suppressReviewRequest(DialogInterface dialog, int which) {
        suppressPrompts();
    }

    private void acceptQuickQuestion(DialogInterface dialog, int which) {
        showReviewPrompt();
    }

    /**
     * The sentinel is stored before the feedback dialog, so prompts stop whichever button the user
     * then chooses.
     */
    private void declineQuickQuestion(DialogInterface dialog, int which) {
        suppressPrompts();
        showFeedbackPrompt();
    }
}
