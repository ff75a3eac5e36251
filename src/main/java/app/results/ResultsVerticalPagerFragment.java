/*
 * Shows the results for one symptom by placing a trend chart fragment and a suspects fragment into
 * two card containers in its layout. The symptom arrives through newInstance and is passed to both
 * child fragments, and the suspects fragment also gets the symptom's isTracked flag. On resume it
 * turns on the up arrow, sets the title and, once authentication is ready, fetches the encrypted
 * database handle again. Its menu leads to ConfigureAnalysisFragment for the same symptom.
 */
package app.results;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.model.SymptomType;
import app.ui.dialogs.BaseFragment;

public class ResultsVerticalPagerFragment extends BaseFragment {

    private SQLiteDatabase database;
    /**
     * Set only through newInstance. When it is null, onCreateView returns the layout without
     * adding any child fragments.
     */
    private SymptomType entry;

    private View trendCard;
    private View rootView;

    private void initDatabase() {
        this.database = EncryptedDbAdapter.getInstance().getDatabase();
    }

    /**
     * reloadData, refreshDatabase and initDatabase form a chain that only fetches the database
     * handle again.
     */
    private void reloadData() {
        refreshDatabase();
    }

    public static final ResultsVerticalPagerFragment newInstance(SymptomType entry) {
        ResultsVerticalPagerFragment fragment = new ResultsVerticalPagerFragment();
        fragment.entry = entry;
        return fragment;
    }

    private void refreshDatabase() {
        initDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Initialize the resources
        rootView = inflater.inflate(R.layout.screen_results_vertical, container, false);
        trackScreen("ResultsVerticalPagerFragment");

        // Set up shared reference to the database
        this.initDatabase();

        // Initiate the fragments on display in this pager's container views
        if (this.entry == null) return rootView;

        this.trendCard = (View) rootView.findViewById(R.id.card_trend);

        // Make and commit the fragment transaction to populate display elements
        LightTrendChartFragment trendFragment = LightTrendChartFragment.newInstance(entry);
        // The suspects fragment also receives whether the symptom is tracked.
        LightResultSuspectsFragment suspectsFragment = LightResultSuspectsFragment.newInstance(entry, entry.isTracked);

        // Uses the activity's fragment manager, so the children are added there and not to this
        // fragment's own child manager.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        ft.add(R.id.card_trend, trendFragment);
        ft.add(R.id.card_suspects, suspectsFragment);

        ft.commit(); // it has to be committed

        // Return the view
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Results");

        this.runWhenAuthReady(() -> reloadData());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();
        inflater.inflate(R.menu.menu_r_suspects, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the per-symptom configuration for the same entry shown on this screen.
        if (item.getItemId() == R.id.menu_r_suspects_configure) {
            ((MySymptomsActivity) getActivity()).showFragment(ConfigureAnalysisFragment.newInstance(entry), true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
