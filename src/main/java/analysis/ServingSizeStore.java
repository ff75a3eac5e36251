/*
 * Declares the sync operations for serving sizes: turning server JSON into entities, inserting,
 * replacing and updating them locally, looking them up by uuid, and reporting the newest synced
 * modification time.
 */
package analysis;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.SyncEntity;

public interface ServingSizeStore
{

	public SyncEntity findByUuid(String uuid);

	public ArrayList parseObjects(JSONObject objects);

	public ArrayList parseSuccess(JSONObject json);

	public long insertJson(SyncEntity syncObject) throws JSONException;

	public boolean replace(SyncEntity remoteObject, SyncEntity realObject) throws JSONException;

	public boolean update(SyncEntity syncObject);

	public Date getLastModified();

}
