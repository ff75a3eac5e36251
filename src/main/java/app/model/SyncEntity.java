/*
 * Shared sync fields: row id defaulting to -1, uuid, modified date, deleted flag, status, JSON.
 */
package app.model;

import java.util.Date;

import org.json.JSONObject;

public abstract class SyncEntity {

    public long id = -1;
    public String uuid = null;
    public Date lastModified = null;
    public boolean deleted = false;
    public int syncStatus = 0;
    public JSONObject json = null;
}
