/*
 * Shows one ingested item above the other ingested rows that share its exact name, and merges the
 * rows the user selects into the kept item. newInstance stores the kept uuid and name.
 * onCreateView opens the database and DAO, then builds the list with a footer button, and onStart
 * fills the list through loadDuplicates; this order matters because loadDuplicates reads both
 * database and repository. mergeDuplicates moves references from each selected uuid onto the kept
 * uuid and then deletes the duplicate.
 */
package app.screens2;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.teldanex.mysymptoms.R;

import java.util.HashSet;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.diary.ui.ItemCursorAdapter;
import app.model.FoodItem;
import app.ui.dialogs.BaseFragment;
import analysis.IngestedItemDao;

public class DuplicatesFragment extends BaseFragment {

    private ListView listView;

    private String ingestedUuid;
    private String itemName;
    private Cursor mergedCursor = null;
    private Cursor duplicatesCursor = null;

    private Button replaceButton;

    ItemCursorAdapter adapter;

    private SQLiteDatabase database;
    private IngestedItemDao repository;

    public static final DuplicatesFragment newInstance(String uuid, String name) {
        DuplicatesFragment f = new DuplicatesFragment();
        f.ingestedUuid = uuid;
        f.itemName = name;
        return f;
    }

    /**
     * For each uuid the adapter reports as selected, repoints detail rows and child links to
     * ingestedUuid, then deletes that uuid's favourites and its ingested row. An empty selection
     * does nothing. Each duplicate is merged in its own transaction, so one failing rolls back
     * only that duplicate and leaves the earlier ones merged.
     */
    final void mergeDuplicates() {

        HashSet<String> ids = adapter.getSelected();
 
        for (String i : ids)
        {
            String detailquery = "UPDATE ingesteddetail SET ingesteduuid=? WHERE ingesteduuid=?";
            
            // ingestedtoingested table
            String fromquery = "UPDATE ingestedtoingested SET ingestedchilduuid=? WHERE ingestedchilduuid=?";
            
            String favquery = "DELETE FROM favourites WHERE ingesteduuid=?";
            
            String itemquery = "DELETE FROM ingested WHERE uuid=?";
            
            // The references are moved before the row is deleted, all inside one transaction.
            database.beginTransaction();
            
            try
            {
                database.execSQL(detailquery, new Object[] {ingestedUuid, i});
                database.execSQL(fromquery, new Object[] {ingestedUuid, i});
                database.execSQL(favquery, new Object[] {i});
                database.execSQL(itemquery, new Object[] {i});
                // This is reached only if all four statements succeed. Otherwise endTransaction
                // rolls the four of them back.
                database.setTransactionSuccessful();
            }
            finally
            {
                database.endTransaction();
            }
        }
    }

    /**
     * Builds the list cursor in this order: a header row, the kept item, a second header row, then
     * every other ingested row whose name equals name and whose uuid differs from uuid.
     */
    private void loadDuplicates(String uuid, String name) {


        String selectFrom = "SELECT ingested._id, ingested.uuid, ingested.name, ingested.brand, ingested.baseitem," +
                " ingested.ingredientnames, ingested.ingredientcount, ingested.usage, ingested.isitem, " +
                "ingested.accuracyscore FROM ingested";

        // Example: name "Apple" and uuid "u1" return the other rows named "Apple", but never u1
        // itself.
        String duplicatesQuery = selectFrom + " WHERE name = ?" + " AND ingested.uuid != ?";

        if (duplicatesCursor != null) {
            duplicatesCursor.close();
        }

        // With an empty name no query runs.
        if (name.length() > 0) {
            duplicatesCursor = database.rawQuery(duplicatesQuery, new String[] {name, String.valueOf(uuid)});
        }

        // accuracyscore is left out of these names, so it is selected but never bound to a view.
        String colnames[] = new String[] { "_id", "uuid", "name", "brand", "baseitem", "ingredientnames", "ingredientcount", "usage", "isitem" };

        MatrixCursor firstCursor = new MatrixCursor(colnames);

        // header rows separate the kept item from the items to replace
        firstCursor.addRow(new Object[]{-10, -10, "ITEM TO KEEP", "", "", "", 0, 0, 0});

        FoodItem kept = repository.findByUuid(uuid);

        // The baseitem column is filled from kept.remoteId and the isitem column from
        // kept.ingredientOnly.
        firstCursor.addRow(new Object[] {kept.id, kept.uuid, kept.name, kept.brand, kept.remoteId,
                kept.ingredientNames, kept.ingredientCount, kept.usage, kept.ingredientOnly});

        firstCursor.addRow(new Object[]{-10, -10, "ITEMS TO REPLACE", "", "", "", 0, 0, 0});

        // Duplicates therefore start at list position 3, after the three fixed rows.
        MergeCursor merge = new MergeCursor(new Cursor[] {firstCursor, duplicatesCursor});
        mergedCursor = merge;

        String[] columns = new String[] { "_id", "uuid", "name", "brand", "baseitem", "ingredientnames", "ingredientcount", "usage", "isitem" };

        // Each entry pairs by index with columns; usage is shown in R.id.votes.
        int[] to = new int[] { R.id.id, R.id.uuid, R.id.name, R.id.brand, R.id.baseitem, R.id.ingredientnames, R.id.ingredientcount, R.id.votes, R.id.isitem };
       
        // The adapter is built once, from the first cursor, and given each later cursor.
        if (adapter == null) {
            adapter = new ItemCursorAdapter(this.getActivity(), itemClickListener,
                    R.layout.row_item, mergedCursor, columns, to, false);
        } else {
            adapter.changeCursor(mergedCursor);
        }

        listView.setAdapter(adapter);

    }

    /**
     * This runs at construction, before newInstance sets the uuid and name.
     */
    private View.OnClickListener itemClickListener = new RowInfoListener(this);

    public DuplicatesFragment() {
    }

    private View rootView;

    private void reloadDuplicates() {

        loadDuplicates(ingestedUuid, itemName);

    }

    private void initDatabase() {
        SQLiteDatabase readableDatabase = EncryptedDbAdapter.getInstance().getDatabase();
        this.database = readableDatabase;
        this.repository = new IngestedItemDao(readableDatabase,
                SessionManager.createUserRepository());
    }

    private void reinitDatabase()
    {
        initDatabase();
    }

    private void reloadData()
    {
        reinitDatabase();
    }

    @Override
      public void onResume() {
         super.onResume();
          // Only reopens the database and DAO; the list itself is rebuilt in onStart.
          runWhenAuthReady(this::reloadData);
     }

    @Override
      public void onStart() {
           super.onStart();
        
           reloadDuplicates();
           
       }

    @Override
    public void onDestroy() {
        // Closing the MergeCursor also closes the matrix cursor and the duplicates cursor it
        // wraps.
        if (mergedCursor != null) {
            mergedCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        setHasOptionsMenu(true);
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Leaves this screen with no options menu items.
		menu.clear();
	}
    

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        
        rootView =  inflater.inflate(R.layout.screen_duplicates, container,
                false);

        trackScreen("DuplicateItemsFragment");
        
        initDatabase();

        ActionBar ab = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
        ab.setTitle("Duplicates");

        listView = (ListView) rootView.findViewById(R.id.sc_list);

        listView.setOnItemClickListener(new ItemSelectListener( this ));

        Resources r = getResources();
        // Converts 15 dp to pixels; at density 2.0 this gives 30 px.
        int px = (int) (15 * r.getDisplayMetrics().density);

        replaceButton = new Button(getActivity());
        replaceButton.setText("REPLACE ITEMS");
        replaceButton.setHeight(px);
        replaceButton.setTextColor(Color.WHITE);
        replaceButton.setBackgroundColor(getActivity().getResources().getColor(R.color.button_grey));
        replaceButton.setOnClickListener(new ManageClickListener(this));

        // The replace button sits below the last row.
        listView.addFooterView(replaceButton);

        return rootView;
    }
}
