/*
 * Converts data from an older single-user layout. It loads a bundled data asset and ties the first
 * stored user to items, reaction types and login flags. It then gives symptom types fixed uuids
 * and resets the sync fields on event, reaction and filter rows. The fixed name-to-uuid map gives
 * a symptom type of a given name the same uuid on every device. The user-dependent steps are
 * skipped when no user exists, but the uuid and reset steps always run.
 */
package app;

import android.content.Context;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import analysis.AnalysisConfigRepository;
import analysis.IngestedEventDao;
import analysis.IngestedItemDao;
import analysis.ReactionEventDao;
import analysis.ReactionEventTypeDao;
import analysis.UserReactionDao;
import analysis.UserRepository;
import app.account.SessionManager;
import app.model.Account;
import app.model.AnalysisFilter;
import app.model.IngestedEvent;
import app.model.FoodItem;
import app.model.Reaction2;
import app.model.ReactionType;
import app.model.SymptomType;
import app.model.UserSettings;

public class LegacyDataMigration implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;
    /**
     * Keys are symptom type names, matched exactly and case-sensitively. Values are fixed uuid
     * strings. The map is a raw HashMap, so lookups are cast to String.
     */
    private HashMap symptomUuids;

    public LegacyDataMigration(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;

        symptomUuids = new HashMap();
        symptomUuids.put("Nausea", "af7738c4-1da5-4de8-a22a-a13f97410733");
        symptomUuids.put("Vomiting", "d0db9979-94c0-4fb8-a95c-fb38c70df072");
        symptomUuids.put("Diarrhea", "08d9d9c6-b4e3-45b4-9ba6-10273ec49b37");
        symptomUuids.put("Stomach pain", "b2e9a316-0cc6-4172-b9e6-48ac9ba679ec");
        symptomUuids.put("Headache", "1473d1d2-4608-4f80-aea9-064e7594afa0");
        symptomUuids.put("Bloating", "5b76d650-f2a2-42f4-9480-8d1535689131");
        symptomUuids.put("Eczema", "a3f79e33-2d06-4835-b33b-bdfa5f1fa8eb");
        symptomUuids.put("Bowel Movement", "f6dbf6e9-93b1-4d93-b837-50f7491b64de");
        symptomUuids.put("Energy", "eb6d5313-3296-43dd-bc8d-2fb553d23282");
        symptomUuids.put("Sleep Quality", "7e549479-dfab-4bf9-bea5-34b04844d84a");
        symptomUuids.put("Hayfever", "c01b6215-28ae-45e6-94d6-e81e324c8032");
        symptomUuids.put("Asthma", "ee9555c8-0ce5-4516-b085-ac11740d6172");
        symptomUuids.put("Heartburn", "0d9f94f4-c0f6-460e-a5c5-5f9a33db0a63");
    }

    /**
     * Reads every filter row through an empty where clause and gives any row without a uuid a
     * random one. It then marks each row with syncStatus 0 and a lastModified of the epoch via new
     * Date(0).
     */
    private void resetAllergenRows() {
        Account session = SessionManager.createUserRepository();
        AnalysisConfigRepository entryDao = new AnalysisConfigRepository(database, session);
        ArrayList<AnalysisFilter> entryList = entryDao.queryList("");
        for (AnalysisFilter entry : entryList) {
            // set the necessary sync values
            if(entry.uuid == null){
                entry.uuid = UUID.randomUUID().toString();
            }
            entry.syncStatus = 0;
            entry.lastModified = new Date(0);
            entryDao.update(entry);
        }

    }

    /**
     * Applies the same reset as resetAllergenRows to the rows that findActive returns for an empty
     * filter.
     */
    private void resetIngredientRows() {
        Account session = SessionManager.createUserRepository();
        IngestedEventDao entryDao = new IngestedEventDao(database, session);
        ArrayList<IngestedEvent> entryList = entryDao.findActive("");
        for (IngestedEvent entry : entryList) {
            // set the necessary sync values
            if(entry.uuid == null){
                entry.uuid = UUID.randomUUID().toString();
            }
            entry.syncStatus = 0;
            entry.lastModified = new Date(0);
            entryDao.update(entry);
        }

    }

    /**
     * Applies the same reset to reaction rows. The raw cast accepts whatever list type queryActive
     * returns.
     */
    private void resetDetailRows() {
        Account session = SessionManager.createUserRepository();
        ReactionEventDao entryDao = new ReactionEventDao(database, session);
        ArrayList<Reaction2> entryList = (ArrayList) entryDao.queryActive("");
        for (Reaction2 entry : entryList) {
            // set the necessary sync values
            if(entry.uuid == null){
                entry.uuid = UUID.randomUUID().toString();
            }
            entry.syncStatus = 0;
            entry.lastModified = new Date(0);
            entryDao.update(entry);
        }

    }

    /**
     * Every symptom type's uuid is overwritten, including an existing one: listed names get the
     * mapped value and all others get a fresh random uuid. For example, Headache receives its
     * mapped uuid, while headache in lower case falls through to a random one.
     */
    private void assignSymptomUuids() {
        Account session = SessionManager.createUserRepository();
        ReactionEventTypeDao symptomDao = new ReactionEventTypeDao(database, session);

        ArrayList<SymptomType> symptoms = symptomDao.queryWhere("");
        for (SymptomType symptom : symptoms) {
            String uuid = findSymptomUuid(symptom.name);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
            }
            symptom.uuid = uuid;
            symptom.syncStatus = 0;
            symptom.lastModified = new Date(0);
            symptomDao.update(symptom);
        }

    }

    /**
     * Returns null for any name absent from the map, which sends the caller to a random uuid.
     */
    private String findSymptomUuid(String name){
        return (String) symptomUuids.get(name);
    }

    /**
     * Sets the user column on every non-factory item by a single SQL statement. Factory rows are
     * untouched.
     */
    private void updateIngestedUser(UserSettings user) {
        //assign the legacy user to the non-factory ingested items
        String sql = "UPDATE ingested SET user = ? WHERE isfactory=0";
        database.execSQL(sql, new Object[]{user.uuid});
    }

    /**
     * Loads every item through an empty filter, including factory items, and sets ownerId to the
     * user's uuid before saving each one through update.
     */
    private void assignIngestedUser(UserSettings user) {
        //associate all ingested items with the legacy user
        Account session = SessionManager.createUserRepository();
        IngestedItemDao itemDao = new IngestedItemDao(database,session);
        ArrayList<FoodItem> items = itemDao.findWhere("");
        for (FoodItem item:items){
            item.ownerId = user.uuid;
            itemDao.update(item);
        }
    }

    /**
     * Replaces the whole attribute JSON with a single isFirstLogin false entry, so any earlier
     * attributes are discarded. The save goes through the shared encrypted database.
     */
    private void setFirstLoginFlag(UserSettings user) {
        // Update the first login flag for this user
        try {
            JSONObject attribsJson = new JSONObject();
            attribsJson.accumulate("isFirstLogin", Boolean.FALSE);
            user.userAttribs = attribsJson.toString();

            UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
            userRepo.saveUserInTransaction(user, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * For each legacy reaction type with user_id 0, this looks for a type of the same name owned
     * by the user. sqlEscapeString quotes the name and doubles any quotes inside it. When no match
     * exists, a copy is inserted and the copy receives the user's numeric id in groupId. A legacy
     * type that already has a same-named match is left alone, and its reactions keep pointing at
     * it.
     */
    private void mergeReactionEventTypes(UserSettings user){
        Account session = SessionManager.createUserRepository();
        ReactionEventTypeDao eventTypeDao = new ReactionEventTypeDao(database, session);
        UserReactionDao userReactionDao = new UserReactionDao(database);
        //for all the legacy reactionEvents (anything with userId=0)
        ArrayList<SymptomType> userEventTypes = eventTypeDao.queryWhere("user_id = 0");
        for (SymptomType eventType: userEventTypes){
            ArrayList<SymptomType> matching = eventTypeDao.queryWhere("name=" + DatabaseUtils.sqlEscapeString(String.valueOf(eventType.name)) + " AND user_id=" + user.id);
            //if there no current user reactionEvent matching, copy the legacy type as new user
            if (matching.size()<1){
                SymptomType copy = new SymptomType();
                copy.groupId = user.id;
                copy.name = eventType.name;
                copy.uuid = UUID.randomUUID().toString();
                copy.lastModified = new Date();
                copy.syncStatus = 0;
                copy.isSymptom = eventType.isSymptom;
                //if there are any legacy user reactions referencing the legacy reactionEvent, use it to decide the copy values
                ArrayList<ReactionType> userReactions = userReactionDao.queryReactions("reactioneventtype_id=" + eventType.id + " AND user_id=" + user.id);
                if (userReactions.size()>0){
                    ReactionType userReaction = userReactions.get(0);
                    if (userReaction != null){
                        copy.isBuiltIn = userReaction.isBuiltIn;
                        copy.isVisible = userReaction.isVisible;
                        copy.isTracked = userReaction.isTracked;
                        copy.position = userReaction.position;
                    }
                } else {
                    copy.isBuiltIn = eventType.isBuiltIn;
                    copy.isVisible = eventType.isVisible;
                    copy.isTracked = eventType.isTracked;
                    copy.position = eventType.position;
                }
                copy.id = eventTypeDao.insertInTransaction(copy);

                //update the previous legacy reactionEvent references
                String sql = "UPDATE reaction SET reactioneventtype_id=" + copy.id + " WHERE reactioneventtype_id=" + eventType.id;
                database.execSQL(sql);
            }
        }
    }

    @Override
    public void run() {
        //load the v4.5 data file
        new XmlLoader().loadAssetXml(context, database, "v4_5_data.xml");
        // Only the first user is migrated. A uuid generated here lives on the in-memory object,
        // which is passed to each later step and to the user save in setFirstLoginFlag.
        ArrayList<UserSettings> users = new UserRepository(database, SessionManager.createUserRepository()).getAllUsers();
        if(users.size()>0){
            UserSettings user = users.get(0);
            if(user.uuid == null){
                user.uuid = UUID.randomUUID().toString();
            }
            // updateIngestedUser sets the user column on non-factory items by SQL.
            // assignIngestedUser then sets ownerId on every item through the DAO.
            updateIngestedUser(user);
            mergeReactionEventTypes(user);
            assignIngestedUser(user);
            setFirstLoginFlag(user);
        }
        // These steps run whether or not a user was found.
        assignSymptomUuids();
        resetIngredientRows();
        resetDetailRows();
        resetAllergenRows();
    }
}
