/*
 * Dialog that lists items caught in cycles of the ingested-item links, so the user can open and
 * fix each cycle. onCreateView fetches the encrypted database and views. onStart sizes the window,
 * wires the exit button to close and the close button to sync and close, then calls refreshList.
 * refreshList asks IngestedItemDao for the cycles and shows a header plus one "FIX" row for each
 * cycle whose first item is found. Tapping a row opens LoopDetailFragment on that cycle, and it
 * calls refreshList back after each removal.
 */
package app.screens2;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import analysis.IngestedItemDao;
import app.diary.ui.MixedRowAdapter;
import app.diary.ui.SelectionListener;
import app.model.FoodItem;
import icons.IconMapper;
import model.ActionRow;
import model.TextValue;

public class LoopIssueFragment extends DialogFragment implements SelectionListener {

    /**
     * Cycles from the last refreshList, each a list of uuids; onSelected indexes into it by row
     * position.
     */
    private ArrayList loops = null;
    private SQLiteDatabase database;
    private ListView itemList;
    private View messageView;
    private Button exitButton;
    private Button closeButton;

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
        // exitButton only closes the dialog, while closeButton also requests a sync first.
        this.exitButton.setOnClickListener(new DismissClickListener(this));
        this.closeButton.setOnClickListener(new ExitClickListener(this));
        this.refreshList();
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_loopissue, container, false);
        getDialog().setTitle("Issue");
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        EncryptedDbAdapter encryptedDbAdapter = EncryptedDbAdapter.getInstance();
        // Fetched once per view creation and reused by each refreshList, including those triggered
        // from LoopDetailFragment.
        database = encryptedDbAdapter.getDatabase();

        itemList = (ListView) rootView.findViewById(R.id.itemListView);
        messageView = (View) rootView.findViewById(R.id.messageView);
        exitButton = (Button) rootView.findViewById(R.id.exitButton);
        closeButton = (Button) rootView.findViewById(R.id.closeButton);
        TextView title = (TextView) rootView.findViewById(R.id.tb_title);
        title.setText("Sync Issue");
        return rootView;
    }

    public void refreshList() {
        IngestedItemDao dao = new IngestedItemDao(database, SessionManager.createUserRepository());
        dao.isAcyclic();
        loops = dao.getCycles(); // populate list
        ArrayList rows = new ArrayList<>();
        IconMapper iconMapper = new IconMapper(this.database);

        // The header takes row position 0, and onSelected compensates for it.
        TextValue headerRow = new TextValue("PROBLEM ITEMS (may be related)");
        rows.add(headerRow);
        if (loops!=null) {
            for (Iterator<ArrayList> iter = loops.iterator(); iter.hasNext(); ) {
                ArrayList<String> itemLoop = iter.next();

                // Only the first uuid of each cycle gets a row, and a cycle whose first uuid is
                // null or not found gets none.
                String item = itemLoop.get(0);
                if (item != null) {
                    FoodItem ii = dao.findByUuid(item);
                    if (ii == null)
                        continue;
                    ActionRow compoundRow = new ActionRow(ii.uuid, -1, ii.name,null, "FIX");
                    rows.add(compoundRow);
                }
            }
        }

        // add an empty footer row as filler
        TextView tv = new TextView(this.getActivity());
        Resources r = this.getResources();
        float px = 15 * (r.getDisplayMetrics().density);
        tv.setHeight((int) px);
        tv.setOnClickListener(null);
        // refreshList runs again after each fix, so the filler footer is added only once.
        if (this.itemList.getFooterViewsCount() == 0) {
            this.itemList.addFooterView(tv);
        }

        int[] headerTypes = {3};
        // A new adapter is built on every refresh instead of updating the old one.
        MixedRowAdapter rowAdapter = new MixedRowAdapter(this.getActivity(), this, rows, headerTypes);

        itemList.setAdapter(rowAdapter);

        // The message view is shown only when there are no cycles and is hidden otherwise.
        if (loops != null && loops.size() >0) {
            messageView.setVisibility(View.GONE);
        }
        else {
            messageView.setVisibility(View.VISIBLE);
        }

    }

    public void onSelected(int position) {
        int index = position;
        Log.i("LoopIssueFragment", "onButtonPressed: " + index);
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        LoopDetailFragment loopDetailFragment = new LoopDetailFragment();

        // Position 0 is the header, so position 1 opens loops[0] and position 3 opens loops[2].
        ArrayList thisLoop = (ArrayList) loops.get(index - 1);
        loopDetailFragment.setItems(thisLoop);
        // The detail dialog keeps this reference so it can call refreshList once a link is
        // removed.
        loopDetailFragment.setParentFragment(this);
        loopDetailFragment.show(ft, "Issue");
    }

    public void onNamed(String event) {
        Log.i("LoopIssueFragment", "onClick: " + event);
    }
}
