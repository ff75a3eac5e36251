/*
 * Edits the name of one symptom type. In CREATE mode it inserts a new row; in VIEW mode it updates
 * the stored row. newInstance supplies the symptom, mode and list position, onCreateView opens the
 * DAO and fills the name field, and onStart focuses that field and shows the keyboard after a
 * delay. Done saves and then goes back, Cancel goes back without saving, and every save ends with
 * a sync request.
 */
package app.screens2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.util.Date;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.model.SymptomType;
import app.ui.dialogs.BaseFragment;
import analysis.ReactionEventTypeDao;

public class SymptomEditFragment extends BaseFragment {

    EditText nameEdit;
    private View rootView;
    private SymptomType symptom;
    private EditMode mode;
    private int index;

    private SQLiteDatabase database;
    private ReactionEventTypeDao repository;

    /**
     * Copies the edited text into symptom. On create it fills defaults: the current user's id as
     * groupId, a random uuid, hidden and untracked, position from index. It then keeps the row id
     * returned by insertInTransaction.
     */
    private void saveSymptom() {

        symptom.name = nameEdit.getText().toString();

        if (mode == EditMode.CREATE) {

            symptom.groupId = SessionManager.getInstance().getCurrentUser().id;
            symptom.uuid = UUID.randomUUID().toString();
            symptom.isBuiltIn = false;
            symptom.isVisible = false;
            symptom.isTracked = false;
            symptom.position = index;
            symptom.isSymptom = true;
            symptom.syncStatus = 0;
            symptom.lastModified = new Date();
            symptom.id = repository.insertInTransaction(symptom);

        } else {

            // if symptom name changed, set reactions referencing the symptom to dirty

            // get old entry

            SymptomType old = repository.getById(symptom.id);

            // update name

            repository.save(symptom, true);

            // The comparison ignores case, so renaming "Headache" to "headache" leaves reaction
            // events untouched.
            if(!old.name.equalsIgnoreCase(symptom.name)) {

                // name changed

                // update all reactions referencing this symptom

                long stamp = new Date().getTime();

                // Example: a symptom with id 12 and groupId 3 marks, as unsynced and stamped now,
                // each reaction event that has a reaction with reactioneventtype_id 12 and user_id
                // 3.
                String query = "update reactionevent set lastmodified = " + stamp + ", syncstatus = 0 where _id in (select distinct e._id from reaction r, reactionevent e where r.reactionevent_id = e._id and r.reactioneventtype_id = "+symptom.id+" and r.user_id = " + symptom.groupId + ")";

                SQLiteDatabase database = EncryptedDbAdapter.getInstance().getDatabase();
                database.execSQL(query);


            }
        }

        // Runs for both create and update.
        MySymptomsApplication.getInstance().requestSync();
    }

    public SymptomEditFragment() {
    }

    private void initDatabase() {
        this.database = EncryptedDbAdapter.getInstance().getDatabase();
        this.repository = new ReactionEventTypeDao(database,
                SessionManager.createUserRepository());
    }

    private void refresh() {
        reinitDatabase();
    }

    /**
     * position is stored as the symptom's position only when mode is CREATE.
     */
    public static final SymptomEditFragment newInstance(SymptomType item, EditMode mode, int position) {
        SymptomEditFragment f = new SymptomEditFragment();
        f.symptom = item;
        f.mode = mode;
        f.index = position;

        return f;
    }

    private void reinitDatabase()
    {
        initDatabase();
    }

    @Override
      public void onResume() {
         super.onResume();

         MySymptomsActivity portal = (MySymptomsActivity) getActivity();
          portal.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          ActionBar ab = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
          ab.setTitle("Symptom Detail");



        // The up arrow and title are set straight away; the database is reopened only once auth is
        // ready.
        runWhenAuthReady(this::refresh);
     }

    @Override
    public void onStart() {
        super.onStart();

       // Focus comes first so the delayed showSoftInput targets a focused field.
       nameEdit.requestFocus();

       // pop up the keyboard after 200 ms

       nameEdit.postDelayed(new ShowKeyboardRunnable2(this), 200);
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
		
		// Clearing first leaves only this menu's done and cancel items.
		inflater.inflate(R.menu.menu_o_orgret, menu);
		
	}

	@Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        
        rootView =  inflater.inflate(R.layout.screen_new_symptom, container,
                false);

        trackScreen("NewSymptomsFragment");
        initDatabase();
        TextView headerView = (TextView) rootView.findViewById(R.id.header).findViewById(R.id.text);
        headerView.setText("SYMPTOM NAME");

        nameEdit = (EditText) rootView.findViewById(R.id.edittext);
        // symptom must already be set by newInstance, since its name fills the field here.
        nameEdit.setText(symptom.name);

        return rootView;
    }

      @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MySymptomsActivity portal = (MySymptomsActivity) getActivity();

        if (item.getItemId() == R.id.menu_o_orgret_done) {

            // Save, then go back
            saveSymptom();
            // saveSymptom finishes its database writes before the screen is left.
            portal.handleBack();
            return true;
        }

        else if (item.getItemId() == R.id.menu_o_orgret_cancel) {
            portal.handleBack();
            return true;
        }

        // Items other than done and cancel go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
