/*
 * Dialog that lists one cycle of linked food items and lets the user remove one link in it. Before
 * showing it, the caller passes the cycle's uuids through setItems and the list that opened it
 * through setParentFragment. onCreateView fetches the encrypted database and the views, and
 * onStart sizes the window, wires the exit button and builds the rows. A tap goes through
 * onSelected and a yes/no confirmation. removeAssociation then either clears a remoteId "kind of"
 * link or deletes an ingredient link and recounts the parent's ingredients; afterwards it
 * refreshes the parent list and closes.
 */
package app.screens2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.database.DatabaseUtils;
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

import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import app.diary.ui.MixedRowAdapter;
import app.diary.ui.SelectionListener;
import app.model.FoodItem;
import app.model.ItemEntry;
import icons.IconMapper;
import model.AssociationRow;
import model.ItemRow;
import report.IngestedItemSaver;

public class LoopDetailFragment extends DialogFragment implements SelectionListener {

    /**
     * The cycle's uuids in order: populateAssociations walks them one after another, and
     * removeAssociation indexes into them.
     */
    private ArrayList items = null;
    private SQLiteDatabase database;

    private ListView assocListView;
    private Button exitButton;
    /**
     * The list to rebuild after a link is removed, so it must be set before removeAssociation
     * runs.
     */
    private LoopIssueFragment parentFragment = null;

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the database again on every resume, after the first fetch in onCreateView, so
        // the field holds whatever instance the adapter returns now.
        loadDatabase();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
        // The rows are built in onStart, so setItems must already have been called and
        // onCreateView must already have set database and assocListView.
        this.exitButton.setOnClickListener(new CompleteEditOnClick(this));
        this.populateAssociations();
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setParentFragment(LoopIssueFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * The exit button closes the association list without changing anything.
     */
    void exitEditing() {
        this.dismiss();
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, and the host's menu items would stay
        // visible while the dialog is open.
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_loopdetail, container, false);
        getDialog().setTitle("Issue");
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Loaded here so the database is ready for populateAssociations in onStart, which runs
        // before onResume.
        loadDatabase();
        assocListView = (ListView) rootView.findViewById(R.id.assocListView);
        exitButton = (Button) rootView.findViewById(R.id.exitButton);
        TextView title = (TextView) rootView.findViewById(R.id.tb_title);
        title.setText("Item Associations");
        return rootView;
    }

    private void loadDatabase() {
        EncryptedDbAdapter encryptedDbAdapter = EncryptedDbAdapter.getInstance();
        this.database = encryptedDbAdapter.getDatabase();
    }

    /**
     * item is an index into items as removeAssociation reads it, not a row position; the Yes
     * listener receives the same value.
     */
    private void confirmRemoveAssociation(final int item) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Remove Item Association");
        dialog.setMessage("Are you sure you want to remove this item association?")
                .setCancelable(false)
                .setPositiveButton("Yes", new SetValueOnConfirm(this, item))
                .setNegativeButton("No", new CancelLoopDialogListener(this));

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    void removeAssociation(int i) {
        IngestedItemDao dao = new IngestedItemDao(database, SessionManager.createUserRepository());
        // items[i-2] is the parent and items[i-1] is the linked child, so i = 2 pairs items 0 and
        // 1, and i must lie between 2 and items.size().
        String uuid = (String) items.get(i - 2);
        FoodItem parent = dao.findByUuid(uuid);

        String uuid2 = (String) items.get(i - 1);

        // A child equal to the parent's remoteId is the "is a kind of" link shown in the list, and
        // clearing remoteId alone removes it while the ingredient links stay as they are.
        if (parent.remoteId != null && uuid2.equalsIgnoreCase(parent.remoteId)) {
            parent.remoteId = null;
            dao.saveInTransaction(parent);
        } else {
            IngestedToIngestedDao dao2 = new IngestedToIngestedDao(database, SessionManager.createUserRepository());
            // Otherwise the link is an ingredient link: it is deleted, then the parent's count and
            // names are rebuilt from the links that remain.
            dao2.removeLinkWithTransaction(uuid, uuid2);

            // update name and ingredient count in parent uuid
            ArrayList others = dao2.listForUser("ingestedparentuuid= " + sqlLiteral(uuid));
            if (others != null) {
                int count = others.size();
                int more = 0;
                Iterator it = others.iterator();
                while (it.hasNext()) {
                    ItemEntry entry = (ItemEntry) it.next();
                    // Each remaining link's name field is used as the uuid whose own ingredient
                    // links get counted.
                    String parentuuid = entry.name;
                    dao.findByUuid(parentuuid);
                    ArrayList others2 = dao2.listForUser("ingestedparentuuid =" + sqlLiteral(parentuuid));
                    more = more + others2.size();
                }
                // Direct links plus one level below them: 3 remaining ingredients, two of which
                // have 2 of their own, give 3 + 4 = 7.
                int totalIngredients = count + more;
                parent.ingredientCount = totalIngredients;
                IngestedItemSaver itemSaver = new IngestedItemSaver(this.database, SessionManager.createUserRepository());
                itemSaver.buildIngredientNames(parent, others);
            }
            // The parent is saved here even when the link query returned null, in which case only
            // the link removal is persisted.
            dao.saveInTransaction(parent);
        }

        // The parent list is rebuilt from the database before this dialog closes, so the fixed
        // cycle drops out of it.
        this.parentFragment.refreshList();
        this.dismiss();
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any embedded quote, so a'b
     * becomes 'a''b'; String.valueOf turns null into the text null.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void populateAssociations() {
        ArrayList rows = new ArrayList<>();
        IconMapper iconMapper = new IconMapper(this.database);
        IngestedItemDao dao = new IngestedItemDao(database, SessionManager.createUserRepository());
        boolean first = true;
        FoodItem preItem = null;

        // uuids that no longer resolve produce no rows, and preItem stays on the last item found,
        // so the next relation is judged against that item.
        for (Iterator<String> iter = items.iterator(); iter.hasNext(); ) {
            String uuid = iter.next();
            FoodItem item = dao.findByUuid(uuid);
            if (item != null) {
                if (!first) {
                    // check relation to previous
                    String relation = "contains";
                    // "is a kind of" when this item is the previous item's remoteId, and
                    // "contains" in every other case.
                    if (preItem.remoteId!=null && item.uuid.equalsIgnoreCase(preItem.remoteId)) {
                        relation = "is a kind of";
                    }

                    AssociationRow compoundRow = new AssociationRow(uuid, item.name, relation);
                    rows.add(compoundRow);

                    // Each later item adds two rows, a relation row followed by its item row; the
                    // first item's row differs only in the sixth constructor argument.
                    ItemRow mmsParentItem = new ItemRow("-1", -1, item.name, null, false, true, -1);
                    rows.add(mmsParentItem);
                } else {
                    ItemRow mmsParentItem = new ItemRow("-1", -1, item.name, null, false, false, -1);
                    rows.add(mmsParentItem);
                    first = false;
                }
                preItem = item;
            }
        }

        // add an empty footer row as filler
        TextView tv = new TextView(this.getActivity());
        Resources r = this.getResources();
        // 15 dp in pixels: at a density of 2.0 that is 30 px.
        float px = 15 * (r.getDisplayMetrics().density);
        tv.setHeight((int) px);
        tv.setOnClickListener(null);
        // onStart can run again, so the filler footer is added only if the list has none yet.
        if (this.assocListView.getFooterViewsCount() == 0) {
            this.assocListView.addFooterView(tv);
        }

        int[] headerTypes = {2};
        MixedRowAdapter rowAdapter = new MixedRowAdapter(this.getActivity(), this, rows, headerTypes);

        this.assocListView.setAdapter(rowAdapter);
    }

    public void onSelected(int i) {
        // convert row position to item index
        int index = (i + 2) / 2;
        Log.i("LoopDetailFragment", "item index = " + index);
        this.confirmRemoveAssociation(index);
    }

    @Override
    public void onNamed(String event) {
        Log.i("LoopDetailFragment", "onClick: " + event);
    }
}
