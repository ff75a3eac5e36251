/*
 * Adds and removes rows in the imagetoevent table, each tying an image name, position and
 * timestamp to an ingested event id and a reaction event id.
 */
package analysis;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteDatabase;

import app.model.ImageToEvent;

public class ImageToEventDao {

    private SQLiteDatabase database;

    public ImageToEventDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Writes all five fields. The database assigns the row id and returns it; -1 is returned if
     * the insert throws.
     */
    public long insert(ImageToEvent imageToEvent) {
        long rowID = -1;
        ContentValues initialValues = new ContentValues();
        initialValues.put("position", imageToEvent.position);
        initialValues.put("timestamp", imageToEvent.timestamp);
        initialValues.put("imagename", imageToEvent.imageName);
        initialValues.put("ingestedevent_id", imageToEvent.ingestedEventId);
        initialValues.put("reactionevent_id", imageToEvent.reactionEventId);
        try {
            rowID = database.insert("imagetoevent", null,
                    initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    /**
     * Returns true only when a row with that _id was deleted; a missing row and a thrown exception
     * both give false.
     */
    public boolean delete(long rowID) {
        boolean isDeleted = false;
        try {
            if (database.delete("imagetoevent",
                    "_id=" + rowID, null) > 0) {
                isDeleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

}
