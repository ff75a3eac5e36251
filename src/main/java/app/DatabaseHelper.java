/*
 * Opens the app's SQLite database named "data" at schema version 35 and moves older databases
 * forward to it. onUpgrade runs inside one transaction and calls a chain of steps, each gated on
 * oldVersion, from the lowest threshold to the highest. A database therefore skips the steps it
 * already has and runs every later one in order. Each private step method brackets its statements
 * by setting appconfig.upgradestep to 0 and then 1. The largest step, rebuildSchema, moves the
 * core tables onto a uuid-keyed layout, and later steps add tables and columns that assume that
 * layout; any failing statement rolls back the whole upgrade and is rethrown.
 */
package app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    final DatabaseManager manager;

    public DatabaseHelper(DatabaseManager databaseManager, Context context) {
        // The database name "data" and version 35 fix the file and the target schema, and the null
        // factory selects default cursors. When the stored version is lower, SQLiteOpenHelper
        // calls onUpgrade on first open. Raising 35 only has effect together with a new
        // "oldVersion < N" block in onUpgrade.
        super(context, "data", null, 35);
        manager = databaseManager;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    /**
     * Adds the flattened parent/child table between ingested rows. Both links are keyed by uuid,
     * so it relies on the uuid column that rebuildSchema gives ingested.
     */
    private void createFlattenedTable(SQLiteDatabase database) {
        // These markers run inside onUpgrade's transaction, so both writes commit or roll back
        // together with the step. The UPDATE has no WHERE clause, so it touches every appconfig
        // row and changes nothing if the table is empty.
        database.execSQL("UPDATE appconfig SET upgradestep=0");
        // SQLite gives a column declared STRING numeric affinity, so a value that looks like a
        // number is stored as one. Non-numeric uuid text stays text.
        database.execSQL("create table flattened ( ingestedparent_uuid STRING NOT NULL, ingestedchild_uuid STRING NOT NULL, FOREIGN KEY (ingestedparent_uuid) REFERENCES ingested(uuid), FOREIGN KEY (ingestedchild_uuid) REFERENCES ingested(uuid));");
        database.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Adds ingestedchanges, whose rows point at an ingested row by uuid and carry an integer
     * ishidden flag.
     */
    private void createIngestedChangesTable(SQLiteDatabase database) {
        database.execSQL("UPDATE appconfig SET upgradestep=0");
        database.execSQL("create table ingestedchanges ( uuid STRING NOT NULL, ishidden INTEGER, ingested_uuid STRING NOT NULL, FOREIGN KEY (ingested_uuid) REFERENCES ingested(uuid));");
        database.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * ADD COLUMN with DEFAULT -2 makes existing appconfig rows read -2 without a separate UPDATE.
     * The analysisconfig columns added in onUpgrade need an UPDATE because they have no default.
     */
    private void addReviewEventNumberColumn(SQLiteDatabase database) {
        database.execSQL("UPDATE appconfig SET upgradestep=0");
        database.execSQL("alter table appconfig add column reviewateventnumber INTEGER DEFAULT -2;");
        database.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Adds sync bookkeeping columns (uuid, lastmodified, syncstatus, deleted) to the event, type
     * and config tables. Each prefix string is the shared ALTER TABLE head for one table. Existing
     * rows get 0 for the defaulted columns, and uuid starts as NULL.
     */
    private void addSyncColumnsToEventTables(SQLiteDatabase database) {
        String sb = "ALTER TABLE ingestedevent ADD COLUMN ";
        database.execSQL("UPDATE appconfig SET upgradestep=0");
        database.execSQL(sb + "uuid TEXT");
        database.execSQL(sb + "lastmodified LONG DEFAULT 0");
        database.execSQL(sb + "syncstatus INTEGER DEFAULT 0");
        database.execSQL(sb + "deleted INTEGER DEFAULT 0");
        String sb2 = "ALTER TABLE reactionevent ADD COLUMN ";
        database.execSQL(sb2 + "uuid TEXT");
        database.execSQL(sb2 + "lastmodified LONG DEFAULT 0");
        database.execSQL(sb2 + "syncstatus INTEGER DEFAULT 0");
        database.execSQL(sb2 + "deleted INTEGER DEFAULT 0");
        String sb3 = "ALTER TABLE reactioneventtype ADD COLUMN ";
        database.execSQL(sb3 + "uuid TEXT");
        database.execSQL(sb3 + "lastmodified LONG DEFAULT 0");
        database.execSQL(sb3 + "syncstatus INTEGER DEFAULT 0");
        database.execSQL(sb3 + "deleted INTEGER DEFAULT 0");
        String sb4 = "ALTER TABLE analysisconfig ADD COLUMN ";
        database.execSQL(sb4 + "uuid TEXT");
        database.execSQL(sb4 + "lastmodified LONG DEFAULT 0");
        database.execSQL(sb4 + "syncstatus INTEGER DEFAULT 0");
        database.execSQL(sb4 + "deleted INTEGER DEFAULT 0");
        // ingested and user get no uuid here because rebuildSchema already created that column in
        // both. Adding it again would raise a duplicate-column error and roll back the whole
        // upgrade.
        String sb5 = "ALTER TABLE ingested ADD COLUMN ";
        database.execSQL(sb5 + "lastmodified LONG DEFAULT 0");
        database.execSQL(sb5 + "syncstatus INTEGER DEFAULT 0");
        database.execSQL(sb5 + "deleted INTEGER DEFAULT 0");
        database.execSQL(sb5 + "user TEXT");
        // user also gains profile and consent columns. Existing users get alwaysask 1 and 0 for
        // the other flags, while email and useradttribs start as NULL.
        String sb6 = "ALTER TABLE user ADD COLUMN ";
        database.execSQL(sb6 + "lastmodified LONG DEFAULT 0");
        database.execSQL(sb6 + "syncstatus INTEGER DEFAULT 0");
        database.execSQL(sb6 + "deleted INTEGER DEFAULT 0");
        database.execSQL(sb6 + "email TEXT");
        database.execSQL(sb6 + "useradttribs TEXT");
        database.execSQL(sb6 + "alwaysask INTEGER DEFAULT 1");
        database.execSQL(sb6 + "alwaysshare INTEGER DEFAULT 0");
        database.execSQL(sb6 + "analyticsoptedin INTEGER DEFAULT 0");
        database.execSQL(sb6 + "dataoptedin INTEGER DEFAULT 0");
        // These two columns fall outside the prefixed groups but are still inside this step's
        // upgradestep markers.
        database.execSQL("ALTER TABLE reactioneventtype ADD COLUMN quantitymeasure TEXT");
        database.execSQL("ALTER TABLE reaction ADD COLUMN quantity INTEGER DEFAULT 0");
        database.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Creates servingsize, whose baseservingsizeuuid references servingsize(uuid) in the same
     * table and whose ingesteduuid ties a row to an ingested row. It then extends the link tables
     * that rebuildSchema recreated.
     */
    private void createServingSizeTable(SQLiteDatabase database) {
        database.execSQL("UPDATE appconfig SET upgradestep=0");
        database.execSQL("create table servingsize (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT NOT NULL, type TEXT, system TEXT, size FLOAT, name TEXT, abbreviation TEXT, isfactory INTEGER, isbase INTEGER, basemultiplier FLOAT, countrycode TEXT, languagecode TEXT, baseservingsizeuuid TEXT, ingesteduuid TEXT, FOREIGN KEY (ingesteduuid) REFERENCES ingested(uuid), FOREIGN KEY (baseservingsizeuuid) REFERENCES servingsize(uuid));");
        database.execSQL("alter table ingestedtoingested add column quantity FLOAT DEFAULT 0;");
        database.execSQL("alter table ingestedtoingested add column servingsizeuuid TEXT;");
        // ingesteddetail gets the float as fquantity because rebuildSchema already gave it an
        // INTEGER quantity column. ingestedtoingested had no quantity column, so it can take that
        // name.
        database.execSQL("alter table ingesteddetail add column fquantity FLOAT DEFAULT 0;");
        database.execSQL("alter table ingesteddetail add column servingsizeuuid TEXT;");
        database.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Gives servingsize the sync columns other tables got in the version-15 step, without uuid,
     * because servingsize was created with a NOT NULL uuid.
     */
    private void addSyncColumnsToServingSize(SQLiteDatabase database) {
        String sb = "alter table servingsize add column ";
        database.execSQL("UPDATE appconfig SET upgradestep=0");
        database.execSQL(sb + "syncstatus INTEGER DEFAULT 0");
        database.execSQL(sb + "lastmodified LONG DEFAULT 0");
        database.execSQL(sb + "user TEXT");
        database.execSQL(sb + "deleted INTEGER DEFAULT 0");
        database.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    private void addCleanColumnToIngested(SQLiteDatabase database) {
        database.execSQL("UPDATE appconfig SET upgradestep=0");
        // Existing ingested rows read clean as 0.
        database.execSQL("alter table ingested add column clean INTEGER DEFAULT 0");
        database.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    private void addUserColumnToIngestedToIngested(SQLiteDatabase database) {
        database.execSQL("UPDATE appconfig SET upgradestep=0");
        // No default is given, so existing link rows read user as NULL.
        database.execSQL("alter table ingestedtoingested add column user TEXT");
        database.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    private void addDcsubColumnToIngested(SQLiteDatabase database) {
        database.execSQL("UPDATE appconfig SET upgradestep=0");
        // Existing rows read dcsub as NULL until it is written.
        database.execSQL("ALTER TABLE ingested ADD COLUMN dcsub TEXT");
        database.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    private void addLastSuccessfulSyncToUser(SQLiteDatabase database) {
        database.execSQL("UPDATE appconfig SET upgradestep=0");
        // lastsuccessfulsync has no default, so existing users read NULL until a value is stored.
        database.execSQL("alter table user add column lastsuccessfulsync LONG");
        database.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    private void addSourceAndVerifiedToIngested(SQLiteDatabase database) {
        database.execSQL("UPDATE appconfig SET upgradestep=0");
        // source starts as NULL for existing rows, while verified defaults to 0.
        database.execSQL("alter table ingested add column source TEXT");
        database.execSQL("alter table ingested add column verified INTEGER DEFAULT 0");
        database.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Moves the core tables to a layout where ingested rows are referenced by uuid and most type
     * tables carry languages_id. SQLite's ALTER TABLE cannot change an existing column's type or
     * constraints, so each table is recreated as a temp copy. The copy is filled by INSERT ...
     * SELECT, the original is dropped and the copy is renamed. Every source table and column read
     * below must exist, or execSQL throws and the upgrade rolls back.
     */
    private void rebuildSchema(SQLiteDatabase database) {
        database.execSQL("UPDATE appconfig SET upgradestep=0");
        // These four tables have no earlier counterpart and start empty, apart from the
        // classification seed below.
        database.execSQL("create table classification (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, name TEXT, description TEXT);");
        database.execSQL("create table chart (_id INTEGER PRIMARY KEY AUTOINCREMENT, ingested_uuid TEXT, symptom_intervals TEXT, ingestedevent_counts TEXT);");
        database.execSQL("create table imagetoevent (_id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, timestamp LONG, imagename TEXT, ingestedevent_id INTEGER, reactionevent_id INTEGER, FOREIGN KEY (ingestedevent_id) REFERENCES ingestedevent(_id), FOREIGN KEY (reactionevent_id) REFERENCES reactionevent(_id));");
        database.execSQL("create table brand (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, countrycode TEXT, isrestaurant INTEGER, user_id TEXT);");
        // Seeds ten classification rows whose _id and group_id are equal, from 1 to 10. This gives
        // ingestedtogroup.group_id existing values to reference in classification(group_id).
        database.execSQL("INSERT INTO classification SELECT 1,1,'Dairy','' UNION SELECT 2,2,'Fruits','' UNION SELECT 3,3,'Grains','' UNION SELECT 4,4,'Meat','' UNION SELECT 5,5,'Sweets','' UNION SELECT 6,6,'Vegetables','' UNION SELECT 7,7,'Water','' UNION SELECT 8,8,'Alcohol','' UNION SELECT 9,9,'Packaged Foods','' UNION SELECT 10,10,'Other',''");
        database.execSQL("create table ingestedtogroup (_id INTEGER PRIMARY KEY AUTOINCREMENT, ingested_uuid TEXT NOT NULL, group_id INTEGER NOT NULL, FOREIGN KEY (ingested_uuid) REFERENCES ingested(uuid), FOREIGN KEY (group_id) REFERENCES classification(group_id));");
        database.execSQL("create table analytics (_id INTEGER PRIMARY KEY AUTOINCREMENT, viewid INTEGER, time INTEGER, user_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id));");
        database.execSQL("create table languages (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, enabled INTEGER);");
        // Column order here is binding, because the positional INSERT into tempingested must list
        // its values in exactly this order.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE tempingested (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, description TEXT, ");
        sb.append("frequency INTEGER, iscommonallergen INTEGER, isfactory INTEGER, ");
        sb.append("isitem INTEGER, name TEXT, numberofingestedevents INTEGER, ");
        sb.append("suspectcount INTEGER, barcode TEXT, brand TEXT, ingredientcount INTEGER, ");
        sb.append("usage INTEGER, baseitem TEXT, ingredientnames TEXT, creationdate LONG, ");
        sb.append("isincloud INTEGER, accuracyscore INTEGER, ");
        sb.append("ingestedcategory_id INTEGER NOT NULL, ");
        sb.append("languages_id INTEGER NOT NULL, FOREIGN KEY (ingestedcategory_id) REFERENCES ingestedcategory(_id), FOREIGN KEY (languages_id) REFERENCES languages(_id));");
        database.execSQL(sb.toString());
        database.execSQL("create table tempingestedtype (_id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, name TEXT, languages_id INTEGER NOT NULL, FOREIGN KEY (languages_id) REFERENCES languages(_id));");
        database.execSQL("create table tempingestedcategory (_id INTEGER PRIMARY KEY AUTOINCREMENT, iconid INTEGER, name TEXT, position INTEGER, languages_id INTEGER NOT NULL, FOREIGN KEY (languages_id) REFERENCES languages(_id));");
        database.execSQL("create table tempingestedeventtype (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, position INTEGER NOT NULL, user_id INTEGER NOT NULL, languages_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id), FOREIGN KEY (languages_id) REFERENCES languages(_id));");
        database.execSQL("create table tempreactioneventtype (_id INTEGER PRIMARY KEY AUTOINCREMENT, isarchived INTEGER, isselected INTEGER, issymptom INTEGER, lastanalysis INTEGER, name TEXT, position INTEGER, reportcount INTEGER, user_id INTEGER NOT NULL, languages_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id), FOREIGN KEY (languages_id) REFERENCES languages(_id));");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("create table tempanalysisconfig (_id INTEGER PRIMARY KEY AUTOINCREMENT, foodtype INTEGER, resultlisttype INTEGER, ");
        sb2.append("useintensity INTEGER, analysiswindow INTEGER, ");
        sb2.append("startanalysisdate LONG, ");
        sb2.append("endanalysisdate LONG, ");
        sb2.append("usedaterange INTEGER, intensitythreshold INTEGER, ");
        sb2.append("greaterThan INTEGER, periodpreset INTEGER, ");
        sb2.append("confidencesetting INTEGER, ");
        sb2.append("binaryscope INTEGER, ");
        sb2.append("user_id INTEGER NOT NULL, ");
        sb2.append("reactioneventtype_id INTEGER, ");
        sb2.append("FOREIGN KEY (user_id) REFERENCES user(_id), ");
        sb2.append("FOREIGN KEY (reactioneventtype_id) REFERENCES reactioneventtype(_id));");
        database.execSQL(sb2.toString());
        database.execSQL("create table tempuser (_id INTEGER PRIMARY KEY AUTOINCREMENT, analysiswindow INTEGER, hint TEXT, loginattempts INTEGER, loginenabled INTEGER, password TEXT, showtipa INTEGER, showtipb INTEGER, username TEXT, uuid TEXT);");
        // INSERT ... SELECT without a column list matches columns by position. Old _id values are
        // carried over, so references by _id into these tables, such as ingestedcategory_id and
        // user_id, keep pointing at the same rows. Columns new to this layout get literal
        // placeholders, and languages_id gets 0.
        database.execSQL("INSERT INTO tempingested SELECT _id, '', description, frequency, iscommonallergen, isfactory, isitem, name, numberofingestedevents, suspectcount, '', '', 0, 0, '', '', 0, 0, 0, ingestedcategory_id, 0  FROM ingested");
        database.execSQL("INSERT INTO tempingestedtype SELECT _id, description, name, 0 FROM ingestedtype");
        database.execSQL("INSERT INTO tempingestedcategory SELECT _id, iconid, name, position, 0 FROM ingestedcategory");
        database.execSQL("INSERT INTO tempingestedeventtype SELECT _id, name, position, user_id, 0 FROM ingestedeventtype");
        StringBuilder sb3 = new StringBuilder();
        sb3.append("INSERT INTO tempreactioneventtype SELECT _id, isarchived, isselected, issymptom, lastanalysis, name, position, reportcount, user_id, 0 ");
        sb3.append("FROM reactioneventtype");
        database.execSQL(sb3.toString());
        // The existing analysisconfig columns are copied in their original order. The four columns
        // after greaterThan and reactioneventtype_id receive fixed literals rather than copied
        // data.
        database.execSQL("INSERT INTO tempanalysisconfig SELECT _id, foodtype, resultlisttype, useintensity, analysiswindow, startanalysisdate, endanalysisdate, usedaterange, intensitythreshold, greaterThan, 0, 0, 7, user_id, -1 FROM analysisconfig");
        database.execSQL("INSERT INTO tempuser SELECT _id, analysiswindow, hint, loginattempts, loginenabled, password, showtipa, showtipb, username, 0 FROM user");
        // The drops run only after every copy above has succeeded. A failed copy throws before any
        // original is lost, and the rollback also discards the temp tables.
        database.execSQL("DROP TABLE IF EXISTS ingested");
        database.execSQL("DROP TABLE IF EXISTS ingestedtype");
        database.execSQL("DROP TABLE IF EXISTS ingestedcategory");
        database.execSQL("DROP TABLE IF EXISTS ingestedeventtype");
        database.execSQL("DROP TABLE IF EXISTS reactioneventtype");
        database.execSQL("DROP TABLE IF EXISTS analysisconfig");
        database.execSQL("DROP TABLE IF EXISTS user");
        // After renaming, the rebuilt tables take the original names that the rest of this method
        // and the later steps refer to.
        database.execSQL("ALTER TABLE tempingested RENAME TO ingested");
        database.execSQL("ALTER TABLE tempingestedtype RENAME TO ingestedtype");
        database.execSQL("ALTER TABLE tempingestedcategory RENAME TO ingestedcategory");
        database.execSQL("ALTER TABLE tempingestedeventtype RENAME TO ingestedeventtype");
        database.execSQL("ALTER TABLE tempreactioneventtype RENAME TO reactioneventtype");
        database.execSQL("ALTER TABLE tempanalysisconfig RENAME TO analysisconfig");
        database.execSQL("ALTER TABLE tempuser RENAME TO user");
        StringBuilder sb4 = new StringBuilder();
        // The second pass rebuilds the tables that point at ingested, replacing their integer
        // ingested_id-style columns with uuid-named ones. It runs after ingested has its final
        // name, so the new foreign key clauses name the rebuilt table.
        sb4.append("create table tempingesteddetail (_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb4.append("duration LONG, intensity INTEGER, quantity INTEGER, ingesteduuid STRING NOT NULL, ");
        sb4.append("ingestedevent_id INTEGER NOT NULL, FOREIGN KEY (ingesteduuid) REFERENCES ingested(uuid), FOREIGN KEY (ingestedevent_id) REFERENCES ingestedevent(_id));");
        database.execSQL(sb4.toString());
        database.execSQL("create table tempingestedtoingested (_id INTEGER PRIMARY KEY AUTOINCREMENT, ingestedparentuuid STRING NOT NULL, ingestedchilduuid STRING NOT NULL, FOREIGN KEY (ingestedparentuuid) REFERENCES ingested(uuid), FOREIGN KEY (ingestedchilduuid) REFERENCES ingested(uuid));");
        // sb4 is reused for a second statement, so it must be replaced with a fresh builder rather
        // than appended to.
        sb4 = new StringBuilder();
        sb4.append("create table tempscores (_id INTEGER PRIMARY KEY AUTOINCREMENT, averagescore FLOAT, ");
        sb4.append("causal INTEGER, confidencerating FLOAT, ingesteddiff FLOAT, ");
        sb4.append("ingestedinreactions FLOAT, mean FLOAT, numberofeventsassoc INTEGER, ");
        sb4.append("numberofreactionevents INTEGER, proxscore FLOAT, sd FLOAT, ");
        sb4.append("totalscore FLOAT, cumdelay FLOAT, cumintensity FLOAT, ");
        sb4.append("cumpeers FLOAT, ingesteduuid STRING NOT NULL, ");
        sb4.append("reactioneventtype_id INTEGER NOT NULL, user_id INTEGER NOT NULL, ");
        sb4.append("FOREIGN KEY (ingesteduuid) REFERENCES ingested(uuid), FOREIGN KEY (reactioneventtype_id) REFERENCES reactioneventtype(_id), FOREIGN KEY (user_id) REFERENCES user(_id));");
        database.execSQL(sb4.toString());
        database.execSQL("create table tempfavourites (_id INTEGER PRIMARY KEY AUTOINCREMENT, totalcount INTEGER, ingesteduuid STRING NOT NULL, ingestedeventtype_id INTEGER NOT NULL, user_id INTEGER NOT NULL, FOREIGN KEY (ingesteduuid) REFERENCES ingested(uuid), FOREIGN KEY (ingestedeventtype_id) REFERENCES ingestedeventtype(_id), FOREIGN KEY (user_id) REFERENCES user(_id));");
        database.execSQL("create table tempingestedtoingestedtype (_id INTEGER PRIMARY KEY AUTOINCREMENT, ingesteduuid STRING NOT NULL, ingestedtype_id INTEGER NOT NULL, FOREIGN KEY (ingesteduuid) REFERENCES ingested(uuid), FOREIGN KEY (ingestedtype_id) REFERENCES ingestedtype(_id));");
        // The old integer link values (ingested_id, ingestedparent_id, ingestedchild_id) are
        // copied by position into the new uuid-named columns. No conversion happens in SQL.
        database.execSQL("INSERT INTO tempingesteddetail SELECT _id, duration, intensity, quantity, ingested_id, ingestedevent_id FROM ingesteddetail");
        database.execSQL("INSERT INTO tempingestedtoingested SELECT _id, ingestedparent_id, ingestedchild_id FROM ingestedtoingested");
        database.execSQL("INSERT INTO tempscores SELECT _id, averagescore, causal, confidencerating, ingesteddiff, ingestedinreactions, mean, numberofeventsassoc, numberofreactionevents, proxscore, sd, totalscore, cumdelay, cumintensity, cumpeers, ingested_id, reactioneventtype_id, user_id FROM scores");
        database.execSQL("INSERT INTO tempfavourites SELECT _id, totalcount, ingested_id, ingestedeventtype_id, user_id FROM favourites");
        database.execSQL("INSERT INTO tempingestedtoingestedtype SELECT _id, ingested_id, ingestedtype_id FROM ingestedtoingestedtype");
        database.execSQL("DROP TABLE IF EXISTS ingesteddetail");
        database.execSQL("DROP TABLE IF EXISTS ingestedtoingested");
        database.execSQL("DROP TABLE IF EXISTS scores");
        database.execSQL("DROP TABLE IF EXISTS favourites");
        database.execSQL("DROP TABLE IF EXISTS ingestedtoingestedtype");
        database.execSQL("ALTER TABLE tempingesteddetail RENAME TO ingesteddetail");
        database.execSQL("ALTER TABLE tempingestedtoingested RENAME TO ingestedtoingested");
        database.execSQL("ALTER TABLE tempscores RENAME TO scores");
        database.execSQL("ALTER TABLE tempfavourites RENAME TO favourites");
        database.execSQL("ALTER TABLE tempingestedtoingestedtype RENAME TO ingestedtoingestedtype");
        // Existing appconfig rows read both new flags as 0.
        database.execSQL("alter table appconfig add column acceptedterms INTEGER DEFAULT 0;");
        database.execSQL("alter table appconfig add column acceptedbeta INTEGER DEFAULT 0;");
        // Inserts the language row with _id 0, which every languages_id copied above was set to.
        database.execSQL("INSERT INTO languages VALUES (0, 'English', 1)");
        database.execSQL("UPDATE appconfig SET upgradestep=1");
    }

    /**
     * Runs each step whose threshold is above oldVersion, in ascending order, and uses only
     * oldVersion to choose them. For example, oldVersion 16 skips every block through the "< 15"
     * block. It then runs the seven steps from createServingSizeTable through
     * addSourceAndVerifiedToIngested. Versions with no threshold of their own, such as 3, simply
     * start at the next block ("< 5").
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // This nests inside the transaction SQLiteOpenHelper already holds during onUpgrade.
        // Ending it without setTransactionSuccessful marks the whole upgrade for rollback.
        DatabaseManager.beginTransaction(database);
        try {
            if (oldVersion < 2) {
                // exportconfig links to user by _id and starts empty.
                database.execSQL("create table exportconfig (_id INTEGER PRIMARY KEY AUTOINCREMENT, startanalysisdate LONG, endanalysisdate LONG, user_id INTEGER NOT NULL, FOREIGN KEY (user_id) REFERENCES user(_id));");
            }
            if (oldVersion < 5) {
                // These columns have no default and start as NULL. rebuildSchema's copy into
                // tempscores reads them, so this block must stay ahead of the "< 9" block.
                database.execSQL("alter table scores add column cumdelay FLOAT;");
                database.execSQL("alter table scores add column cumintensity FLOAT;");
                database.execSQL("alter table scores add column cumpeers FLOAT;");
            }
            if (oldVersion < 7) {
                // ADD COLUMN without a default leaves existing rows NULL, so the UPDATE sets every
                // row to 1. rebuildSchema later copies intensitythreshold and greaterThan into
                // tempanalysisconfig.
                database.execSQL("alter table analysisconfig add column intensitythreshold INTEGER;");
                database.execSQL("update analysisconfig set intensitythreshold=1;");
            }
            if (oldVersion < 8) {
                database.execSQL("alter table analysisconfig add column greaterThan INTEGER;");
                database.execSQL("update analysisconfig set greaterThan=1;");
            }
            if (oldVersion < 9) {
                // Runs for any database below 9, after the column additions above that its copies
                // read. Every later step assumes the layout it produces.
                rebuildSchema(database);
            }
            if (oldVersion < 12) {
                createFlattenedTable(database);
            }
            if (oldVersion < 13) {
                createIngestedChangesTable(database);
            }
            if (oldVersion < 14) {
                addReviewEventNumberColumn(database);
            }
            if (oldVersion < 15) {
                // This step adds uuid only to tables other than ingested and user, so it depends
                // on rebuildSchema having run first.
                addSyncColumnsToEventTables(database);
            }
            if (oldVersion < 17) {
                // Alters ingestedtoingested and ingesteddetail as rebuilt by rebuildSchema, so it
                // must stay after that step.
                createServingSizeTable(database);
            }
            if (oldVersion < 18) {
                addSyncColumnsToServingSize(database);
            }
            if (oldVersion < 19) {
                addCleanColumnToIngested(database);
            }
            if (oldVersion < 23) {
                addUserColumnToIngestedToIngested(database);
            }
            if (oldVersion < 31) {
                addDcsubColumnToIngested(database);
            }
            if (oldVersion < 34) {
                addLastSuccessfulSyncToUser(database);
            }
            if (oldVersion < 35) {
                addSourceAndVerifiedToIngested(database);
            }
            // Marking success here lets the endTransaction after the try commit every step at
            // once.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Both handlers end the transaction unmarked, so everything since beginTransaction
            // rolls back. Rethrowing makes SQLiteOpenHelper skip recording version 35, so the next
            // open retries from the same oldVersion.
            e.printStackTrace();
            database.endTransaction();
            throw e;
        } catch (Throwable th) {
            // Errors and other Throwables take the same rollback-and-rethrow path without being
            // logged.
            database.endTransaction();
            throw th;
        }
        // Runs only after success. The catch blocks end the transaction themselves before rethrowing.
        database.endTransaction();
    }
}
