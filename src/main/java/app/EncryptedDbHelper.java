/*
 * Keeps an SQLCipher database schema at version 41, either building it from nothing or migrating
 * an older copy step by step. onCreate builds the earliest layout and then calls every migration
 * step in the same order that onUpgrade uses. A fresh install and a fully upgraded one therefore
 * pass through the same statements. onUpgrade runs only the steps whose threshold is above the
 * stored version, all between EncryptedDbAdapter.beginTx and an endTransaction in a finally block.
 * Each step sets appconfig.upgradestep to 0 first and 1 last, and several steps depend on tables
 * or columns made by earlier ones, so their order must be kept.
 */
package app;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The library compares the stored schema version with the one passed to super, then calls onCreate
 * for a new database or onUpgrade for an older one.
 */
public class EncryptedDbHelper extends SQLiteOpenHelper {

    /**
     * The adapter handed in by the caller; final, so it is set once in the constructor and never
     * replaced.
     */
    final EncryptedDbAdapter adapter;

    public EncryptedDbHelper(EncryptedDbAdapter adapter, Context context, String databaseName) {
        // Null selects the default cursor factory. 41 is the target schema version, so a new
        // migration needs this number raised, a matching "oldVersion < 42" branch in onUpgrade,
        // and a call in onCreate.
        super(context, databaseName, null, 41);
        this.adapter = adapter;
    }

    /**
     * Creates a parent/child link table keyed by ingested uuids; applied when upgrading from below
     * version 12.
     */
    private void addFlattenedTable(final SQLiteDatabase db) {
        // Every step opens with this marker and closes with upgradestep=1, so the column reads 0
        // only between a step's first and last statements. The UPDATE has no WHERE, so it touches
        // every appconfig row; on an empty table, as in onCreate, it changes nothing.
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        // STRING is not a name SQLite maps to text affinity, so under SQLite's affinity rules
        // these columns get NUMERIC affinity and number-like values are stored as numbers. The
        // foreign keys target ingested(uuid), which exists only after rebuildTablesWithLanguages
        // has run.
        db.execSQL("create table flattened ( ingestedparent_uuid STRING NOT NULL, ingestedchild_uuid STRING NOT NULL, FOREIGN KEY (ingestedparent_uuid) REFERENCES ingested(uuid), FOREIGN KEY (ingestedchild_uuid) REFERENCES ingested(uuid));");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Adds a table of per-item hidden flags linked to ingested by uuid; applied below version 13.
     */
    private void addIngestedChangesTable(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        // ishidden has no default, so rows inserted without it hold NULL.
        db.execSQL("create table ingestedchanges ( uuid STRING NOT NULL, ishidden INTEGER, ingested_uuid STRING NOT NULL, FOREIGN KEY (ingested_uuid) REFERENCES ingested(uuid));");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Applied below version 14; adds one appconfig column.
     */
    private void addReviewEventNumberColumn(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        // SQLite fills the new column with -2 in every existing appconfig row, so those rows read
        // -2 until written.
        db.execSQL("alter table appconfig add column reviewateventnumber INTEGER DEFAULT -2;");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Adds uuid, lastmodified, syncstatus and deleted columns to five tables, plus user profile
     * columns and two quantity columns; applied below version 15. ALTER TABLE ADD COLUMN fails in
     * SQLite if the column already exists, so this step must run only once per database, which the
     * version checks arrange.
     */
    private void addSyncColumns(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        // uuid has no default, so existing ingestedevent rows get NULL here, while lastmodified,
        // syncstatus and deleted start at 0.
        db.execSQL("ALTER TABLE ingestedevent ADD COLUMN uuid TEXT");
        db.execSQL("ALTER TABLE ingestedevent ADD COLUMN lastmodified LONG DEFAULT 0");
        db.execSQL("ALTER TABLE ingestedevent ADD COLUMN syncstatus INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE ingestedevent ADD COLUMN deleted INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE reactionevent ADD COLUMN uuid TEXT");
        db.execSQL("ALTER TABLE reactionevent ADD COLUMN lastmodified LONG DEFAULT 0");
        db.execSQL("ALTER TABLE reactionevent ADD COLUMN syncstatus INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE reactionevent ADD COLUMN deleted INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE reactioneventtype ADD COLUMN uuid TEXT");
        db.execSQL("ALTER TABLE reactioneventtype ADD COLUMN lastmodified LONG DEFAULT 0");
        db.execSQL("ALTER TABLE reactioneventtype ADD COLUMN syncstatus INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE reactioneventtype ADD COLUMN deleted INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE analysisconfig ADD COLUMN uuid TEXT");
        db.execSQL("ALTER TABLE analysisconfig ADD COLUMN lastmodified LONG DEFAULT 0");
        db.execSQL("ALTER TABLE analysisconfig ADD COLUMN syncstatus INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE analysisconfig ADD COLUMN deleted INTEGER DEFAULT 0");
        // ingested gets no uuid column in this step because rebuildTablesWithLanguages already
        // gave it one.
        db.execSQL("ALTER TABLE ingested ADD COLUMN lastmodified LONG DEFAULT 0");
        db.execSQL("ALTER TABLE ingested ADD COLUMN syncstatus INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE ingested ADD COLUMN deleted INTEGER DEFAULT 0");
        // A TEXT column, unlike the integer user_id foreign keys used by the older tables.
        db.execSQL("ALTER TABLE ingested ADD COLUMN user TEXT");
        db.execSQL("ALTER TABLE user ADD COLUMN lastmodified LONG DEFAULT 0");
        db.execSQL("ALTER TABLE user ADD COLUMN syncstatus INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE user ADD COLUMN deleted INTEGER DEFAULT 0");
        // useradttribs is spelled as it stands here, and queries must use this exact column name.
        db.execSQL("ALTER TABLE user ADD COLUMN email TEXT");
        db.execSQL("ALTER TABLE user ADD COLUMN useradttribs TEXT");
        // alwaysask defaults to 1 while the other new user flags default to 0, so existing users
        // start with that flag on.
        db.execSQL("ALTER TABLE user ADD COLUMN alwaysask INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE user ADD COLUMN alwaysshare INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE user ADD COLUMN analyticsoptedin INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE user ADD COLUMN dataoptedin INTEGER DEFAULT 0");
        // These two columns belong to tables other than the ones above; reaction.quantity starts
        // at 0 for existing rows.
        db.execSQL("ALTER TABLE reactioneventtype ADD COLUMN quantitymeasure TEXT");
        db.execSQL("ALTER TABLE reaction ADD COLUMN quantity INTEGER DEFAULT 0");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Creates the servingsize table and links ingestedtoingested and ingesteddetail rows to it;
     * applied below version 17.
     */
    private void addServingSizeTable(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        // baseservingsizeuuid references servingsize itself, so a row can name another row of the
        // same table as its base, with basemultiplier stored beside that link.
        db.execSQL("create table servingsize (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL, type TEXT, system TEXT, size FLOAT, name TEXT, abbreviation TEXT, isfactory INTEGER, isbase INTEGER, basemultiplier FLOAT, countrycode TEXT, languagecode TEXT, baseservingsizeuuid TEXT, ingesteduuid TEXT, FOREIGN KEY (ingesteduuid) REFERENCES ingested(uuid), FOREIGN KEY (baseservingsizeuuid) REFERENCES servingsize(uuid));");
        // The new FLOAT quantity reads 0 in existing link rows.
        db.execSQL("alter table ingestedtoingested add column quantity FLOAT DEFAULT 0;");
        db.execSQL("alter table ingestedtoingested add column servingsizeuuid TEXT;");
        // ingesteddetail already has an INTEGER quantity column from onCreate, so the fractional
        // amount goes into a separate column named fquantity.
        db.execSQL("alter table ingesteddetail add column fquantity FLOAT DEFAULT 0;");
        db.execSQL("alter table ingesteddetail add column servingsizeuuid TEXT;");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Gives servingsize the sync columns the other tables got in addSyncColumns. It must follow
     * addServingSizeTable, and the threshold of 18, after 17, keeps that order.
     */
    private void addServingSizeSyncColumns(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        db.execSQL("alter table servingsize add column syncstatus INTEGER DEFAULT 0");
        db.execSQL("alter table servingsize add column lastmodified LONG DEFAULT 0");
        db.execSQL("alter table servingsize add column user TEXT");
        db.execSQL("alter table servingsize add column deleted INTEGER DEFAULT 0");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Applied below version 19; existing ingested rows get clean = 0.
     */
    private void addCleanColumnToIngested(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        db.execSQL("alter table ingested add column clean INTEGER DEFAULT 0");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Applied below version 23; the column has no default, so existing link rows hold NULL.
     */
    private void addUserColumnToIngestedToIngested(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        db.execSQL("alter table ingestedtoingested add column user TEXT");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Applied below version 31; adds a nullable TEXT column to ingested.
     */
    private void addDcsubColumnToIngested(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        db.execSQL("ALTER TABLE ingested ADD COLUMN dcsub TEXT");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Applied below version 34; lastsuccessfulsync has no default, so it is NULL for every
     * existing user until set.
     */
    private void addLastSuccessfulSyncToUser(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        db.execSQL("alter table user add column lastsuccessfulsync LONG");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Applied below version 35; source stays NULL and verified starts at 0 for existing rows.
     */
    private void addSourceAndVerifiedToIngested(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        db.execSQL("alter table ingested add column source TEXT");
        db.execSQL("alter table ingested add column verified INTEGER DEFAULT 0");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Applied below version 36; alters both user and appconfig.
     */
    private void addNameAndServiceMessageColumns(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        db.execSQL("alter table user add column firstname TEXT");
        db.execSQL("alter table user add column lastname TEXT");
        // servicemessageid has no default, so existing appconfig rows hold NULL.
        db.execSQL("alter table appconfig add column servicemessageid LONG");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Changes no schema and only sets the marker to 0 and then 1; it is the step for the
     * version-37 slot.
     */
    private void upgradeStepNoChangeOne(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Applied below version 38; creates product with the same sync columns as the other synced
     * tables.
     */
    private void createProductTable(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        // user_id is NOT NULL and references user(_id), so each product row must name a user row.
        db.execSQL("create table product (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, lastmodified LONG DEFAULT 0, syncstatus INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, "
                +"id TEXT, planid TEXT, description TEXT, purchasetoken TEXT, period TEXT, store TEXT, purchasedate LONG DEFAULT 0, expiresdate LONG DEFAULT 0, "
                +"state TEXT, cancelled INTEGER, user_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id));");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Applied below version 39; adds an integer flag defaulting to 0, separate from the flattened
     * table created by addFlattenedTable.
     */
    private void addFlattenedColumnToIngested(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        db.execSQL("alter table ingested add column flattened INTEGER DEFAULT 0");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Like upgradeStepNoChangeOne, it only sets the marker; it is the step for the version-40
     * slot.
     */
    private void upgradeStepNoChangeTwo(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Applied below version 41, the current version.
     */
    private void dropObsoleteIndexes(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        // IF EXISTS makes each drop a no-op when the index is absent, as on a database built by
        // onCreate, since no statement in this file creates these indexes.
        db.execSQL("DROP INDEX IF EXISTS idx_ingested_name_languages_id");
        db.execSQL("DROP INDEX IF EXISTS idx_ingested_user_isitem_deleted");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Version-9 migration. It adds lookup tables and rebuilds twelve tables so that ingested rows
     * carry a uuid and a language id, and the related tables refer to ingested by uuid instead of
     * _id. SQLite's ALTER TABLE cannot change existing columns or constraints, so each table is
     * copied into a temp table with the new layout, the original is dropped, and the copy is
     * renamed.
     */
    private void rebuildTablesWithLanguages(final SQLiteDatabase db) {
        db.execSQL("UPDATE appconfig SET upgradestep=0");
        // The new lookup tables are created first; they take no data from the old schema.
        db.execSQL("create table classification (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, name TEXT, description TEXT);");
        db.execSQL("create table chart (_id INTEGER PRIMARY KEY AUTOINCREMENT, ingested_uuid TEXT, symptom_intervals TEXT, ingestedevent_counts TEXT);");
        db.execSQL("create table imagetoevent (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, timestamp LONG, imagename TEXT, ingestedevent_id INTEGER, reactionevent_id INTEGER, "
                +"FOREIGN KEY (ingestedevent_id) REFERENCES ingestedevent(_id), FOREIGN KEY (reactionevent_id) REFERENCES reactionevent(_id));");
        db.execSQL("create table brand (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, countrycode TEXT, isrestaurant INTEGER, user_id TEXT);");
        // Seeds ten fixed categories with _id equal to group_id, 1 through 10. Because the ids are
        // explicit, the order in which UNION returns the rows does not matter.
        db.execSQL("INSERT INTO classification "
                +"SELECT 1,1,'Dairy','' UNION "
                +"SELECT 2,2,'Fruits','' UNION "
                +"SELECT 3,3,'Grains','' UNION "
                +"SELECT 4,4,'Meat','' UNION "
                +"SELECT 5,5,'Sweets','' UNION "
                +"SELECT 6,6,'Vegetables','' UNION "
                +"SELECT 7,7,'Water','' UNION "
                +"SELECT 8,8,'Alcohol','' UNION "
                +"SELECT 9,9,'Packaged Foods','' UNION "
                +"SELECT 10,10,'Other',''");
        // group_id references classification(group_id), which holds the seeded values 1 to 10, and
        // not classification's _id.
        db.execSQL("create table ingestedtogroup (_id INTEGER PRIMARY KEY AUTOINCREMENT, ingested_uuid TEXT NOT NULL, group_id INTEGER NOT NULL, FOREIGN KEY (ingested_uuid) REFERENCES ingested(uuid), FOREIGN KEY (group_id) REFERENCES classification(group_id));");
        db.execSQL("create table analytics (_id INTEGER PRIMARY KEY AUTOINCREMENT, viewid INTEGER, time INTEGER, user_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id));");
        db.execSQL("create table languages (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, enabled INTEGER);");
        // Adds uuid, barcode, brand, language and other new columns. languages_id is NOT NULL, so
        // every copied row needs a value, which the INSERT below supplies.
        db.execSQL("CREATE TABLE tempingested (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, description TEXT, frequency INTEGER, iscommonallergen INTEGER, isfactory INTEGER, isitem INTEGER, name TEXT, numberofingestedevents INTEGER, suspectcount INTEGER, barcode TEXT, brand TEXT, ingredientcount INTEGER, usage INTEGER, baseitem TEXT, ingredientnames TEXT, creationdate LONG, isincloud INTEGER, accuracyscore INTEGER, ingestedcategory_id INTEGER NOT NULL, languages_id INTEGER NOT NULL, FOREIGN KEY (ingestedcategory_id) REFERENCES ingestedcategory(_id), FOREIGN KEY (languages_id) REFERENCES languages(_id));");
        db.execSQL("create table tempingestedtype (_id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, name TEXT, languages_id INTEGER NOT NULL, FOREIGN KEY (languages_id) REFERENCES languages(_id));");
        db.execSQL("create table tempingestedcategory (_id INTEGER PRIMARY KEY AUTOINCREMENT, iconid INTEGER, name TEXT, position INTEGER, languages_id INTEGER NOT NULL, FOREIGN KEY (languages_id) REFERENCES languages(_id));");
        db.execSQL("create table tempingestedeventtype (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, position INTEGER NOT NULL, user_id INTEGER NOT NULL, languages_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id), FOREIGN KEY (languages_id) REFERENCES languages(_id));");
        db.execSQL("create table tempreactioneventtype (_id INTEGER PRIMARY KEY AUTOINCREMENT, isarchived INTEGER, isselected INTEGER, issymptom INTEGER, lastanalysis INTEGER, name TEXT, position INTEGER, reportcount INTEGER, user_id INTEGER NOT NULL, languages_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id), FOREIGN KEY (languages_id) REFERENCES languages(_id));");
        db.execSQL("create table tempanalysisconfig (_id INTEGER PRIMARY KEY AUTOINCREMENT, foodtype INTEGER, resultlisttype INTEGER, useintensity INTEGER, analysiswindow INTEGER, startanalysisdate LONG, endanalysisdate LONG, usedaterange INTEGER, intensitythreshold INTEGER, greaterThan INTEGER, periodpreset INTEGER, confidencesetting INTEGER, binaryscope INTEGER, user_id INTEGER NOT NULL, reactioneventtype_id INTEGER, FOREIGN KEY (user_id) REFERENCES user(_id), FOREIGN KEY (reactioneventtype_id) REFERENCES reactioneventtype(_id));");
        db.execSQL("create table tempuser (_id INTEGER PRIMARY KEY AUTOINCREMENT, analysiswindow INTEGER, hint TEXT, loginattempts INTEGER, loginenabled INTEGER, password TEXT, showtipa INTEGER, showtipb INTEGER, username TEXT, uuid TEXT);");
        // INSERT ... SELECT maps columns by position, not by name, so this list must follow
        // tempingested's column order. The first literal is uuid; after suspectcount come
        // placeholders for barcode through accuracyscore, then ingestedcategory_id, then 0 for
        // languages_id. _id is copied unchanged, so integer references to these rows keep their
        // values.
        db.execSQL("INSERT INTO tempingested SELECT _id, '', description, frequency, iscommonallergen, isfactory, isitem, name, numberofingestedevents, suspectcount, '', '', 0, 0, '', '', 0, 0, 0, ingestedcategory_id, 0  FROM ingested");
        db.execSQL("INSERT INTO tempingestedtype SELECT _id, description, name, 0 FROM ingestedtype");
        db.execSQL("INSERT INTO tempingestedcategory SELECT _id, iconid, name, position, 0 FROM ingestedcategory");
        db.execSQL("INSERT INTO tempingestedeventtype SELECT _id, name, position, user_id, 0 FROM ingestedeventtype");
        db.execSQL("INSERT INTO tempreactioneventtype SELECT _id, isarchived, isselected, issymptom, lastanalysis, name, position, reportcount, user_id, 0 FROM reactioneventtype");
        // Positional mapping again: the literals after greaterThan fill periodpreset with 0,
        // confidencesetting with 0, binaryscope with 7 and reactioneventtype_id with -1.
        db.execSQL("INSERT INTO tempanalysisconfig SELECT _id, foodtype, resultlisttype, useintensity, analysiswindow, startanalysisdate, endanalysisdate, usedaterange, intensitythreshold, greaterThan, 0, 0, 7, user_id, -1 FROM analysisconfig");
        // The last literal fills the new uuid column of user with 0 for every copied row.
        db.execSQL("INSERT INTO tempuser SELECT _id, analysiswindow, hint, loginattempts, loginenabled, password, showtipa, showtipb, username, 0 FROM user");
        // The originals are dropped only after every copy above has run, so their rows are already
        // in the temp tables.
        db.execSQL("DROP TABLE IF EXISTS ingested");
        db.execSQL("DROP TABLE IF EXISTS ingestedtype");
        db.execSQL("DROP TABLE IF EXISTS ingestedcategory");
        db.execSQL("DROP TABLE IF EXISTS ingestedeventtype");
        db.execSQL("DROP TABLE IF EXISTS reactioneventtype");
        db.execSQL("DROP TABLE IF EXISTS analysisconfig");
        db.execSQL("DROP TABLE IF EXISTS user");
        // Renaming gives the copies the original names, so later steps and foreign keys that name
        // ingested, user and the others resolve to the rebuilt tables.
        db.execSQL("ALTER TABLE tempingested RENAME TO ingested");
        db.execSQL("ALTER TABLE tempingestedtype RENAME TO ingestedtype");
        db.execSQL("ALTER TABLE tempingestedcategory RENAME TO ingestedcategory");
        db.execSQL("ALTER TABLE tempingestedeventtype RENAME TO ingestedeventtype");
        db.execSQL("ALTER TABLE tempreactioneventtype RENAME TO reactioneventtype");
        db.execSQL("ALTER TABLE tempanalysisconfig RENAME TO analysisconfig");
        db.execSQL("ALTER TABLE tempuser RENAME TO user");
        // The dependent tables are rebuilt only after the renames, so their new foreign keys name
        // the rebuilt tables. Their links change from integer ingested_id columns to ingesteduuid
        // columns.
        db.execSQL("create table tempingesteddetail (_id INTEGER PRIMARY KEY AUTOINCREMENT, duration LONG, intensity INTEGER, quantity INTEGER, ingesteduuid STRING NOT NULL, ingestedevent_id INTEGER NOT NULL, FOREIGN KEY (ingesteduuid) REFERENCES ingested(uuid), FOREIGN KEY (ingestedevent_id) REFERENCES ingestedevent(_id));");
        db.execSQL("create table tempingestedtoingested (_id INTEGER PRIMARY KEY AUTOINCREMENT, ingestedparentuuid STRING NOT NULL, ingestedchilduuid STRING NOT NULL, FOREIGN KEY (ingestedparentuuid) REFERENCES ingested(uuid), FOREIGN KEY (ingestedchilduuid) REFERENCES ingested(uuid));");
        db.execSQL("create table tempscores (_id INTEGER PRIMARY KEY AUTOINCREMENT, averagescore FLOAT, causal INTEGER, confidencerating FLOAT, ingesteddiff FLOAT, ingestedinreactions FLOAT, mean FLOAT, numberofeventsassoc INTEGER, numberofreactionevents INTEGER, proxscore FLOAT, sd FLOAT, totalscore FLOAT, cumdelay FLOAT, cumintensity FLOAT, cumpeers FLOAT, ingesteduuid STRING NOT NULL, reactioneventtype_id INTEGER NOT NULL, user_id INTEGER NOT NULL, FOREIGN KEY (ingesteduuid) REFERENCES ingested(uuid), FOREIGN KEY (reactioneventtype_id) REFERENCES reactioneventtype(_id), FOREIGN KEY (user_id) REFERENCES user(_id));");
        db.execSQL("create table tempfavourites (_id INTEGER PRIMARY KEY AUTOINCREMENT, totalcount INTEGER, ingesteduuid STRING NOT NULL, ingestedeventtype_id INTEGER NOT NULL, user_id INTEGER NOT NULL, FOREIGN KEY (ingesteduuid) REFERENCES ingested(uuid), FOREIGN KEY (ingestedeventtype_id) REFERENCES ingestedeventtype(_id), FOREIGN KEY (user_id) REFERENCES user(_id));");
        db.execSQL("create table tempingestedtoingestedtype (_id INTEGER PRIMARY KEY AUTOINCREMENT, ingesteduuid STRING NOT NULL, ingestedtype_id INTEGER NOT NULL, FOREIGN KEY (ingesteduuid) REFERENCES ingested(uuid), FOREIGN KEY (ingestedtype_id) REFERENCES ingestedtype(_id));");
        // The old ingested_id value is copied by position into ingesteduuid; no uuid lookup
        // happens here.
        db.execSQL("INSERT INTO tempingesteddetail SELECT _id, duration, intensity, quantity, ingested_id, ingestedevent_id FROM ingesteddetail");
        db.execSQL("INSERT INTO tempingestedtoingested SELECT _id, ingestedparent_id, ingestedchild_id FROM ingestedtoingested");
        db.execSQL("INSERT INTO tempscores SELECT _id, averagescore, causal, confidencerating, ingesteddiff, ingestedinreactions, mean, numberofeventsassoc, numberofreactionevents, proxscore, sd, totalscore, cumdelay, cumintensity, cumpeers, ingested_id, reactioneventtype_id, user_id FROM scores");
        db.execSQL("INSERT INTO tempfavourites SELECT _id, totalcount, ingested_id, ingestedeventtype_id, user_id FROM favourites");
        db.execSQL("INSERT INTO tempingestedtoingestedtype SELECT _id, ingested_id, ingestedtype_id FROM ingestedtoingestedtype");
        // Same copy, drop and rename order as above, applied to the five dependent tables.
        db.execSQL("DROP TABLE IF EXISTS ingesteddetail");
        db.execSQL("DROP TABLE IF EXISTS ingestedtoingested");
        db.execSQL("DROP TABLE IF EXISTS scores");
        db.execSQL("DROP TABLE IF EXISTS favourites");
        db.execSQL("DROP TABLE IF EXISTS ingestedtoingestedtype");
        db.execSQL("ALTER TABLE tempingesteddetail RENAME TO ingesteddetail");
        db.execSQL("ALTER TABLE tempingestedtoingested RENAME TO ingestedtoingested");
        db.execSQL("ALTER TABLE tempscores RENAME TO scores");
        db.execSQL("ALTER TABLE tempfavourites RENAME TO favourites");
        db.execSQL("ALTER TABLE tempingestedtoingestedtype RENAME TO ingestedtoingestedtype");
        // Both new appconfig flags start at 0 in existing rows.
        db.execSQL("alter table appconfig add column acceptedterms INTEGER DEFAULT 0;");
        db.execSQL("alter table appconfig add column acceptedbeta INTEGER DEFAULT 0;");
        // Inserts language _id 0, matching the 0 written into every languages_id column above, so
        // the copied rows point to an existing languages row.
        db.execSQL("INSERT INTO languages VALUES (0, 'English', 1)");
        db.execSQL("UPDATE appconfig SET upgradestep=1");
    }


    /**
     * Called by the helper when the database has no schema yet. It builds the earliest layout,
     * applies the early column additions inline, and then runs every later step, so the result
     * matches a fully upgraded database.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.i("EncryptedDbAdapter", "onCreate");
        // beginTx is called before the try, so if it throws, the finally block and its
        // endTransaction do not run.
        EncryptedDbAdapter.beginTx(db);
        try {
            // These statements give the earliest layout, where child tables reference ingested by
            // integer _id; rebuildTablesWithLanguages converts them later in this method.
            db.execSQL("create table user (_id INTEGER PRIMARY KEY AUTOINCREMENT, analysiswindow INTEGER, hint TEXT, loginattempts INTEGER, loginenabled INTEGER, password TEXT, showtipa INTEGER, showtipb INTEGER, username TEXT);");
            db.execSQL("create table ingestedeventtype (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, position INTEGER NOT NULL, user_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id));");
            db.execSQL("create table ingestedevent (_id INTEGER PRIMARY KEY AUTOINCREMENT, datetime LONG NOT NULL, notes TEXT, ingestedeventtype_id INTEGER NOT NULL, user_id INTEGER NOT NULL, FOREIGN KEY (ingestedeventtype_id) REFERENCES ingestedeventtype(_id), FOREIGN KEY (user_id) REFERENCES user(_id));");
            db.execSQL("create table ingestedcategory (_id INTEGER PRIMARY KEY AUTOINCREMENT, iconid INTEGER, name TEXT, position INTEGER);");
            db.execSQL("create table ingested (_id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, frequency INTEGER, iscommonallergen INTEGER, isfactory INTEGER, isitem INTEGER, name TEXT, numberofingestedevents INTEGER, suspectcount INTEGER, ingestedcategory_id INTEGER NOT NULL, FOREIGN KEY (ingestedcategory_id) REFERENCES ingestedcategory(_id));");
            db.execSQL("create table ingestedtype (_id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, name TEXT);");
            db.execSQL("create table ingesteddetail (_id INTEGER PRIMARY KEY AUTOINCREMENT, duration LONG, intensity INTEGER, quantity INTEGER, ingested_id INTEGER NOT NULL, ingestedevent_id INTEGER NOT NULL, FOREIGN KEY (ingested_id) REFERENCES ingested(_id), FOREIGN KEY (ingestedevent_id) REFERENCES ingestedevent(_id));");
            db.execSQL("create table reactionevent (_id INTEGER PRIMARY KEY AUTOINCREMENT, datetime LONG NOT NULL, notes TEXT, user_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id));");
            db.execSQL("create table reactioneventtype (_id INTEGER PRIMARY KEY AUTOINCREMENT, isarchived INTEGER, isselected INTEGER, issymptom INTEGER, lastanalysis INTEGER, name TEXT, position INTEGER, reportcount INTEGER, user_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id));");
            db.execSQL("create table userret (_id INTEGER PRIMARY KEY AUTOINCREMENT, isarchived INTEGER, isselected INTEGER, isshown INTEGER, lastanalysis INTEGER, position INTEGER, reactioneventtype_id INTEGER NOT NULL, user_id INTEGER NOT NULL, FOREIGN KEY (reactioneventtype_id) REFERENCES reactioneventtype(_id), FOREIGN KEY (user_id) REFERENCES user(_id));");
            db.execSQL("create table reaction (_id INTEGER PRIMARY KEY AUTOINCREMENT, duration LONG NOT NULL, intensity INTEGER, reactionevent_id INTEGER NOT NULL, reactioneventtype_id INTEGER NOT NULL, user_id INTEGER NOT NULL, FOREIGN KEY (reactionevent_id) REFERENCES reactionevent(_id), FOREIGN KEY (reactioneventtype_id) REFERENCES reactioneventtype(_id), FOREIGN KEY (user_id) REFERENCES user(_id));");
            db.execSQL("create table scores (_id INTEGER PRIMARY KEY AUTOINCREMENT, averagescore FLOAT, causal INTEGER, confidencerating FLOAT, ingesteddiff FLOAT, ingestedinreactions FLOAT, mean FLOAT, numberofeventsassoc INTEGER, numberofreactionevents INTEGER, proxscore FLOAT, sd FLOAT, totalscore FLOAT, ingested_id INTEGER NOT NULL, reactioneventtype_id INTEGER NOT NULL, user_id INTEGER NOT NULL, FOREIGN KEY (ingested_id) REFERENCES ingested(_id), FOREIGN KEY (reactioneventtype_id) REFERENCES reactioneventtype(_id), FOREIGN KEY (user_id) REFERENCES user(_id));");
            db.execSQL("create table favourites (_id INTEGER PRIMARY KEY AUTOINCREMENT, totalcount INTEGER, ingested_id INTEGER NOT NULL, ingestedeventtype_id INTEGER NOT NULL, user_id INTEGER NOT NULL, FOREIGN KEY (ingested_id) REFERENCES ingested(_id), FOREIGN KEY (ingestedeventtype_id) REFERENCES ingestedeventtype(_id), FOREIGN KEY (user_id) REFERENCES user(_id));");
            // Nothing in onCreate inserts into appconfig, so the upgradestep UPDATEs in every step
            // change no rows on this path.
            db.execSQL("create table appconfig (_id INTEGER PRIMARY KEY AUTOINCREMENT, appdataversion FLOAT, upgradestep INTEGER, defaultloginuser_id INTEGER NOT NULL, user_id INTEGER NOT NULL, FOREIGN KEY (defaultloginuser_id) REFERENCES user(_id), FOREIGN KEY (user_id) REFERENCES user(_id));");
            db.execSQL("create table analysisconfig (_id INTEGER PRIMARY KEY AUTOINCREMENT, foodtype INTEGER, resultlisttype INTEGER, useintensity INTEGER, analysiswindow INTEGER, startanalysisdate LONG, endanalysisdate LONG, usedaterange INTEGER, user_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id));");
            db.execSQL("create table ingestedtoingested (_id INTEGER PRIMARY KEY AUTOINCREMENT, ingestedparent_id INTEGER NOT NULL, ingestedchild_id INTEGER NOT NULL, FOREIGN KEY (ingestedparent_id) REFERENCES ingested(_id), FOREIGN KEY (ingestedchild_id) REFERENCES ingested(_id));");
            db.execSQL("create table ingestedtoingestedtype (_id INTEGER PRIMARY KEY AUTOINCREMENT, ingested_id INTEGER NOT NULL, ingestedtype_id INTEGER NOT NULL, FOREIGN KEY (ingested_id) REFERENCES ingested(_id), FOREIGN KEY (ingestedtype_id) REFERENCES ingestedtype(_id));");
            db.execSQL("create table exportconfig (_id INTEGER PRIMARY KEY AUTOINCREMENT, startanalysisdate LONG, endanalysisdate LONG, user_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id));");
            // These statements repeat onUpgrade's inline work for versions below 5, 7 and 8, which
            // have no helper methods of their own.
            db.execSQL("alter table scores add column cumdelay FLOAT;");
            db.execSQL("alter table scores add column cumintensity FLOAT;");
            db.execSQL("alter table scores add column cumpeers FLOAT;");
            db.execSQL("alter table analysisconfig add column intensitythreshold INTEGER;");
            // On a fresh database analysisconfig has no rows, so this UPDATE and the greaterThan
            // one change nothing here; they only matter when upgrading.
            db.execSQL("update analysisconfig set intensitythreshold=1;");
            db.execSQL("alter table analysisconfig add column greaterThan INTEGER;");
            db.execSQL("update analysisconfig set greaterThan=1;");
            // Same order as onUpgrade. The rebuild comes first because later steps add columns to
            // tables it recreates and reference ingested(uuid).
            rebuildTablesWithLanguages(db);
            addFlattenedTable(db);
            addIngestedChangesTable(db);
            addReviewEventNumberColumn(db);
            addSyncColumns(db);
            addServingSizeTable(db);
            addServingSizeSyncColumns(db);
            addCleanColumnToIngested(db);
            addUserColumnToIngestedToIngested(db);
            addDcsubColumnToIngested(db);
            addLastSuccessfulSyncToUser(db);
            addSourceAndVerifiedToIngested(db);
            addNameAndServiceMessageColumns(db);
            upgradeStepNoChangeOne(db);
            createProductTable(db);
            addFlattenedColumnToIngested(db);
            upgradeStepNoChangeTwo(db);
            dropObsoleteIndexes(db);
            // This is reached only when every statement above completed. If any statement throws,
            // the catch prints the stack trace and rethrows, and endTransaction runs without
            // the success mark.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Prints the trace and rethrows, so the caller still sees the failure.
            e.printStackTrace();
            throw e;
        } finally {
            // Runs whether or not setTransactionSuccessful was reached; without that mark the
            // transaction is rolled back, so no half-built schema is kept.
            db.endTransaction();
        }
    }


    /**
     * Called when the stored version is below 41. Each branch is a cumulative threshold, not a
     * range. For oldVersion 35, the branches below 36 through below 41 all run, applying
     * addNameAndServiceMessageColumns, upgradeStepNoChangeOne, createProductTable,
     * addFlattenedColumnToIngested, upgradeStepNoChangeTwo and dropObsoleteIndexes in that order.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // As in onCreate, every applied step runs between beginTx and the endTransaction in
        // finally.
        EncryptedDbAdapter.beginTx(db);
        try {
            // No branch exists for versions such as 3, 4, 6, 10, 11 or 16, so crossing only those
            // versions changes nothing.
            if (oldVersion < 2) {
                db.execSQL("create table exportconfig (_id INTEGER PRIMARY KEY AUTOINCREMENT, startanalysisdate LONG, endanalysisdate LONG, user_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id));");
            }
            if (oldVersion < 5) {
                db.execSQL("alter table scores add column cumdelay FLOAT;");
                db.execSQL("alter table scores add column cumintensity FLOAT;");
                db.execSQL("alter table scores add column cumpeers FLOAT;");
            }
            if (oldVersion < 7) {
                db.execSQL("alter table analysisconfig add column intensitythreshold INTEGER;");
                db.execSQL("update analysisconfig set intensitythreshold=1;");
            }
            if (oldVersion < 8) {
                db.execSQL("alter table analysisconfig add column greaterThan INTEGER;");
                db.execSQL("update analysisconfig set greaterThan=1;");
            }
            // Databases older than 9 still have integer-keyed child tables, so the rebuild must
            // run before the uuid-based steps that follow.
            if (oldVersion < 9) {
                rebuildTablesWithLanguages(db);
            }
            if (oldVersion < 12) {
                addFlattenedTable(db);
            }
            if (oldVersion < 13) {
                addIngestedChangesTable(db);
            }
            if (oldVersion < 14) {
                addReviewEventNumberColumn(db);
            }
            if (oldVersion < 15) {
                addSyncColumns(db);
            }
            if (oldVersion < 17) {
                addServingSizeTable(db);
            }
            if (oldVersion < 18) {
                addServingSizeSyncColumns(db);
            }
            if (oldVersion < 19) {
                addCleanColumnToIngested(db);
            }
            // The threshold jumps from 19 to 23, so a database stored at any version from 19 to 22
            // starts here.
            if (oldVersion < 23) {
                addUserColumnToIngestedToIngested(db);
            }
            if (oldVersion < 31) {
                addDcsubColumnToIngested(db);
            }
            if (oldVersion < 34) {
                addLastSuccessfulSyncToUser(db);
            }
            if (oldVersion < 35) {
                addSourceAndVerifiedToIngested(db);
            }
            if (oldVersion < 36) {
                addNameAndServiceMessageColumns(db);
            }
            if (oldVersion < 37) {
                upgradeStepNoChangeOne(db);
            }
            if (oldVersion < 38) {
                createProductTable(db);
            }
            if (oldVersion < 39) {
                addFlattenedColumnToIngested(db);
            }
            if (oldVersion < 40) {
                upgradeStepNoChangeTwo(db);
            }
            // Last branch; its threshold equals the version passed to super, so a new step needs a
            // new branch after this one.
            if (oldVersion < 41) {
                dropObsoleteIndexes(db);
            }
            // This is reached only when every applicable step completed. A thrown exception is
            // printed and rethrown, so onUpgrade fails and endTransaction runs
            // without the success mark.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }

}
