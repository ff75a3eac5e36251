package app.analysis;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.model.Account;
import app.model.AnalysisFilter;
import app.model.FoodItem;
import app.model.IngestedEvent;
import app.model.IngestedTag;
import app.model.Reaction;
import app.model.Reaction2;
import app.model.SymptomType;
import app.model.SyncEntity;
import app.results.MigrationCallback;
import app.ui.dialogs.DialogUtils;

import analysis.AnalysisConfigRepository;
import analysis.FlattenedDao;
import analysis.IngestedDetailDao;
import analysis.IngestedEventDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.ReactionDao;
import analysis.ReactionEventDao;
import analysis.ReactionEventTypeDao;
import analysis.ScoreDao;

import com.teldanex.mysymptoms.MySymptomsApplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The core of the analysis feature. Extends AsyncTask to provide a handy way to access the UI
 * thread and control the progress dialog.<br>
 * The main analysis is in {@link #runAnalysis runAnalysis}.
 */
public class AnalysisTask extends AsyncTask<Void,Void,Void>
{
  private AnalysisFilter analysisSettings; // the saved analysis settings
  private HashMap resultsByKey;
  /**
   * Checked on the worker thread once per event; volatile so a change made on another thread is
   * seen.
   */
  volatile boolean cancelled; // set true to cancel
  private static ProgressDialog progressDialog; // progress dialog
  private Context context; // UI activity context
  private MigrationCallback listener; // analysis completion callback
  private SQLiteDatabase database; // the currently open event database
  private IngestedItemDao ingestedDao; // DAO for the ingested-items table
  private PeriodBounds detailDao;
  private IngestedEventDao reactionEventDao; // DAO for the stored ingested events
  private IngestedDetailDao dietDao;
  private IngestedToIngestedDao settingsDao;
  private ReactionEventTypeDao typeDao; // DAO for the questionnaire types
  private ScoreDao statsDao; // DAO for the statistics table
  private ReactionDao intensityDao; // DAO for stored questionnaire reactions
  private ReactionEventTypeDao selectedTypeDao; // DAO for the questionnaire type table
  private ReactionEventDao eventDao; // DAO for the stored questionnaire reaction events
  private AnalysisConfigRepository analysisSettingsDao; // reads the analysis filter settings
  private FlattenedDao uuidLookup; // finds parent/children UUID lists
  private SymptomType eventType; // the selected symptom type
  private boolean optionBit1; // bit 1 of the analysis options
  private boolean optionBit2; // bit 2 of the analysis options
  private boolean optionBit4; // bit 4 of the analysis options

  /**
   * Constructor. The {@link MigrationCallback} instance passed in here is notified
   * when the analysis has completed.
   *
   * @param connection database connection
   * @param ctx UI activity context
   * @param cb callback to call when the background analysis completes
   */
  public AnalysisTask (SQLiteDatabase connection,Context ctx,MigrationCallback cb)
  {
    context = ctx;
    listener = cb;
    database = connection;
    cancelled = false;
    Account repo = SessionManager.createUserRepository();
    ingestedDao = new IngestedItemDao(connection,repo);
    detailDao = new PeriodBounds(connection,repo);
    reactionEventDao = new IngestedEventDao(connection,repo);
    dietDao = new IngestedDetailDao(connection,repo);
    settingsDao = new IngestedToIngestedDao(connection,repo);
    selectedTypeDao = new ReactionEventTypeDao(connection,repo);
    statsDao = new ScoreDao(connection);
    intensityDao = new ReactionDao(connection,repo);
    typeDao = new ReactionEventTypeDao(connection,repo);
    eventDao = new ReactionEventDao(connection,repo);
    analysisSettingsDao = new AnalysisConfigRepository(connection,repo);
    uuidLookup = new FlattenedDao();
  }

  /**
   * Returns the sum of the ingested-item scores for the current event type.
   *
   * @param sel a list of selected items
   * @param t the selected symptom type
   *
   * @return the total of the ingested-item scores
   */
  private float sumScores (ArrayList sel,SymptomType t)
  {
    float sum = 0;
    for (FoodItem fi : (ArrayList<FoodItem>)sel)
      sum += getOrCreateStats(fi,t).score;
    return sum;
  }

  /**
   * Given mean and SD values (see {@link #sumScores sumScores} and
   * {@link #standardDeviation standardDeviation}), calculates the normalized scores
   * for each ingested item.
   *
   * @param sel a list of selected items
   * @param mean the mean ingested-item score
   * @param sd the standard deviation of the ingested-item scores
   * @param t the selected symptom type
   */
  private void normalizeScores (ArrayList sel,float mean,float sd,SymptomType t)
  {
    for (FoodItem fi : (ArrayList<FoodItem>)sel)
    {
      IngestedTag stats = getOrCreateStats(fi,t);
      // If all scores are equal, sd is 0 and the normalized score is set to 0.
      stats.normalizedScore = sd == 0 ? 0 : (stats.score - mean) / sd;
      statsDao.update(stats);
    }
  }

  /**
   * Returns the standard deviation of the ingested-item scores, given the mean value.
   *
   * @param sel a list of selected items
   * @param t the selected symptom type
   * @param mean the mean ingested-item score; calculate with {@link #sumScores sumScores}
   *
   * @return the standard deviation
   */
  private float standardDeviation (ArrayList sel,float mean,SymptomType t)
  {
    float var = 0;
    for (FoodItem fi : (ArrayList<FoodItem>)sel)
    {
      IngestedTag stats = getOrCreateStats(fi,t);
      if (fi.sortIndex > 0)
        var += Math.pow(stats.score - mean,2);
    }
    // Population variance over the whole list; every item passed in here was seen in at least one
    // event, so all of them contribute.
    return (float)Math.sqrt((double)(var / sel.size()));
  }

  /**
   * Calculates how often the ingested items eaten around any event of the target (ingested) type are associated with
   * in that event type being accompanied by the defined level of symptom intensity.
   */
  private void runAnalysis ()
  {
    EventStatistics ps = new EventStatistics(database);
    Flattener.getInstance().setListener(null);
    // The items' containment is read from the flattened table, so it is rebuilt first.
    Flattener.getInstance().flattenNow();
    EncryptedDbAdapter.beginTransaction(database);
    try
    {
      updateSelection();
      ArrayList<Long> ids = loadSelectedTypeIds();
      Long id = ids.get(0);
      eventType = typeDao.getById(id);
      int nBound1, nBound2, etBinSize;
      // Must run after eventType is assigned, because loadSettings reads eventType.id.
      loadSettings();
      SyncEntity p = SessionManager.getInstance().getCurrentUser();
      AnalysisFilter set = analysisSettingsDao.getOrCreate(id,p.id);
      // The window setting is in hours and is turned into seconds here, e.g. 6 hours gives 21600
      // seconds; reactions are later compared in milliseconds, so timeScore multiplies this by
      // 1000.
      float timeWindow = set.analysisWindow * 3600f;
      ArrayList ingestedList;
      // Clears the sums and event counts from earlier runs before anything is added to them.
      resetStats(eventType);
      progressDialog.setProgress(5);
      // Histogram bins are 120 minutes wide for windows over 24 hours and 60 minutes otherwise.
      etBinSize = set.analysisWindow > 24 ? 120 : 60;
      // nBound1 is the window in minutes and nBound2 is the number of bins, e.g. 48 hours gives
      // 2880 minutes and 24 bins, while 12 hours gives 720 minutes and 12 bins.
      nBound1 = set.analysisWindow * 60;
      nBound2 = nBound1 / etBinSize;
      HashMap<String,float[]> bins = new HashMap();
      ingestedList = queryEvents();
      // Splits 75 progress points across the events, e.g. 150 events give 0.5 per event; with no
      // events the loop never runs, so the infinite value is not used.
      float incr = 75f / (float)ingestedList.size();
      float progressCt = 0;
      resultsByKey = new HashMap();
      Set<String> processedIngestedItems = new HashSet(), tmpList;
      /*
       *    main EVENT iteration
       */
      for (IngestedEvent evt : (ArrayList<IngestedEvent>)ingestedList)
      {
        // Returning here skips setTransactionSuccessful, so endTransaction rolls back everything
        // written in this run; finishAnalysis then resets the stats in a separate transaction.
        if (cancelled)
          return;
        tmpList = collectUuids(evt);
        // Drops both a null entry and the text "null" so neither is looked up as an item.
        tmpList.remove("null");
        tmpList.remove(null);
        ArrayList<Reaction2> eReactions = queryReactionsForEvent(evt,timeWindow, eventType);
        float reactionDuration;
        boolean first = true;
        /*
         *    for each EVENT, main REACTION iteration
         */
        for (Reaction2 r : eReactions)
        {
          // Milliseconds from the event to the reaction; reactions are queried inside the window,
          // so this lies between 0 and the window length.
          reactionDuration = r.timestamp.getTime() - evt.timestamp.getTime();
          String questionnaireSqlWhere = "reactionevent_id=" + r.id + " AND reactioneventtype_id = " + eventType.id;
          // Expects a reaction row for every matching reaction event; an empty result throws,
          // runSafely reports it and the whole run is rolled back.
          Reaction current = (Reaction)intensityDao.findWhere(questionnaireSqlWhere).get(0);
          float intensityScore = current.intensity;
          // Under the less-than setting the scale is inverted so that milder reactions score
          // higher, e.g. intensity 7 gives 0.7 with greater-than and 0.3 with less-than.
          if (!set.greaterThan)
            intensityScore = 10 - intensityScore;
          intensityScore /= 10;
          // 1 for a reaction at the moment of eating, falling to 0 at the end of the window, e.g.
          // 3 hours into a 6 hour window gives 0.5.
          float timeScore = 1 - (reactionDuration / (timeWindow * 1000f));
          for (String uuid : (Set<String>)tmpList)
          {
            FoodItem ii = ingestedDao.findByUuid(uuid);
            if (ii != null)
            {
              // Only the first reaction after each event adds to reactionCount and the score sums,
              // so an event counts once however many reactions follow; every reaction still goes
              // into the histogram.
              if (first)
              {
                IngestedTag st = getOrCreateStats(ii,eventType);
                st.reactionCount++;
                st.timeScoreSum += timeScore;
                st.intensityScoreSum += intensityScore;
                statsDao.update(st);
              }
              /*
               *    calculate item-reaction time intervals
               */
              int eventDurationSec = (int)(reactionDuration / 1000.0f);
              int eventDurationMin = (int)(eventDurationSec / 60f);
              // Bin index from the delay, e.g. 150 minutes with 60-minute bins falls in bin 2.
              int binNbr = (int)(eventDurationMin / etBinSize);
              countBucket(ii.uuid,bins,nBound2,nBound1,etBinSize,binNbr);
            }
          }
          if (first)
            first = false;
        }
        /*
         *    for each EVENT,  ingested item iteration
         */
        for (String uuid : (Set<String>)tmpList)
        {
          FoodItem ii = ingestedDao.findByUuid(uuid);
          if (ii != null)
          {
            // tmpList is a set, so each item is counted at most once per event; this count is the
            // denominator of frequencyScore, which keeps that score at or below 1.
            processedIngestedItems.add(uuid);
            ii.sortIndex++;
            ingestedDao.update(ii);
          }
        }
        progressCt++;
        progressDialog.setProgress((int)((progressCt * incr) + 14));
      }
      /*
       *    for each ingested item, calculate final scores
       */
      ArrayList<FoodItem> normalScores = new ArrayList();
      for (String uuid : (Set<String>)processedIngestedItems)
      {
        FoodItem ii = ingestedDao.findByUuid(uuid);
        normalScores.add(ii);
        IngestedTag st = getOrCreateStats(ii,eventType);
        float[] aBins = (float[])bins.get(ii.uuid);
        float eventTally, avgTimeScore, score, prominenceScore = 0;
        if (aBins != null)
          prominenceScore = ps.peakProminence(aBins);
        if (st.reactionCount > 0)
        {
          avgTimeScore = st.timeScoreSum / st.reactionCount;
          float avgIntensityScore = st.intensityScoreSum / st.reactionCount;
          eventTally = st.reactionCount;
          st.averageTimeScore = avgTimeScore;
          // Share of the events containing this item that were followed by a matching reaction.
          float frequencyScore = eventTally / ii.sortIndex;
          // Grows by 0.005 per reaction and stops at 0.1 from 20 reactions on, e.g. 8 reactions
          // give 0.04.
          float importanceScore = 0.1f * ((eventTally < 20 ? eventTally * 5 : 100) / (float)100);
          // Peak prominence is capped at 3, e.g. 1.5 gives 0.215 and anything from 3 up gives
          // 0.43.
          float warningScore = 0.43f * (prominenceScore > 3 ? 1 : prominenceScore / (float)3);
          /*
           *  calculate weighted final score
           */
          float frequencyWeight = 0.4f, severityWeight = 0.05f, recencyWeight = 0.02f;

          // The weights sum to 1.0 (0.4 + 0.1 + 0.43 + 0.05 + 0.02). Example: frequency 0.5, 8
          // reactions, prominence 1.5, intensity 0.6 and time 0.5 give 0.2 + 0.04 + 0.215 + 0.03 +
          // 0.01 = 0.495.
          score = (frequencyWeight * frequencyScore) + importanceScore + warningScore + (severityWeight * avgIntensityScore) + (recencyWeight * avgTimeScore);
          st.frequencyScore = frequencyScore;
        }
        else
          score = 0;
        st.score = score;
        statsDao.update(st);
      }
      /*
       *    for all ingested items, normalize score
       */
      if (!cancelled)
        normalizeAll(normalScores,eventType);
      else
        resetStats(eventType);
      database.setTransactionSuccessful();
    }
    finally
    {
      database.endTransaction();
    }
  }

  /**
   * Normalizes the score for each ingested item (see {@link #normalizeScores normalizeScores}).
   *
   * @param sel a list of selected items
   *
   * @return always 0
   */
  private float normalizeAll (ArrayList sel,SymptomType eventType)
  {
    float sum;
    sum = sumScores(sel,eventType);
    // With an empty list the mean is NaN, but the loops that follow are empty, so nothing is
    // written.
    float mean = sum / sel.size();
    float sd = standardDeviation(sel,mean,eventType);
    progressDialog.setProgress(97);
    normalizeScores(sel,mean,sd,eventType);
    progressDialog.setProgress(100);
    return 0;
  }

  /**
   * Queries events .
   *
   * @return the matching events
   */
  private ArrayList queryEvents ()
  {
    String baseQuery = "user_id=" + SessionManager.getInstance().getCurrentUser().id;
    AnalysisConfigRepository d = new AnalysisConfigRepository(database,SessionManager.createUserRepository());
    AnalysisFilter af = d.getOrCreate(-1,SessionManager.getInstance().getCurrentUser().id);
    // Preset 3 uses the stored start and end; presets 2 and 1 cover from midnight 3 or 6 months
    // back up to now.
    if (af.periodPreset == 3)
      baseQuery += " AND datetime>="  + af.startAnalysisDate + " AND datetime<=" + af.endAnalysisDate;
    else if (af.periodPreset == 1 || af.periodPreset == 2)
    {
      GregorianCalendar cal = (GregorianCalendar)Calendar.getInstance();
      Date minDate = cal.getTime();
      cal.set(Calendar.HOUR_OF_DAY,0);
      cal.set(Calendar.MINUTE,0);
      cal.set(Calendar.SECOND,0);
      cal.set(Calendar.MILLISECOND,0);
      cal.add(Calendar.MONTH, af.periodPreset == 2 ? -3 : -6);
      // Despite the names, maxDate is the lower bound and minDate the upper bound of the range.
      Date maxDate = cal.getTime();
      baseQuery += " AND datetime>=" + maxDate.getTime() + " AND datetime<=" + minDate.getTime();
    }
    ArrayList eventList = reactionEventDao.findActive(baseQuery);
    Collections.sort(eventList);
    return eventList;
  }

  /**
   * Collects all of the selected ingested items i.e. those items or sub-items that
   * belong to the given event.
   *
   * @param evt the selected event
   *
   * @return the UUIDs of the selected ingested items
   */
  private Set collectUuids (IngestedEvent evt)
  {
    Set<String> uuids = new HashSet();
    ArrayList<FoodItem> tmp;
    String effectiveWhere = "b.ingesteduuid=a.uuid AND a.deleted=0 AND  b.ingestedevent_id=" + evt.id;
    tmp = ingestedDao.findSortedByName("ingested a, ingesteddetail b",effectiveWhere);
    for (FoodItem fi : tmp)
    {
      String uuid = fi.uuid;
      // When the application is initialized, an entry is replaced by the UUIDs that the lookup
      // returns for it; otherwise only its own UUID is kept.
      if (MySymptomsApplication.isInitialized)
        uuids.addAll(uuidLookup.findChildUuids(uuid));
      else
        uuids.add(uuid);
    }
    return uuids;
  }

  /**
   * Queries reactions.
   *
   * @param startDate restrict reactions to those on or after this date
   * @param endDate restrict reactions to those on or before this date
   * @param eventType restrict reactions to those of the selected questionnaire type
   *
   * @return the matching reactions
   */
  private ArrayList queryReactions (Date startDate,Date endDate,SymptomType eventType)
  {
    ArrayList reactions;
    AnalysisConfigRepository d = new AnalysisConfigRepository(database,SessionManager.createUserRepository());
    AnalysisFilter af = d.getOrCreate(eventType.id,SessionManager.getInstance().getCurrentUser().id);
    // The intensity filter follows the same greater-than setting that runAnalysis uses to invert
    // the intensity score.
    String sign = af.greaterThan ? ">=" : "<=";
    String query = "b.reactionevent_id=a._id AND b.reactioneventtype_id=" + eventType.id + " AND b.intensity" + sign + af.intensityThreshold + " AND a.deleted=0 AND b.user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND a.datetime>=" + startDate.getTime() + " AND a.datetime<=" + endDate.getTime() + " ORDER BY datetime";
    reactions = eventDao.queryJoin("reactionevent a, reaction b",query);
    return reactions;
  }

  /**
   * If the stats table does not have an entry for an ingested item, create one.
   *
   * @param fi the item
   * @param t the questionnaire type
   *
   * @return a stats table row
   */
  private IngestedTag getOrCreateStats (FoodItem fi,SymptomType t)
  {
    IngestedTag sacks;
    String query = "ingesteduuid='" + fi.uuid + "' AND user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND reactioneventtype_id=" + t.id;
    ArrayList tmp = statsDao.queryWhere(query);
    if ((tmp != null) & (tmp.size() > 0))
      sacks =  (IngestedTag)tmp.get(0);
    else
    {
      sacks = new IngestedTag();
      sacks.userId = SessionManager.getInstance().getCurrentUser().id;
      sacks.ingestedUuid = fi.uuid;
      sacks.reactionEventTypeId = t.id;
      // The new row's id is kept so that later updates modify the same row.
      sacks.id = statsDao.insert(sacks);
    }
    return sacks;
  }

  /**
   * Returns the IDs of the selected questionnaire types for the current user.
   *
   * @return a list of questionnaire type IDs
   */
  private ArrayList loadSelectedTypeIds ()
  {
    String query = "isselected=1 AND user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND deleted = 0";
    ArrayList<SymptomType> types = selectedTypeDao.queryWhere(query);
    ArrayList<Long> result = new ArrayList();
    for (SymptomType qt : types)
      result.add(qt.id);
    return result;
  }

  private float[] getOrCreateArray (HashMap bins,int binCt,String uuid)
  {
    float[] arr = (float[])bins.get(uuid);
    if (arr == null)
    {
      arr = new float[binCt];
      bins.put(uuid,arr);
    }
    return arr;
  }

  /**
   * Calculates the time histogram of the event-to-item intervals.
   *
   * @param uuid the ingested item's UUID
   * @param bins histograms by item UUID
   * @param binCt number of bins
   * @param maxDurationMin maximum duration
   * @param etBinSize bin size
   * @param idx bin index
   */
  private void countBucket (String uuid,HashMap bins,int binCt,int maxDurationMin,int etBinSize,int idx)
  {
    float[] arr = getOrCreateArray(bins,binCt,uuid);
    // maxIndex equals the bin count, so a reaction exactly at the end of the window, whose index
    // equals binCt, is dropped instead of indexing past the array.
    int maxIndex = maxDurationMin / etBinSize;
    if (idx < maxIndex)
    {
      int n = (int)arr[idx];
      arr[idx] = ++n;
    }
  }

  private void resetStats (SymptomType eventType)
  {
    ArrayList<IngestedTag> sl;
    String query = "user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND reactioneventtype_id = " + eventType.id;
    sl = statsDao.queryWhere(query);
    for (int i = 0; i < sl.size(); i++)
    {
      IngestedTag st = sl.get(i);
      st.score = 0;
      st.flagged = false;
      st.standardScore = 0;
      st.normalizedScore = 0;
      st.prominenceScore = 0;
      st.importanceScore = 0;
      st.reactionCount = 0;
      st.outsideCount = 0;
      st.frequencyScore = 0;
      st.severityScore = 0;
      st.averageTimeScore = 0;
      st.timeScoreSum = 0;
      st.intensityScoreSum = 0;
      st.warningScore = 0;
      statsDao.update(st);
    }
    // the user column holds the account's uuid; quotes are doubled so they cannot end the SQL literal
    String userUuid = SessionManager.createUserRepository().uuid;
    // A null uuid ends up as the text null inside the quotes.
    String query2 = "numberofingestedevents>0 AND user='" + (userUuid == null ? null : userUuid.replace("'","''")) + "'";
    ArrayList<FoodItem> il = ingestedDao.findWhere(query2);
    for (int i = 0; i < il.size(); i++)
    {
      FoodItem fi = il.get(i);
      fi.sortIndex = 0;
      ingestedDao.update(fi);
    }
  }

  private void updateSelection ()
  {
    String query = "user_id=" + SessionManager.getInstance().getCurrentUser().id;
    ArrayList<SymptomType> allTypes = selectedTypeDao.queryWhere(query);
    for (SymptomType qt : allTypes)
    {
      qt.isTracked = false;
      selectedTypeDao.saveWithoutTransaction(qt,false);
    }
    String query2 = "user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND isselected=1 AND deleted = 0";
    ArrayList<SymptomType> selectedTypes = selectedTypeDao.queryWhere(query2);
    for (SymptomType qt : selectedTypes)
    {
      qt.isTracked = true;
      selectedTypeDao.saveWithoutTransaction(qt,false);
    }
  }

  private void loadSettings ()
  {
    analysisSettings = analysisSettingsDao.getOrCreate(eventType.id,SessionManager.getInstance().getCurrentUser().id);
    int val = analysisSettings.frequency;
    optionBit1 = (val & 1) == 1;
    optionBit2 = (val & 2) == 2;
    optionBit4 = (val & 4) == 4;
  }

  /**
   * Invoked on the worker thread immediately after onPreExecute() has finished its work. This is
   * where the analysis is done.
   *
   * @param voids unused
   *
   * @return nothing
   */
  @Override
  protected Void doInBackground (Void... voids)
  {
    runSafely();
    return null;
  }

  /**
   * Runs the analyzer inside a try/catch, reporting errors in a dialog.
   */
  public void runSafely ()
  {
    try
    {
      runAnalysis();
    }
    catch (Exception e)
    {
      DialogUtils.reportError((Activity)context,"Analysis error","Sorry - something went wrong.\n\nIf this keeps happening, please report it by tapping support below.","\n\nAPP EXCEPTION:\n\n" + e);
    }
  }

  /**
   * Returns all recorded reactions for a given event and within the user-specified
   * time slice after the event.
   *
   * @param evt the selected event
   * @param analysisWindow time window (seconds)
   * @param t the questionnaire type
   *
   * @return the selected reactions
   */
  public ArrayList queryReactionsForEvent (IngestedEvent evt, float analysisWindow,SymptomType t)
  {
    GregorianCalendar cal = (GregorianCalendar)Calendar.getInstance();
    cal.setTime(evt.timestamp);
    // The window is truncated to whole seconds before it is added.
    cal.add(Calendar.SECOND, (int)analysisWindow);
    Date endDate = cal.getTime();
    return queryReactions(evt.timestamp,endDate, t);
  }

  @Override
  protected void onPostExecute (Void aVoid)
  {
    finishAnalysis(aVoid);
  }

  /**
   * Shows the progress dialog before the analysis starts.
   */
  @Override
  protected void onPreExecute ()
  {
    super.onPreExecute();
    progressDialog = new ProgressDialog(context);
    progressDialog.setCancelable(true);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setProgress(0);
    progressDialog.setMax(100);
    progressDialog.setTitle("Analyzing Diary");
    progressDialog.setMessage("These results are for information purposes only and do not provide any medical or dietary advice.\n\nAlways consult a licensed health professional prior to modifying your diet.");
    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,"Cancel",new DismissClickListener(this));
    progressDialog.show();
  }

  @Override
  protected void onProgressUpdate (Void... voids)
  {
    handleProgress(voids);
  }

  /**
   * Runs on the UI thread after {@link #doInBackground doInBackground}. This is where the final
   * list of matches is returned to the user.
   *
   * @param result unused
   */
  protected void finishAnalysis (Void result)
  {
    super.onPostExecute(result);
    // Once the task ends, the dialog's Cancel button is relabeled OK.
    Button b = progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
    b.setText("OK");
    b.invalidate();
    if (cancelled)
    {
      // Exceptions here are only printed, and the listener is notified either way.
      EncryptedDbAdapter.beginTransaction(database);
      try
      {
        resetStats(eventType);
        database.setTransactionSuccessful();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        database.endTransaction();
      }
    }
    // Reports true whether the run finished, was cancelled or failed.
    listener.onComplete(true);
  }

  protected void handleProgress (Void... voids)
  {
    super.onProgressUpdate(voids);
  }
}
