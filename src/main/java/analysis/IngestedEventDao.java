/*
 * Stores logged events in the ingestedevent table and their item lines through IngestedDetailDao,
 * and implements the ServingSizeStore sync methods used to merge server JSON. Incoming server
 * objects are first read as stubs carrying only uuid and lastModified, with the raw JSON kept on
 * the entity. insertJson and replace later parse the full event, insert the event row first and
 * then its details, so the details can carry the new row id. syncstatus 1 marks rows taken from
 * the server, while 0 marks local changes, which markDirty sets and toUnsyncedJson collects.
 * Detail inserts in insertDetails and removals in removeDetailsOf also raise or lower a usage
 * count per item and event type through FavouritesDao.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.EncryptedDbAdapter;
import app.model.Account;
import app.model.EventType;
import app.model.FoodItem;
import app.model.IngestedDetail;
import app.model.IngestedEvent;
import app.model.PrioritizedItem;
import app.model.SyncEntity;

//dependent on sql cipher
public class IngestedEventDao implements ServingSizeStore {

    /**
     * Database handed in by the caller. The lazily created helper DAOs below use
     * EncryptedDbAdapter's database instead.
     */
    private SQLiteDatabase db;
    private Account user;
    /**
     * Created on first use by insertDetails or removeDetailsOf.
     */
    private IngestedDetailDao detailDao;
    /**
     * A separate instance used only for JSON parsing in parseDetails, created on first use.
     */
    private IngestedDetailDao detailParser;
    /**
     * Created in parseEvent before findEventTypeId needs it.
     */
    private IngestedEventTypeDao eventTypeDao;
    /**
     * Created on first use in adjustEventCount.
     */
    private FavouritesDao eventCountDao;

    /**
     * Keeps the usage count (PrioritizedItem.priority) for one item, event type and account.
     * Adding increments the first matching record or creates one with a count of 1. Removing
     * decrements but never below 0, and removing an item with no record does nothing. Example: a
     * record at 2 goes to 3 on add and to 1 on remove, while a record at 0 stays 0 on remove.
     */
    private void adjustEventCount(String itemId, boolean isAdd, long typeId) {
        // Event-level records use item id -1, so they are never counted.
        if (itemId==null || itemId.equalsIgnoreCase("-1")) return; //no item
        if (eventCountDao==null) {
            eventCountDao = new FavouritesDao(EncryptedDbAdapter.getInstance().getDatabase(),user);
        }
        // Single quotes are doubled so the item id can sit inside a SQL string literal. Records
        // with a count of zero are matched too.
        String where="ingesteduuid='"+itemId.replace("'", "''")+"' AND ingestedeventtype_id="+typeId+" AND user_id="+user.id;
        // Only the first match is changed when several exist.
        ArrayList  records=eventCountDao.query(where);
        if (records.size()>0) {
            PrioritizedItem record= (PrioritizedItem)records.get(0);
            if (isAdd)
                record.priority++;
            else if (record.priority>0)
                record.priority--;
            eventCountDao.update(record);
        } else if (isAdd) {  //first use = add
            // The placeholder id -1 is replaced by the row id returned from the insert.
            PrioritizedItem record = new PrioritizedItem(-1,1,itemId,typeId,user.id);
            long id = eventCountDao.insertInTransaction(record);
            record.id=id;
        }
    }

    /**
     * Turns each JSON element into an IngestedDetail in array order. A bad element throws
     * JSONException, which aborts the whole event parse.
     */
    private ArrayList parseDetails(JSONArray details) throws JSONException {
        ArrayList  ingestedDetails=new ArrayList();

        if (detailParser==null) {
            detailParser =  new IngestedDetailDao(EncryptedDbAdapter.getInstance().getDatabase(),user);
        }

        for (int j = 0; j < details.length(); j++) {
            IngestedDetail item = detailParser.fromJson(details.getJSONObject(j));
            ingestedDetails.add(item);
        }
        return ingestedDetails;
    }

    /**
     * Builds a full event from a server object, with times read as epoch milliseconds. Absent
     * eventTime, content or notes become null, and absent intensity becomes -1. endTime is kept in
     * syncedAt for insertDetails to turn into a duration. The event gets the current account's id
     * as groupId and syncstatus 1, since it came from the server.
     */
    private IngestedEvent parseEvent(JSONObject e) throws JSONException {
        IngestedEvent eventItem = new IngestedEvent(user);

        // Must be set before findEventTypeId runs below.
        if (eventTypeDao==null) {
            eventTypeDao = new IngestedEventTypeDao(EncryptedDbAdapter.getInstance().getDatabase());
        }
        eventItem.uuid = e.getString("id");
        eventItem.lastModified = new Date(e.getLong("lastModified"));
        eventItem.deleted = e.getBoolean("deleted");
        eventItem.timestamp =e.isNull("eventTime")?null: new Date(e.getLong("eventTime"));
        eventItem.eventTypeId = findEventTypeId(e.getString("type"));
        eventItem.details = e.isNull("content")? null:parseDetails(e.getJSONArray("content"));
        eventItem.notes = e.isNull("notes")?null:e.getString("notes");
        eventItem.groupId=user.id;
        eventItem.syncStatus=1;
        eventItem.intensity=e.isNull("intensity")?-1:e.getInt("intensity");
        eventItem.syncedAt=e.isNull("endTime")?null:new Date(e.getLong("endTime"));
        return eventItem;
    }

    /**
     * Matches the type name, with quotes doubled for the SQL literal, and takes the first row that
     * listByPosition returns.
     */
    private long findEventTypeId(String typeName) {
        String where="name='"+typeName.replace("'", "''")+"'";
        ArrayList records =  eventTypeDao.listByPosition(where);
        if (records.size()>0)
           return ((EventType)records.get(0)).id;
        else //type id 1 when the name is not found
            return 1;
    }

    /**
     * Reads only id and lastModified. The remaining fields are parsed later from the JSON kept on
     * the entity.
     */
    private IngestedEvent parseEventStub(JSONObject e) throws JSONException {
        IngestedEvent eventItem = new IngestedEvent(user);
        eventItem.uuid = e.getString("id");
        eventItem.lastModified = new Date(e.getLong("lastModified"));
        return eventItem;
    }

    public IngestedEventDao(SQLiteDatabase db, Account user) {
        this.db = db;
        this.user = user;
    }

    /**
     * Stamps the event with the current time and syncstatus 0 so toUnsyncedJson picks it up, then
     * writes it with update.
     */
    public boolean markDirty(IngestedEvent ingestedEvent) {
        ingestedEvent.lastModified=new Date();
        ingestedEvent.syncStatus=0;
        return this.update(ingestedEvent);
    }

    public boolean markDirtyInTransaction(IngestedEvent ingestedEvent) {
        boolean isSuccess=false;
        EncryptedDbAdapter.beginTx(db);
        try {
            isSuccess=this.markDirty(ingestedEvent);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return isSuccess;
    }

    @Override
    public ArrayList parseObjects(JSONObject fullResponse)  {
        // Builds a stub for each element of the objects array and keeps the element's JSON on it
        // for insertJson or replace. A JSONException, such as a missing objects key, is swallowed,
        // and the stubs built so far are returned.
        ArrayList items = new ArrayList();
        JSONArray objects=null;
        try {
            objects = fullResponse.getJSONArray("objects");
            for (int u = 0; u < objects.length(); u++) {
                JSONObject obj = (JSONObject) objects.get(u);
                SyncEntity item = parseEventStub(obj);
                if (item!= null) {
                    item.json=obj;
                    items.add(item);
                }
            }
        } catch (JSONException e) {
        }
        return items;
    }

    @Override
    public ArrayList parseSuccess(JSONObject fullResponse) {
        // Parses stubs from the success array the same way, but the JSON is not kept, so these
        // entities carry only uuid and lastModified. Errors end parsing early, as in parseObjects.
        ArrayList items = new ArrayList();
        JSONArray objects=null;
        try {
            objects = fullResponse.getJSONArray("success");
            for (int u = 0; u < objects.length(); u++) {
                JSONObject obj = (JSONObject) objects.get(u);
                SyncEntity item = parseEventStub(obj);
                items.add(item);
            }
        } catch (JSONException e) {
        }
        return items;
    }

    @Override
    public boolean update(SyncEntity entity) {
        // Writes every column of the row with this event's id and returns true when a row changed.
        // The timestamp must be non-null because its getTime call sits outside the try, whereas
        // insertEvent stores a null timestamp.
        int rowsUpdated=0;
        boolean isSuccess=false;
        IngestedEvent ingestedEvent =(IngestedEvent)entity;
        ContentValues cv = new ContentValues();
        cv.put("uuid", ingestedEvent.uuid);
        cv.put("lastmodified", ingestedEvent.lastModified.getTime());
        cv.put("datetime", ingestedEvent.timestamp.getTime());
        cv.put("notes", ingestedEvent.notes);
        cv.put("syncstatus", ingestedEvent.syncStatus);
        cv.put("deleted", ingestedEvent.deleted);
        cv.put("ingestedeventtype_id", ingestedEvent.eventTypeId);
        cv.put("user_id",ingestedEvent.groupId);
        try {
            rowsUpdated=this.db.update("ingestedevent", cv, "_id=" + ingestedEvent.id, null);
            if (rowsUpdated>0)
                isSuccess=true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    public Date getLastModified() {
        // Finds the newest lastmodified among this account's synced rows, leaving out locally
        // changed rows (syncstatus 0).
        String query="SELECT lastmodified FROM ingestedevent WHERE user_id="+user.id+" AND syncstatus = 1 ORDER BY lastmodified DESC LIMIT 1"; //must be synced
        Cursor c = EncryptedDbAdapter.getInstance().getDatabase().rawQuery(query, null);
        // Stays 0, the epoch, when the account has no synced rows.
        long lastModified=0;
        if (c.moveToFirst()) {
            lastModified=c.getLong(0);
        }
        c.close();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS");
        sdf.format(new Date(lastModified));

        Date date = new Date(lastModified);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return new Date(lastModified);
    }

    @Override
    public long insertJson(SyncEntity newIngestedEvent) throws JSONException {
        // The event row is inserted before its details so each detail can take the new row id.
        IngestedEvent ingestedEvent = parseEvent(newIngestedEvent.json);
        ingestedEvent.id= insertEvent(ingestedEvent);
        insertDetails(ingestedEvent);
        return ingestedEvent.id;
    }

    @Override
    public boolean replace(SyncEntity oldIngestedEvent, SyncEntity newIngestedEvent) throws JSONException {
        // Swaps a local event for the server version. The old row is deleted and the new one
        // inserted with syncstatus 1. Then the old details are removed, lowering usage counts, and
        // the new ones inserted, raising them. Returns true whenever nothing throws.
        IngestedEvent ingestedEvent = parseEvent(newIngestedEvent.json);
        if (ingestedEvent!=null) {
            deleteById(oldIngestedEvent.id);
            ingestedEvent.syncStatus=1;
            ingestedEvent.id = insertEvent(ingestedEvent);
            // Uses the old entity's id and event type, so it must be the locally loaded event.
            removeDetailsOf((IngestedEvent)oldIngestedEvent);
            insertDetails(ingestedEvent);
        }
        return true;
    }

    /**
     * Returns -1 for a null entity or a failed insert, otherwise the new row id. A null timestamp
     * is stored as SQL NULL.
     */
    public long insertEvent(SyncEntity newIngestedEvent)   {
        long newIngestedEventId=-1;
        if (newIngestedEvent==null) {
            return -1;
        }
        IngestedEvent ingestedEvent =(IngestedEvent)newIngestedEvent;

        ContentValues cv = new ContentValues();
        cv.put("uuid", ingestedEvent.uuid);
        cv.put("lastmodified", ingestedEvent.lastModified.getTime());
        cv.put("datetime", ingestedEvent.timestamp==null?null:ingestedEvent.timestamp.getTime());
        cv.put("notes", ingestedEvent.notes);
        cv.put("syncstatus", ingestedEvent.syncStatus);
        cv.put("deleted", ingestedEvent.deleted);
        cv.put("ingestedeventtype_id", ingestedEvent.eventTypeId);
        cv.put("user_id",ingestedEvent.groupId);
        try {
            newIngestedEventId = this.db.insert("ingestedevent", null, cv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newIngestedEventId;
    }

    /**
     * Exceptions reaching this catch are rethrown after endTransaction runs.
     * setTransactionSuccessful is then skipped, so the transaction rolls back.
     */
    public long insertEventInTransaction(IngestedEvent newIngestedEvent) {
        long newIngestedEventId=-1;
        EncryptedDbAdapter.beginTx(db);
        try {
            newIngestedEventId=insertEvent(newIngestedEvent);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            db.endTransaction();
        }
        return newIngestedEventId;
    }

    /**
     * Writes each detail with the event's row id and bumps its usage count. It then adds one extra
     * detail with item -1 holding the event's own duration and intensity, when either is present.
     * The event id must already be set, so this runs after insertEvent.
     */
    public void insertDetails(IngestedEvent ingestedEvent) {
        if (ingestedEvent.details==null) return;
        if (detailDao==null) {
            detailDao = new IngestedDetailDao(EncryptedDbAdapter.getInstance().getDatabase(),user);
        }
        for (IngestedDetail detail : (ArrayList<IngestedDetail>) ingestedEvent.details) {
            detail.eventId = ingestedEvent.id;

            //this item takes its duration and intensity from the event
            if (detail.itemId.equalsIgnoreCase("ff09015d-0ea0-4345-99b9-5010fd326900")) {
                if (ingestedEvent.syncedAt!=null)
                    detail.duration =(int) (ingestedEvent.syncedAt.getTime()-ingestedEvent.timestamp.getTime())/(60*1000);
                detail.intensity=ingestedEvent.intensity;
            }

            detailDao.insert(detail);
            adjustEventCount(detail.itemId,true,ingestedEvent.eventTypeId);
        }
        //event-level duration or intensity is stored as an extra detail record
        if (ingestedEvent.syncedAt!=null||ingestedEvent.intensity!=-1) {
            // Duration stays 0 when only intensity is present. For example, intensity 3 with no
            // end time stores duration 0 and intensity 3.
            long duration=0;
            if (ingestedEvent.syncedAt!=null)
                duration = (ingestedEvent.syncedAt.getTime()-ingestedEvent.timestamp.getTime())/(60*1000L);

            // Quantity is 0 and serving size is null, and adjustEventCount is not called for this
            // record.
            IngestedDetail detail = new IngestedDetail(-1,(int)duration,ingestedEvent.intensity,0
                    ,"-1",ingestedEvent.id,null); //-1 item means a no item event
            detailDao.insert(detail);
        }

    }

    /**
     * Removes only the event row; details are removed separately through removeDetailsOf.
     */
    public boolean deleteById(long id) {
        int rowsDeleted=0;
        boolean isSuccess=false;
        try {
            rowsDeleted = db.delete("ingestedevent", "_id=" + id, null);

            if (rowsDeleted>0)
                isSuccess=true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Deletes every event row owned by the current account. Returns true when at least one row was
     * removed.
     */
    public boolean deleteAllForUser() {
        int rowsDeleted=0;
        boolean isSuccess=false;
        try {
            rowsDeleted = db.delete("ingestedevent", "user_id=" + user.id, null);

            if (rowsDeleted>0)
                isSuccess=true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Loads all details of the event, lowers the usage count for each under the event's type, then
     * deletes each detail by id.
     */
    public void removeDetailsOf(IngestedEvent to) {
        String where = "ingestedevent_id="+to.id;
        if (detailDao==null) {
            detailDao = new IngestedDetailDao(EncryptedDbAdapter.getInstance().getDatabase(), user);
        }
        ArrayList details = detailDao.queryDetails(where);
        for (Object detail : details) {
            adjustEventCount(((IngestedDetail)detail).itemId,false,to.eventTypeId);
            detailDao.deleteById(((IngestedDetail)detail).id);
        }
    }

    /**
     * Returns null when no row has this id or the row is marked deleted. The placeholder values
     * below are all overwritten from the row.
     */
    public IngestedEvent findById(long id) {
        IngestedEvent match=null;

        Cursor mCursor = this.db.query(true, "ingestedevent", new String[] {"_id","uuid","lastmodified","datetime","notes","syncstatus","deleted","ingestedeventtype_id","user_id"},"_id="+id+" AND deleted=0",null, null, null, null, null);

        if (mCursor!=null){
            if (mCursor.moveToFirst()){
                long lastModifiedDate=-1;
                long eventTimeDate=-1;
                String  notes="na";
                String  uuid="na";
                int  syncStatus=0;
                boolean  deleted=false;
                long eventTypeId   =-1;
                long groupId   =-1;
                uuid            =mCursor.getString(mCursor.getColumnIndex("uuid"));
                lastModifiedDate=mCursor.getLong(mCursor.getColumnIndex("lastmodified"));
                eventTimeDate     =mCursor.getLong(mCursor.getColumnIndex("datetime"));
                notes           =mCursor.getString(mCursor.getColumnIndex("notes"));
                syncStatus      =mCursor.getInt(mCursor.getColumnIndex("syncstatus"));
                deleted         =(mCursor.getInt(mCursor.getColumnIndex("deleted")))==0?false:true;
                eventTypeId     =mCursor.getLong(mCursor.getColumnIndex("ingestedeventtype_id"));
                groupId     =mCursor.getLong(mCursor.getColumnIndex("user_id"));

                match=(new IngestedEvent(user,id,new Date(lastModifiedDate),syncStatus
                        ,deleted,uuid,new Date(eventTimeDate),notes,eventTypeId,groupId));
                match.syncStatus=syncStatus;
            }

            mCursor.close(); //clean up
        }
        return  match;
    }

    /**
     * Adds the deleted=0 filter to the caller's clause. An empty clause becomes deleted=0, and
     * user_id=3 becomes user_id=3 AND deleted=0. A null clause is not accepted, since its length
     * is read.
     */
    public ArrayList findActive(String where) {
        if (where.length()==0)
            where="deleted=0";
        else
            where=where+" AND deleted=0";
        return findWhere(where);
    }

    /**
     * Runs a DISTINCT query with the caller's clause taken as SQL text. No deleted filter is
     * added, so soft-deleted rows come back too. Builds one event per row in cursor order, and the
     * list is empty when nothing matches.
     */
    public ArrayList findWhere(String where) {
        ArrayList queryResults=new ArrayList();
        Cursor mCursor = this.db.query(true, "ingestedevent", new String[] {"_id","uuid","lastmodified","datetime","notes","syncstatus","deleted","ingestedeventtype_id","user_id"},where,null, null, null, null, null);

         if (mCursor!=null){
            if (mCursor.moveToFirst()){
                int resultSetSize= mCursor.getCount();
                long tasksId;
                long lastModifiedDate;
                long eventTimeDate;
                String uuid;
                String  notes;
                int  syncStatus;
                 boolean  deleted;
                 long eventTypeId   ;
                 long groupId   ;
                for (int l=0;l<resultSetSize;l++) {
                    tasksId         =mCursor.getLong(mCursor.getColumnIndex("_id"));
                    lastModifiedDate=mCursor.getLong(mCursor.getColumnIndex("lastmodified"));
                    uuid            =mCursor.getString(mCursor.getColumnIndex("uuid"));
                    eventTimeDate     =mCursor.getLong(mCursor.getColumnIndex("datetime"));
                    notes           =mCursor.getString(mCursor.getColumnIndex("notes"));
                     syncStatus      =mCursor.getInt(mCursor.getColumnIndex("syncstatus"));
                     deleted         =(mCursor.getInt(mCursor.getColumnIndex("deleted")))==0?false:true;
                     eventTypeId     =mCursor.getLong(mCursor.getColumnIndex("ingestedeventtype_id"));
                     groupId     =mCursor.getLong(mCursor.getColumnIndex("user_id"));

                    queryResults.add(new IngestedEvent(user,tasksId,new Date(lastModifiedDate),syncStatus
                                ,deleted,uuid,new Date(eventTimeDate),notes,eventTypeId,groupId));
                    IngestedEvent ev = (IngestedEvent)queryResults.get(queryResults.size()-1);
                    ev.syncStatus=syncStatus;
                    mCursor.moveToNext();
                }
            }
            mCursor.close(); //clean up
        }
        return  queryResults;
    }

    @Override
    public IngestedEvent findByUuid(String uuid) {
        // Looks up by uuid with a bound argument rather than SQL text. Unlike findById, deleted
        // rows are not filtered here. Returns null when there is no match.
        IngestedEvent match=null;

        Cursor mCursor = this.db.query(true, "ingestedevent", new String[] {"_id","uuid","lastmodified","datetime","notes","syncstatus","deleted","ingestedeventtype_id","user_id"},"uuid=?",new String[] {String.valueOf(uuid)}, null, null, null, null);

        if (mCursor!=null){
            if (mCursor.moveToFirst()){
                long tasksId=-1;
                long lastModifiedDate=-1;
                long eventTimeDate=-1;
                String  notes="na";
                int  syncStatus=0;
                boolean  deleted=false;
                long eventTypeId   =-1;
                long groupId   =-1;
                tasksId      =mCursor.getLong(mCursor.getColumnIndex("_id"));
                lastModifiedDate=mCursor.getLong(mCursor.getColumnIndex("lastmodified"));
                eventTimeDate     =mCursor.getLong(mCursor.getColumnIndex("datetime"));
                notes           =mCursor.getString(mCursor.getColumnIndex("notes"));
                syncStatus      =mCursor.getInt(mCursor.getColumnIndex("syncstatus"));
                deleted         =(mCursor.getInt(mCursor.getColumnIndex("deleted")))==0?false:true;
                eventTypeId     =mCursor.getLong(mCursor.getColumnIndex("ingestedeventtype_id"));
                groupId     =mCursor.getLong(mCursor.getColumnIndex("user_id"));

                match=(new IngestedEvent(user,tasksId,new Date(lastModifiedDate),syncStatus
                        ,deleted,uuid,new Date(eventTimeDate),notes,eventTypeId,groupId));
                match.syncStatus=syncStatus;
            }

            mCursor.close(); //clean up
        }
        return  match;
    }

    public ArrayList findByParent(FoodItem foodItem) {
        // Selects events having any detail whose item is listed in flattened as a parent of this
        // food item. The uuid is quote-doubled for the SQL literal.
        String sql="select e.* from ingestedevent e, ingesteddetail d where d.ingestedevent_id = e._id and d.ingesteduuid in (select ingestedparent_uuid from flattened where ingestedchild_uuid = '" + String.valueOf(foodItem.uuid).replace("'", "''")+"')";
        return findByRawSql(sql);
    }

    /**
     * Queries a caller-supplied table expression, such as a join, whose event columns use the
     * alias a. The where text is the selection, and likeWhere is passed in the ORDER BY position.
     */
    public ArrayList queryJoined(String table, String where, String likeWhere) {
        ArrayList queryResults=new ArrayList();

        Cursor mCursor = this.db.query(true, table , new String[] {"a._id","a.uuid","a.lastmodified","a.datetime","a.notes","a.syncstatus","a.deleted","a.ingestedeventtype_id","a.user_id"},where,null, null, null, likeWhere, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()){
                int resultSetSize= mCursor.getCount();
                long tasksId;
                long lastModifiedDate;
                long eventTimeDate;
                String uuid;
                String  notes;
                int  syncStatus;
                boolean  deleted;
                long eventTypeId   ;
                long groupId   ;
                for (int l=0;l<resultSetSize;l++) {
                    tasksId         =mCursor.getLong(mCursor.getColumnIndex("_id"));
                    lastModifiedDate=mCursor.getLong(mCursor.getColumnIndex("lastmodified"));
                    uuid            =mCursor.getString(mCursor.getColumnIndex("uuid"));
                    eventTimeDate     =mCursor.getLong(mCursor.getColumnIndex("datetime"));
                    notes           =mCursor.getString(mCursor.getColumnIndex("notes"));
                    syncStatus      =mCursor.getInt(mCursor.getColumnIndex("syncstatus"));
                    deleted         =(mCursor.getInt(mCursor.getColumnIndex("deleted")))==0?false:true;
                    eventTypeId     =mCursor.getLong(mCursor.getColumnIndex("ingestedeventtype_id"));
                    groupId     =mCursor.getLong(mCursor.getColumnIndex("user_id"));

                    queryResults.add(new IngestedEvent(user,tasksId,new Date(lastModifiedDate),syncStatus
                            ,deleted,uuid,new Date(eventTimeDate),notes,eventTypeId,groupId));
                    IngestedEvent ev = (IngestedEvent)queryResults.get(queryResults.size()-1);
                    ev.syncStatus=syncStatus;
                    mCursor.moveToNext();
                }
            }
            mCursor.close(); //clean up
        }




        return  queryResults;
    }


    /**
     * Runs arbitrary SQL. The result must contain the ingestedevent columns under their plain
     * names, as e.* does in findByParent, for getColumnIndex to find them.
     */
    public ArrayList findByRawSql(String sql) {


        ArrayList queryResults=new ArrayList();

        Cursor mCursor = this.db.rawQuery(sql, null);
        if (mCursor!=null){
            if (mCursor.moveToFirst()){


                int resultSetSize= mCursor.getCount();
                long tasksId;
                long lastModifiedDate;
                long eventTimeDate;
                String uuid;
                String  notes;
                int  syncStatus;
                boolean  deleted;
                long eventTypeId   ;
                long groupId   ;
                for (int l=0;l<resultSetSize;l++) {
                    tasksId      =mCursor.getLong(mCursor.getColumnIndex("_id"));
                    lastModifiedDate=mCursor.getLong(mCursor.getColumnIndex("lastmodified"));
                    uuid            =mCursor.getString(mCursor.getColumnIndex("uuid"));
                    eventTimeDate     =mCursor.getLong(mCursor.getColumnIndex("datetime"));
                    notes           =mCursor.getString(mCursor.getColumnIndex("notes"));
                    syncStatus      =mCursor.getInt(mCursor.getColumnIndex("syncstatus"));
                    deleted         =(mCursor.getInt(mCursor.getColumnIndex("deleted")))==0?false:true;
                    eventTypeId     =mCursor.getLong(mCursor.getColumnIndex("ingestedeventtype_id"));
                    groupId     =mCursor.getLong(mCursor.getColumnIndex("user_id"));

                    queryResults.add(new IngestedEvent(user,tasksId,new Date(lastModifiedDate),syncStatus
                            ,deleted,uuid,new Date(eventTimeDate),notes,eventTypeId,groupId));
                    IngestedEvent ev = (IngestedEvent)queryResults.get(queryResults.size()-1);
                    ev.syncStatus=syncStatus;
                    mCursor.moveToNext();
                }
            }
            mCursor.close(); //clean up
        }

        return  queryResults;
    }

    /**
     * Collects this account's rows with syncstatus 0, including soft-deleted ones, as JSON for
     * upload. Events whose toJson returns null are skipped.
     */
    public JSONArray toUnsyncedJson() {
        ArrayList myItems = findWhere("syncstatus = 0 AND user_id="+user.id);
        JSONArray allItemsArray= new JSONArray();
        for (Object obj : myItems) {
            JSONObject jsonItem = ((IngestedEvent) obj).toJson();
            if (jsonItem != null) {
                allItemsArray.put(jsonItem);
            }
        }
        return allItemsArray;
    }

    public Account getUser() {
        return user;
    }
}
