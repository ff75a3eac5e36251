/*
 * Repairs stress event details whose item uuid matches no ingested row by pointing them at a fixed
 * default uuid. It then gives symptom types without a uuid a random one and copies each symptom's
 * uuid onto the analysis filter that refers to it. run does the repair first and the uuid work
 * second.
 */
package app;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import analysis.AnalysisConfigRepository;
import analysis.IngestedEventTypeDao;
import analysis.ReactionEventTypeDao;
import app.account.SessionManager;
import app.model.Account;
import app.model.AnalysisFilter;
import app.model.EventType;
import app.model.SymptomType;
import app.model.SyncEntity;

public class StressEventMigration implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;
    private Account session;

    public StressEventMigration(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;

        session = SessionManager.createUserRepository();
    }

    private void fixStressEvents() {

        //lookup the existing Stress event Type
        IngestedEventTypeDao typeDao = new IngestedEventTypeDao(database);
        // Takes the first type named Stress. If there is none, get(0) throws
        // IndexOutOfBoundsException and the whole migration stops.
        ArrayList<EventType> types = typeDao.listByPosition("name='Stress'");
        EventType stressType = types.get(0);

        // Define the default uuid for stress detail items
        String defaultUuid = "644cea3e-b96d-424a-a570-9138477c7810";

        //find any stress detail items that have no match from the ingested table
        ArrayList<String> lostUuids = new ArrayList<String>();
        // Selects detail uuids on events of the Stress type that have no ingested row with that
        // uuid. DISTINCT and GROUP BY each return every uuid only once.
        String sql = "SELECT DISTINCT d.ingesteduuid FROM ingestedevent e, ingesteddetail d WHERE e._id = d.ingestedevent_id " +
                "AND e.ingestedeventtype_id = " + stressType.id +
                " AND NOT EXISTS (SELECT null FROM ingested i WHERE i.uuid = d.ingesteduuid) " +
                "GROUP BY d.ingesteduuid";
        Cursor cur = database.rawQuery(sql, null);
        if(cur!=null){
            if(cur.moveToFirst()){
                // Walks getCount rows after moveToFirst and advances at the end of each pass.
                for(int i=0;i<cur.getCount(); i++){
                    String currentUuid = cur.getString(cur.getColumnIndex("ingesteduuid"));

                    // The marker -1 and the default uuid are kept as they are, so a second run
                    // finds nothing more to change.
                    if(!currentUuid.equalsIgnoreCase("-1") && !currentUuid.equalsIgnoreCase(defaultUuid)) {
                        lostUuids.add(currentUuid);
                    }
                    cur.moveToNext();
                }
            }
            cur.close();
        }

        // Updates run after the cursor is closed, one statement per lost uuid. The statement has
        // no event-type filter, so every detail row holding that uuid is rewritten, whichever
        // event it belongs to.
        for(String lostUuid : lostUuids){
            String updateSql = "UPDATE ingesteddetail SET ingesteduuid = '" + defaultUuid + "' WHERE ingesteduuid = ?";
            database.execSQL(updateSql, new Object[]{lostUuid});
        }
    }

    /**
     * Symptom types get their uuids first, so the filter loop reads a uuid for every symptom it
     * finds. Each filter is looked up by its symptomId, and a filter whose symptom is not found
     * keeps its current value. Otherwise the filter's own uuid is replaced by the symptom's, so
     * the two share one uuid.
     */
    private void assignUuidsToItems() {
        //assign uuids to the symptoms in this device
        ReactionEventTypeDao symptomDao = new ReactionEventTypeDao(database, session);

        // Assign uuids to any rows lacking them
        ArrayList<SymptomType> symptoms = symptomDao.queryWhere("uuid IS NULL");
        for (SymptomType symptom : symptoms) {
            symptom.uuid = UUID.randomUUID().toString();
            symptomDao.saveWithoutTransaction(symptom, true);
        }

        //copy the symptom uuids to the symptom filters
        AnalysisConfigRepository analysisConfigRepository = new AnalysisConfigRepository(database, session);
        ArrayList<AnalysisFilter> analysisFilters = analysisConfigRepository.queryList(null);
        for (AnalysisFilter analysisFilter : analysisFilters) {
            SyncEntity symptom = symptomDao.getById(analysisFilter.symptomId);

            if(symptom!=null) {
                analysisFilter.uuid = symptom.uuid;
                analysisConfigRepository.saveEntry(analysisFilter, true);
            }
        }
    }

    @Override
    public void run() {
        fixStressEvents();
        assignUuidsToItems();
    }
}
