/*
 * Holds the settings of one symptom analysis as a sync record and turns them into JSON for upload.
 * The long constructor fills every field, including the inherited id, uuid, lastModified,
 * syncStatus and deleted, from stored values. toJsonObject creates a symptom DAO for the given
 * account on its first call. It then swaps the local symptomId for that symptom's uuid, so the
 * JSON names the symptom by a key that works on any device.
 */
package app.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import analysis.ReactionEventTypeDao;

import app.EncryptedDbAdapter;

public class AnalysisFilter extends SyncEntity{
    public long updateTime;
    public int minIntensity;
    public int maxIntensity;
    public boolean useIntensity;
    public long symptomId;
    public int analysisWindow;
    public long startAnalysisDate;
    public long endAnalysisDate;
    public boolean useDateRange;
    public int intensityThreshold;
    public int periodPreset;
    public int confidenceSetting;
    public int frequency;
    /**
     * Boxed, unlike the other flags, so it can hold null as well as true or false.
     */
    public Boolean greaterThan;

    /**
     * Created on the first toJsonObject call and then kept, so later calls reuse the DAO built for
     * the first account passed in.
     */
    private ReactionEventTypeDao symptomDao;

    /**
     * Leaves every field at its default, including a null lastModified, so lastModified must be
     * set before toJsonObject, which calls getTime on it.
     */
    public AnalysisFilter(){

    }

    public AnalysisFilter(long id, Date lastModified,
                          int syncStatus, boolean deleted, String uuid,
                          int minIntensity, int maxIntensity,
                          boolean useIntensity, int analysisWindow,
                          long startAnalysisDate, long endAnalysisDate,
                          boolean useDateRange, int intensityThreshold,
                          int periodPreset, int confidenceSetting,
                          int frequency, Boolean greaterThan, long updateTime,
                          long symptomId)
    {
        this.id = id;
        this.uuid = uuid;
        this.minIntensity = minIntensity;
        this.maxIntensity = maxIntensity;
        this.useIntensity = useIntensity;
        this.updateTime = updateTime;
        this.useDateRange = useDateRange;
        this.analysisWindow = analysisWindow;
        this.startAnalysisDate = startAnalysisDate;
        this.endAnalysisDate = endAnalysisDate;
        this.intensityThreshold = intensityThreshold;
        this.periodPreset = periodPreset;
        this.confidenceSetting = confidenceSetting;
        this.frequency = frequency;
        this.greaterThan = greaterThan;
        this.symptomId = symptomId;

        this.lastModified = lastModified;
        this.syncStatus = syncStatus;
        this.deleted = deleted;
    }

    /**
     * The object is created before any key is added, so a JSONException returns it holding the
     * keys added so far rather than null. minIntensity, maxIntensity, frequency, updateTime and
     * the raw symptomId are never written.
     */
    public JSONObject toJsonObject(Account account) {
        if(symptomDao == null)
            symptomDao = new ReactionEventTypeDao(
                EncryptedDbAdapter.getInstance().getDatabase(),account);

        JSONObject json = null;
        try {
            json = new JSONObject();
            json.accumulate("id", this.uuid);
            json.accumulate("lastModified", this.lastModified.getTime());
            json.accumulate("deleted", this.deleted);

            // "-1" is sent both when no symptom is chosen (symptomId -1) and when the id no longer
            // finds a symptom row, so the receiver sees the same value in both cases.
            String syncable = "-1";
            if(symptomId != -1) {

                SyncEntity obj = symptomDao.getById(symptomId);
                if(obj != null)
                    syncable = obj.uuid;
            }

            json.accumulate("symptom", syncable);
            json.accumulate("analysisWindow", analysisWindow);
            json.accumulate("confidenceSetting", confidenceSetting);
            // Always sent as false; no field of this class controls it.
            json.accumulate("filter", Boolean.FALSE);
            json.accumulate("greaterThan", greaterThan);
            json.accumulate("intensityThreshold", intensityThreshold);
            json.accumulate("startAnalysisDate", startAnalysisDate);
            json.accumulate("endAnalysisDate", endAnalysisDate);
            json.accumulate("useDateRange", useDateRange);
            json.accumulate("useIntensity", useIntensity);
            json.accumulate("periodPreset", periodPreset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
