/*
 * Reads and writes rows of the scores table, each mapped to an IngestedTag. insert and update
 * write the same seventeen columns from the tag's fields, and queryWhere and queryJoined read them
 * back through IngestedTag's positional constructor. Rows are removed by row id or by user id. The
 * database handle is passed in and kept per instance, and only deleteInTransaction opens its own
 * transaction, so the other methods run inside whatever transaction the caller holds.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.model.IngestedTag;

/**
 * Performs data access on Scores table
 */
public class ScoreDao {

    /**
     * Handle used by every method; the caller owns its lifecycle.
     */
    private SQLiteDatabase database;

    public ScoreDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Inserts a score into the table
     *
     * @param tag
     * @return insert ID or -1 in case of errors
     */
    public long insert(IngestedTag tag) {
        // Maps IngestedTag fields to score columns, e.g. severityScore goes to sd. update
        // writes the same set, so add new columns to both. Returns the new row id, or -1 if the
        // insert threw.
        long result = -1;
        ContentValues initialValues = new ContentValues();
        // Several field names differ from their columns (score to averagescore, flagged to causal,
        // averageTimeScore to totalscore, warningScore to cumpeers), and the read methods rely on
        // this same pairing when they build tags.
        initialValues.put("averagescore", tag.score);
        initialValues.put("causal", tag.flagged);
        initialValues.put("confidencerating", tag.standardScore);
        initialValues.put("ingesteddiff", tag.normalizedScore);
        initialValues.put("ingestedinreactions", tag.prominenceScore);
        initialValues.put("mean", tag.importanceScore);
        initialValues.put("numberofeventsassoc", tag.reactionCount);
        initialValues.put("numberofreactionevents", tag.outsideCount);
        initialValues.put("proxscore", tag.frequencyScore);
        initialValues.put("sd", tag.severityScore);
        initialValues.put("totalscore", tag.averageTimeScore);
        initialValues.put("cumdelay", tag.timeScoreSum);
        initialValues.put("cumintensity", tag.intensityScoreSum);
        initialValues.put("cumpeers", tag.warningScore);
        initialValues.put("ingesteduuid", tag.ingestedUuid);
        initialValues.put("reactioneventtype_id", tag.reactionEventTypeId);
        initialValues.put("user_id", tag.userId);
        try {
            result = database.insert("scores", null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes an entry from the table based on its ID
     *
     * @param id
     * @return true if at least one row has been deleted, false otherwise
     */
    public boolean deleteById(long id) {
        boolean result = false;
        try {
            // Matches on _id alone, so the row is removed whichever user owns it.
            result = database.delete("scores", "_id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes every score row of the given user; returns false when none matched or the delete
     * threw.
     */
    public boolean deleteByUserId(long userId) {
        boolean result = false;
        try {
            result = database.delete("scores", "user_id=" + userId, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean deleteInTransaction(long id) {
        boolean result = false;
        // deleteById catches its own exceptions, so the transaction commits even when nothing was
        // deleted; endTransaction in finally always closes it.
        EncryptedDbAdapter.beginTx(database);
        try {
            result = deleteById(id);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * table is the FROM expression, and the projection names scores columns through the alias a,
     * so the caller must alias the scores table as a. where, orderBy and limit are raw SQL passed
     * unchanged, and distinct true drops duplicate rows the join produces.
     */
    public ArrayList queryJoined(String table, String where, String orderBy, String limit) {
        ArrayList<IngestedTag> tags = new ArrayList<>();
        Cursor cursor;
        cursor = database.query(true, table, new String[]{"a._id","averagescore","a.causal","a.confidencerating","a.ingesteddiff","a.ingestedinreactions", "a.mean", "a.numberofeventsassoc", "a.numberofreactionevents", "a.proxscore", "a.sd", "a.totalscore", "a.cumdelay", "a.cumintensity", "a.cumpeers", "a.ingesteduuid","a.reactioneventtype_id", "a.user_id"}, where, null, null, null, orderBy, limit);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Runs getCount times, advancing with moveToNext, so an empty result returns an
                // empty list.
                for (int i = 0; i < cursor.getCount(); i++) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    float averageScore = cursor.getFloat(cursor.getColumnIndex("averagescore"));
                    // The causal flag is stored as an integer, and any nonzero value reads as
                    // true.
                    boolean isCausal = cursor.getInt(cursor.getColumnIndex("causal")) != 0;
                    float confidenceRating = cursor.getFloat(cursor.getColumnIndex("confidencerating"));
                    float ingestedDiff = cursor.getFloat(cursor.getColumnIndex("ingesteddiff"));
                    float ingestedInReactions = cursor.getFloat(cursor.getColumnIndex("ingestedinreactions"));
                    float mean = cursor.getFloat(cursor.getColumnIndex("mean"));
                    int numberOfEventsAssoc = cursor.getInt(cursor.getColumnIndex("numberofeventsassoc"));
                    int numberOfReactionEvents = cursor.getInt(cursor.getColumnIndex("numberofreactionevents"));
                    float proxScore = cursor.getFloat(cursor.getColumnIndex("proxscore"));
                    float standardDeviation = cursor.getFloat(cursor.getColumnIndex("sd"));
                    float totalScore = cursor.getFloat(cursor.getColumnIndex("totalscore"));
                    float cumDelay = cursor.getFloat(cursor.getColumnIndex("cumdelay"));
                    float cumIntensity = cursor.getFloat(cursor.getColumnIndex("cumintensity"));
                    float cumPeers = cursor.getFloat(cursor.getColumnIndex("cumpeers"));
                    String ingestedUuid = cursor.getString(cursor.getColumnIndex("ingesteduuid"));
                    long reactionEventTypeId = cursor.getLong(cursor.getColumnIndex("reactioneventtype_id"));
                    long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                    // Arguments are positional and must follow IngestedTag's constructor order;
                    // swapping two floats would compile but store scores in the wrong fields.
                    IngestedTag tag = new IngestedTag(id, averageScore, isCausal, confidenceRating, ingestedDiff, ingestedInReactions, mean, numberOfEventsAssoc, numberOfReactionEvents, proxScore, standardDeviation, totalScore, cumDelay, cumIntensity, cumPeers, ingestedUuid, reactionEventTypeId, userId);
                    tags.add(tag);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return tags;
    }

    /**
     * Same mapping as queryJoined but on the scores table alone with unqualified columns; where is
     * raw SQL, and null returns every row.
     */
    public ArrayList queryWhere(String where) {
        ArrayList<IngestedTag> tags = new ArrayList<>();
        Cursor cursor;
        cursor = database.query(true, "scores", new String[]{"_id","averagescore","causal","confidencerating","ingesteddiff","ingestedinreactions", "mean", "numberofeventsassoc", "numberofreactionevents", "proxscore", "sd", "totalscore", "cumdelay", "cumintensity", "cumpeers", "ingesteduuid","reactioneventtype_id", "user_id"}, where, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    float averageScore = cursor.getFloat(cursor.getColumnIndex("averagescore"));
                    boolean isCausal = cursor.getInt(cursor.getColumnIndex("causal")) != 0;
                    float confidenceRating = cursor.getFloat(cursor.getColumnIndex("confidencerating"));
                    float ingestedDiff = cursor.getFloat(cursor.getColumnIndex("ingesteddiff"));
                    float ingestedInReactions = cursor.getFloat(cursor.getColumnIndex("ingestedinreactions"));
                    float mean = cursor.getFloat(cursor.getColumnIndex("mean"));
                    int numberOfEventsAssoc = cursor.getInt(cursor.getColumnIndex("numberofeventsassoc"));
                    int numberOfReactionEvents = cursor.getInt(cursor.getColumnIndex("numberofreactionevents"));
                    float proxScore = cursor.getFloat(cursor.getColumnIndex("proxscore"));
                    float standardDeviation = cursor.getFloat(cursor.getColumnIndex("sd"));
                    float totalScore = cursor.getFloat(cursor.getColumnIndex("totalscore"));
                    float cumDelay = cursor.getFloat(cursor.getColumnIndex("cumdelay"));
                    float cumIntensity = cursor.getFloat(cursor.getColumnIndex("cumintensity"));
                    float cumPeers = cursor.getFloat(cursor.getColumnIndex("cumpeers"));
                    String ingestedUuid = cursor.getString(cursor.getColumnIndex("ingesteduuid"));
                    long reactionEventTypeId = cursor.getLong(cursor.getColumnIndex("reactioneventtype_id"));
                    long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                    IngestedTag tag = new IngestedTag(id, averageScore, isCausal, confidenceRating, ingestedDiff, ingestedInReactions, mean, numberOfEventsAssoc, numberOfReactionEvents, proxScore, standardDeviation, totalScore, cumDelay, cumIntensity, cumPeers, ingestedUuid, reactionEventTypeId, userId);
                    tags.add(tag);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return tags;
    }

    /**
     * Rewrites all seventeen columns of the row whose _id equals ingestedTag.id; returns true only
     * if a row changed, and false when no id matched or the update threw.
     */
    public boolean update(IngestedTag ingestedTag) {
        boolean result = false;
        ContentValues initialValues = new ContentValues();
        initialValues.put("averagescore", ingestedTag.score);
        initialValues.put("causal", ingestedTag.flagged);
        initialValues.put("confidencerating", ingestedTag.standardScore);
        initialValues.put("ingesteddiff", ingestedTag.normalizedScore);
        initialValues.put("ingestedinreactions", ingestedTag.prominenceScore);
        initialValues.put("mean", ingestedTag.importanceScore);
        initialValues.put("numberofeventsassoc", ingestedTag.reactionCount);
        initialValues.put("numberofreactionevents", ingestedTag.outsideCount);
        initialValues.put("proxscore", ingestedTag.frequencyScore);
        initialValues.put("sd", ingestedTag.severityScore);
        initialValues.put("totalscore", ingestedTag.averageTimeScore);
        initialValues.put("cumdelay", ingestedTag.timeScoreSum);
        initialValues.put("cumintensity", ingestedTag.intensityScoreSum);
        initialValues.put("cumpeers", ingestedTag.warningScore);
        initialValues.put("ingesteduuid", ingestedTag.ingestedUuid);
        initialValues.put("reactioneventtype_id", ingestedTag.reactionEventTypeId);
        initialValues.put("user_id", ingestedTag.userId);
        try {
            result = database.update("scores", initialValues, "_id=" + ingestedTag.id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
