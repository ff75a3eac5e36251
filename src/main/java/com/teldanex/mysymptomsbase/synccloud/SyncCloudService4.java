package com.teldanex.mysymptomsbase.synccloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import androidx.core.app.JobIntentService;

import b6.CloudException;

import com.teldanex.mysymptoms.MySymptomsApplication;

import e6.HttpMethod;
import e6.RemoteClient;
import e6.RequestType;
import e6.ServerException;
import e6.ServerRequest;

import f6.DatabaseHelper;

import g6.AnalysisConfigService;
import g6.ConfigService;
import g6.DataService;
import g6.EventService;
import g6.ItemService;
import g6.OutcomeService;
import g6.ServingSizeService;
import g6.SymptomService;

import h6.ReactionRecord;
import h6.SyncRecord;
import h6.UserCredentials;
import h6.UserSession;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import k6.DiagnosticRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import w6.ServiceAction;
import w6.SyncErrorType;

import y6.SessionStore;
import y6.UserKicker;

public class SyncCloudService4 extends JobIntentService {

	/**
	 * Volatile because onHandleWork and the sync thread both read and write it.
	 */
	private static volatile boolean syncing;
	private static boolean syncError;
	private static SyncErrorType syncErrorType = SyncErrorType.UNKNOWN;
	private static String syncErrorMessage = null;
	private static String lastSessionKey = null;
	public static String baseUrl = "https://sync.healthlog.example";
	public static UserCredentials userCredentials = null;
	public static UserCredentials previousCredentials = null;
	public static boolean isSyncingFlag;
	public static boolean isSilentFlag;
	public static String sessionToken = null;
	public static String serviceSessionId;
	public static String serviceKey;

	// Variables related to syncing process...
	private static Looper synccloudLooper;
	private static SyncHandler synccloudHandler;
	private ArrayList<String> pendingTypes;
	private ArrayList<JSONArray> pendingData;
	private Map<String, Date> lastModifiedMap;
	private Iterator entryIterator;
	private int pageOffset = 0;
	/**
	 * Used both as maxResults for pulls and as the batch size for pushes.
	 */
	private int pageSize = 20;
	private int pageIndex = 0;
	private int typeIndex = 0;
	private int errorCount = 0;
	private int successCount = 0;
	private Map.Entry currentEntry = null;
	private static EventService eventService;
	private static OutcomeService outcomeService;
	private static SymptomService symptomService;
	private static ItemService itemService;
	private static ConfigService configService;
	private static AnalysisConfigService analysisConfigService;
	private static ServingSizeService servingSizeService;
	/**
	 * Set only after a 200 response, so a repeated pull is compared against the last url that
	 * succeeded.
	 */
	private String lastUrl = ""; // used to check syncing not stuck in loop...
	private long lastSyncTime = 0L;
	/**
	 * 20 minutes, which is 1,200,000 ms.
	 */
	private long syncIntervalMillis = (20 * 60 * 1000);
	private static boolean allowSync = true;
	private static boolean blockingSync = false;
	private static volatile boolean hasPendingIntent;
	private static volatile Intent pendingIntent;
	private static int jobId = 1000;

	/*
	 * Starts a full sync: service and user messages first, then the pull and
	 * finally the push of local changes.
	 */
	public static void startSyncService(Context context, UserCredentials userCredentials, boolean isSyncing, boolean isSilent, String serviceKey, String sessionId) {
		isSyncingFlag = isSyncing;
		isSilentFlag = isSilent;
		SyncCloudService4.serviceKey = serviceKey;
		serviceSessionId = sessionId;
		SyncCloudService4.userCredentials = userCredentials;

		// Reset services so they are recreated for the given credentials...
		eventService = null;
		outcomeService = null;
		symptomService = null;
		itemService = null;
		configService = null;
		analysisConfigService = null;
		servingSizeService = null;
		
		Intent intent = new Intent(context, SyncCloudService4.class);
		intent.putExtra("ACTION", ServiceAction.ACTION_START_SYNC);
		intent.putExtra("SER_USERCREDS", SyncCloudService4.userCredentials);
		enqueueWork(context, intent);
	}

	/*
	 * Use this method when you need to push local changes to the server.
	 */
	public static void startPushService(Context context, UserCredentials userCredentials, boolean isSyncing, boolean isSilent, String serviceKey, String sessionId) {
		isSyncingFlag = isSyncing;
		isSilentFlag = isSilent;
		SyncCloudService4.serviceKey = serviceKey;
		serviceSessionId = sessionId;
		SyncCloudService4.userCredentials = userCredentials;
		Intent intent = new Intent(context, SyncCloudService4.class);
		intent.putExtra("ACTION", ServiceAction.ACTION_START_PUSH);
		intent.putExtra("SER_USERCREDS", SyncCloudService4.userCredentials);
		enqueueWork(context, intent);
	}

	/*
	 * Queues the given request to the cloud sync server.
	 */
	public static void sendServerMessage(Context context, ServerRequest serverRequest, String json) {
		Intent intent = new Intent(context, SyncCloudService4.class);
		intent.putExtra("ACTION", ServiceAction.ACTION_SERVER_MESSAGE);
		intent.putExtra("server_message", serverRequest);
		intent.putExtra("json", json);
		intent.putExtra("SER_USERCREDS", userCredentials);
		enqueueWork(context, intent);
	}

	/*
	 * Stops a running sync.
	 */
	public static void stopSyncService(Context context) {
		Intent intent = new Intent(context, SyncCloudService4.class);
		intent.putExtra("ACTION", ServiceAction.ACTION_STOP_SYNC);
		intent.putExtra("SER_USERCREDS", userCredentials);
		enqueueWork(context, intent);
	}

	/**********************************************************************/
	/******************* public void onCreate() ***************************/
	/**********************************************************************/
	@Override
	public void onCreate() {
		super.onCreate();
		// The looper is static, so one background thread serves every instance for the life of the
		// process. Queued requests run on it one at a time, in order.
		if (synccloudLooper == null) {
			HandlerThread t = new HandlerThread("SyncThread", Process.THREAD_PRIORITY_BACKGROUND);
			t.start();
			synccloudLooper = t.getLooper();
			synccloudHandler = new SyncHandler(this, synccloudLooper);
		}
	}

	/*
	 * Use this method to update the service UI about the status of service
	 * events (errors, start, stop, etc).
	 */

	/**********************************************************************/
	/**************** private void broadcastErrorMessage() ****************/
	/**********************************************************************/
	private void broadcastErrorMessage(String message) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.teldanex.mysymptoms.intent.action.MESSAGE_PROCESSED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("ERROR_MESSAGE", message);
		sendBroadcast(broadcastIntent);
	}

	private void broadcastStatusUpdate() {
		// Asks the UI to refresh the sync status...
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.teldanex.mysymptoms.intent.action.MESSAGE_PROCESSED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("REFRESH_SYNC_STATUS_UI", "update");
		sendBroadcast(broadcastIntent);
	}

	private void sendStringBroadcast(String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		broadcastBundle(bundle);
	}

	private void sendBooleanBroadcast(String key, boolean value) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(key, value);
		broadcastBundle(bundle);
	}

	private void sendSerializableBroadcast(String key, Serializable value) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(key, value);
		broadcastBundle(bundle);
	}

	private void broadcastBundle(Bundle bundle) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.teldanex.mysymptoms.intent.action.MESSAGE_PROCESSED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("SYNC_MESSAGE", bundle);
		sendBroadcast(broadcastIntent);
	}

	/*
	 * Hands the intent to the job queue of this service.
	 */
	static void enqueueWork(Context context, Intent work) {
		// Every request uses the same job id, as JobIntentService requires one id per service
		// class.
		JobIntentService.enqueueWork(context, SyncCloudService4.class, jobId, work);
	}

	private void handleServiceMessage(JSONObject serverResponse) {
		JSONObject jsonArrayItem = null;
		JSONArray objectArray = null;
		String message = null;
		Boolean stopUserSync = false;
		int messageId = -1;

		if (serverResponse == null) {
			return;
		}
		try {
			objectArray = serverResponse.getJSONObject("server_response").getJSONArray("objects");
			// Only the first object of the response is read.
			jsonArrayItem = objectArray.getJSONObject(0);
			message = jsonArrayItem.getString("message");

			// newline character is returned as literal so substitute it...
			message = message.replace("\\n", "\n");
			messageId = jsonArrayItem.getInt("id");
		} catch (JSONException je) {
			je.printStackTrace();
		}

		// NOSYNCUSER must be tested before NOSYNC, because any message holding NOSYNCUSER also
		// contains NOSYNC.
		if (message.contains("INSTRUCTION:NOSYNCUSER")) {
			stopUserSync = true;
			message = message.replace("INSTRUCTION:NOSYNCUSER ", "");
		} else if (message.contains("INSTRUCTION:NOSYNC")) {
			stopUserSync = true;
			message = message.replace("INSTRUCTION:NOSYNC ", "");
		} else if (message.contains("INSTRUCTION:USERMESSAGE " + userCredentials.username)) {
			message = message.replace("INSTRUCTION:USERMESSAGE ", "");
		}
		if (stopUserSync) {
			// Only the else branch below sets this back to true. That branch needs a fetched
			// service message, and canStartSync refuses to start while allowSync is false.
			SyncCloudService4.allowSync = false;
			sendBooleanBroadcast("ALLOW_SYNC", false);
			syncing = false;
			syncError = true;
			syncErrorType = null;
			syncErrorMessage = message;
			sendBooleanBroadcast("IS_SYNCING", syncing);
			sendStringBroadcast("SYNC_ERROR_MESSAGE", syncErrorMessage);
			sendBooleanBroadcast("IS_SYNC_ERROR", syncError);
			sendSerializableBroadcast("SYNC_ERROR_TYPE", syncErrorType);
			broadcastStatusUpdate();
			// syncing is already false here, so the user message request queued after this method
			// returns is dropped by enqueueRequest, and the sequence ends.
			cancelPendingMessages();
		} else {
			SyncCloudService4.allowSync = true;
			sendBooleanBroadcast("ALLOW_SYNC", true);
		}
		Intent messageIntent = new Intent();
		messageIntent.setAction("com.teldanex.mysymptoms.intent.action.MESSAGE_PROCESSED");
		messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		messageIntent.putExtra("SERVICE_MESSAGE", message);
		messageIntent.putExtra("SERVICE_MESSAGE_ID", messageId);
		sendBroadcast(messageIntent);
	}

	private boolean handleUserMessage(JSONObject serverResponse) {
		JSONObject jsonArrayItem = null;
		JSONArray objectArray = null;
		String message = null;
		long messageId = -1L;

		if (serverResponse == null) {
			return false;
		}
		try {
			objectArray = serverResponse.getJSONObject("server_response").getJSONArray("objects");
			// An empty objects array returns false, so the pull resumes straight away.
			if (objectArray.length() > 0) {
				jsonArrayItem = objectArray.getJSONObject(0);

				message = jsonArrayItem.getString("message");

				// newline character is returned as literal so substitute it...
				message = message.replace("\\n", "\n");
				messageId = jsonArrayItem.getLong("id");

				if (message.contains("INSTRUCTION:DIAGNOSTICS:")) {
					message = message.replace("INSTRUCTION:DIAGNOSTICS:", "");
					// The text after the instruction must be a JSON array of strings, and each
					// string is handed to the runner in turn.
					JSONArray diagnosticPaths = new JSONArray(message);
					JSONArray diagnosticReport = new JSONArray();
					DiagnosticRunner runner = new DiagnosticRunner(DatabaseHelper.getInstance().getDatabase());
					for (int i = 0; i < diagnosticPaths.length(); i++) {
						diagnosticReport.put(runner.run(diagnosticPaths.getString(i)));
					}
					if (diagnosticReport.length() > 0) {
						sendDiagnosticReport(diagnosticReport);
					}
					// When the report is empty nothing is posted, and since true is returned the
					// pull is not resumed either.
					return true;
				}
				// Otherwise it's a user message...
				Intent messageIntent = new Intent();
				messageIntent.setAction("com.teldanex.mysymptoms.intent.action.MESSAGE_PROCESSED");
				messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
				messageIntent.putExtra("USER_MESSAGE", message);
				messageIntent.putExtra("USER_MESSAGE_ID", messageId);
				sendBroadcast(messageIntent);
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return false; // carry on sync'ing...
	}

	/*
	 * Requests the records of the given type that changed since the local
	 * last-modified date, or moves on to the next type when nothing changed.
	 */

	/**********************************************************************/
	/*************** private void pullIfModified() ************************/
	/**********************************************************************/
	private void pullIfModified(String typeUrl, Date clientTime) {

		MySymptomsApplication.isPulling = true;

		if ((typeUrl == null)||(clientTime == null)) { return; }

		// Get last modified date and compare for the given type:
		Date serverTime = getLastModified(typeUrl);
		// clientTime comes from the status response and serverTime from the local data service. A
		// pull is made only when the status time is strictly later; equal or earlier times move on
		// to the next entry.
		if ((serverTime != null)&&(clientTime.after(serverTime))) {

			// The last modified date sent to the sync cloud service must be in GMT:
			SimpleDateFormat cloudSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
			cloudSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			// %2B0000 is the URL-encoded +0000 offset. For example, a local date of the epoch
			// gives ifModifiedSince=1970-01-01T00:00:00.000%2B0000.
			String cloudTimeString = "&ifModifiedSince=" + cloudSdf.format(serverTime) + "%2B0000";
			String pullUrl = typeUrl + "?offset=0&maxResults=" + pageSize + cloudTimeString;

			enqueueRequest(new ServerRequest(RequestType.SYNCCLOUD_PULL, baseUrl, pullUrl, HttpMethod.GET, null, true), null, null, false); // Note: 2nd param is not applicable...

		} else {
			currentEntry = null;
			if (entryIterator.hasNext()) {
				currentEntry = (Map.Entry) entryIterator.next();
			}
			advanceSync();
		}
	}

	/*
	 * Starts the pull process by initialising variables and getting timestamps of
	 * all objects held on the server.
	 */

	/**********************************************************************/
	/********************* private void startPull() ***********************/
	/**********************************************************************/
	private void startPull() {

		pageOffset = 0;
		typeIndex = 0;
		errorCount = 0;
		successCount = 0;
		syncing = true;
		syncError = false;
		syncErrorType = null;

		sendBooleanBroadcast("IS_SYNCING", syncing);
		sendBooleanBroadcast("IS_SYNC_ERROR", syncError);
		sendSerializableBroadcast("SYNC_ERROR_TYPE", syncErrorType);
		broadcastStatusUpdate();

		// Get timestamps of each object from server...
		enqueueRequest(new ServerRequest(RequestType.SYNCCLOUD_PULL, baseUrl, "/private/status", HttpMethod.GET, null, true), null, null, false); // Note: 2nd param is not applicable...
	}

	/**********************************************************************/
	/********************* private void advanceSync() *********************/
	/**********************************************************************/
	private void advanceSync() {
		// keep advancing til all types have been depleted...
		if (currentEntry != null) {
			String pullUrl = currentEntry.getKey().toString();
			Date clientTime = (Date) currentEntry.getValue();
			pullIfModified(pullUrl, clientTime);
			return;
		}
		// Reached when the iterator has no more entries, which means every type from the status
		// response has been handled.
		syncing = false; // stop sync'ing when all done...
		sendBooleanBroadcast("IS_SYNCING", syncing);
		MySymptomsApplication.isPulling = false;
		startSync(); // Finished with pull so push local changes to server...
	}

	private void resumePull() {
		syncing = false;
		// syncing is cleared first for the same reason as in startSync.
		if (!canStartSync()) {
			return;
		}
		cancelPendingMessages();
		startPull();
	}

	/*
	 * Handles response from pull request. When no data is returned the next type
	 * is done. If records are returned, each record is compared with the
	 * corresponding client record using timestamps. If there wasn't an existing
	 * one, the record is added to the table.
	 */

	/**********************************************************************/
	/********************* private void handlePullResponse() **************/
	/**********************************************************************/
	private void handlePullResponse(String u, JSONObject serverResponse) {
		// u is the url...

		// If push/pull is cancelled, then leave...
		if (!syncing) {
			return;
		}

		if (u.equalsIgnoreCase("/private/status")) {
			// read all timestamps into local map
			readTimestamps(serverResponse);
			pageOffset = 0;
			currentEntry = null;
			if (entryIterator.hasNext()) {
				currentEntry = (Map.Entry) entryIterator.next();
			}
			advanceSync();
			return;
		}
		// Strip the query from the url to get the type path...
		String t = u.substring(0, u.indexOf("?"));

		JSONObject hash = null;
		JSONArray objectArray = null;
		try {
			hash = serverResponse.getJSONObject("server_response");
		} catch (JSONException je) {
			je.printStackTrace();
		}
		try {
			if (hash != null) {
				objectArray = hash.getJSONArray("objects");
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}

		// A missing or empty objects array ends the current type.
		boolean isValidResponse = (objectArray != null) && (objectArray.length() != 0);

		/*
		 * No objects returned: move on to the next type and reset the page offset.
		 */
		if (!isValidResponse) {
			pageOffset = 0;
			typeIndex++;
			currentEntry = null;
			if (entryIterator.hasNext()) {
				currentEntry = (Map.Entry) entryIterator.next();
			}
			advanceSync();
			return;
		}

		boolean applyResult = false;
		if (t.equalsIgnoreCase("/private/event")) {
			applyResult = applyPulledObjects(t, eventService, hash);
		} else if (t.equalsIgnoreCase("/private/outcome")) {
			applyResult = applyPulledObjects(t, outcomeService, hash);
		} else if (t.equalsIgnoreCase("/private/item")) {
			applyResult = applyPulledObjects(t, itemService, hash);
		} else if (t.equalsIgnoreCase("/private/symptom")) {
			applyResult = applyPulledObjects(t, symptomService, hash);
		} else if (t.equalsIgnoreCase("/private/config")) {
			applyResult = applyPulledObjects(t, configService, hash);
		} else if (t.equalsIgnoreCase("/private/analysisconfig")) {
			applyResult = applyPulledObjects(t, analysisConfigService, hash);
		} else if (t.equalsIgnoreCase("/private/servingsize")) {
			applyResult = applyPulledObjects(t, servingSizeService, hash);
		}

		if (applyResult) {
			broadcastStatusUpdate();

			// if fewer than pageSize were returned then move to next type
			if (objectArray.length() < pageSize) {
				pageOffset = 0;
				typeIndex++;
				currentEntry = null;
				if (entryIterator.hasNext()) {
					currentEntry = (Map.Entry) entryIterator.next();
				}
			} else {
				// A full page, for example 20 records out of a pageSize of 20, stays on the same
				// type.
				pageOffset += pageSize;
			}

			advanceSync();
			return;
		} else {
			return;
		}
	}

	/*
	 * Handles the server response to a pushed batch of records.
	 */

	/**********************************************************************/
	/******************** private void handlePushResponse() ***************/
	/**********************************************************************/
	private void handlePushResponse(String u, JSONObject serverResponse, boolean singleObject) {
		// If push/pull is cancelled, then leave...
		if (!syncing) {
			return;
		}
		// Push urls are bare type paths with no query, so they match directly. The diagnostic
		// report path matches none of them, so applyResult stays false and the push chain is not
		// advanced.
		String t = u;

		JSONObject hash = null;
		try {
			hash = serverResponse.getJSONObject("server_response");
		} catch (JSONException je) {
			je.printStackTrace();
		}
		boolean applyResult = false;
		if (t.equalsIgnoreCase("/private/event")) {
			applyResult = applyPushResults(eventService, hash);
		} else if (t.equalsIgnoreCase("/private/outcome")) {
			applyResult = applyPushResults(outcomeService, hash);
		} else if (t.equalsIgnoreCase("/private/item")) {
			applyResult = applyPushResults(itemService, hash);
		} else if (t.equalsIgnoreCase("/private/symptom")) {
			applyResult = applyPushResults(symptomService, hash);
		} else if (t.equalsIgnoreCase("/private/config")) {
			applyResult = applyPushResults(configService, hash);
		} else if (t.equalsIgnoreCase("/private/analysisconfig")) {
			applyResult = applyPushResults(analysisConfigService, hash);
		} else if (t.equalsIgnoreCase("/private/servingsize")) {
			applyResult = applyPushResults(servingSizeService, hash);
		}

		if (applyResult) {
			pageIndex++;
			processCurrentType(singleObject);
		}
	}

	/*
	 * Used to confirm whether the http status is ok or not.
	 */

	/**********************************************************************/
	/******************** checkHttpStatus() *******************************/
	/**********************************************************************/
	private boolean checkHttpStatus(JSONObject response) throws JSONException {

		int i = -1;
		if (response != null) {
			// getInt throws JSONException when the field is missing, and the general catch in
			// handleMessage handles it.
			i = response.getInt("http_statusCode");
		}

		if (i == 200) {
			successCount++;
			return true;
		} else {
			syncing = false;
			syncError = true;
			syncErrorType = null;
			syncErrorMessage = "Sorry - problems sync'ing";

			sendBooleanBroadcast("IS_SYNCING", syncing);
			sendStringBroadcast("SYNC_ERROR_MESSAGE", syncErrorMessage);
			sendBooleanBroadcast("IS_SYNC_ERROR", syncError);
			sendSerializableBroadcast("SYNC_ERROR_TYPE", syncErrorType);
			errorCount++;
			return false;
		}
	}

	/*
		* Called whenever we start a new push or sync process.
		*/

	/**********************************************************************/
	/********************* beginSync() ************************************/
	/**********************************************************************/
	private void beginSync() {

		syncError = false;
		sendBooleanBroadcast("IS_SYNCING", true);
		sendBooleanBroadcast("IS_SYNC_ERROR", syncError);
		broadcastStatusUpdate();
	}

	/*
	 * Queues the request that starts the push of local changes.
	 */

	/**********************************************************************/
	/********************* startPush() ************************************/
	/**********************************************************************/
	private void startPush() {
		beginSync();
		this.enqueueRequest(new ServerRequest(RequestType.SYNCCLOUD_START_PUSH, null, null, null, null, true), null, null, false); // Note: 2nd param is not applicable...
	}

	/*
	 * This is used to prepare and push records on the queue to be sent to the
	 * server. The records of a type are sent page by page until the end of the
	 * records for the given type is reached.
	 */

	/**********************************************************************/
	/************************* pushBatch() ********************************/
	/**********************************************************************/
	private void pushBatch(String typeUrl, JSONArray dataArray, boolean singleObject) {
		JSONArray localBatch = new JSONArray(); // the current batch to be pushed to server...

		// For example, pageIndex 2 with pageSize 20 selects indexes 40 to 59. With 45 pending
		// records, toIndex is clipped to 45, so 5 records are sent.
		int fromIndex = (pageIndex * pageSize);
		int toIndex = fromIndex + pageSize;
		toIndex = ((toIndex > dataArray.length()) ? dataArray.length() : toIndex);

		if (!singleObject) {
			// For single-object pushes the end-of-type check is skipped. An empty batch then
			// returns below without a request.
			if (fromIndex >= dataArray.length()) {
				// at end of current type, set to next...
				typeIndex++;
				pageIndex = 0;
				processCurrentType(singleObject);
				return;
			}
		}

		try {
			int index = fromIndex;
			while (index < toIndex) {
				localBatch.put(dataArray.getJSONObject(index));
				index++;
			}
			// Nothing to send means no request and no response, so the push chain stops here.
			if (localBatch.length() <= 0) {
				return;
			}
			Boolean async = true;
			JSONObject dataHash = new JSONObject();
			dataHash.accumulate("objects", localBatch);
			String json = dataHash.toString();
			enqueueRequest(new ServerRequest(RequestType.SYNCCLOUD_PUSH, baseUrl, typeUrl, HttpMethod.POST, null, async), json, null, singleObject);
			return;
		} catch (JSONException je) {
			broadcastErrorMessage("Sorry - something went wrong sync'ing!");
			je.printStackTrace();
			return;
		}

	}

	private void processCurrentType(boolean singleObject) {
		// if the last type then finish local push...
		if (typeIndex == 7) {
			UserSession session = configService.getUserSessionByUsername(userCredentials.username);
			if (session != null) {
				session.lastPushTime = (new Date()).getTime();
			}
			configService.updateUserSession(session);
			syncing = false;
			syncError = false;
			syncErrorType = null;
			sendBooleanBroadcast("IS_SYNCING", syncing);
			sendBooleanBroadcast("IS_SYNC_ERROR", syncError);
			sendSerializableBroadcast("SYNC_ERROR_TYPE", syncErrorType);
			SyncCloudService4.blockingSync = false;
			sendBooleanBroadcast("IS_BLOCKING_SYNC", false);
			broadcastStatusUpdate();
			// If another sync was requested whilst sync'ing then handle it now...
			if (hasPendingIntent) {
				hasPendingIntent = false;
				onHandleWork(pendingIntent);
			}
			return;
		}

		pushBatch(pendingTypes.get(typeIndex), pendingData.get(typeIndex), singleObject);
	}

	/*
	 * Removes all pending requests from the handler's queue.
	 */

	/**********************************************************************/
	/**************** private void cancelPendingMessages() ****************/
	/**********************************************************************/
	private void cancelPendingMessages() {
		synccloudHandler.removeCallbacksAndMessages(null);
	}

	/*
	 * Starts pushing the pending local records of each type to the server.
	 */

	/**********************************************************************/
	/******************** private void startSync() ************************/
	/**********************************************************************/
	private void startSync() {
		
		// Cleared first because canStartSync refuses while syncing is true; on success it sets
		// syncing back to true.
		syncing = false;
		
		if (!canStartSync()) {
			return;
		}
		if (!syncing) {
			syncing = true;
			syncError = false;
			syncErrorType = null;
			sendBooleanBroadcast("IS_SYNCING", syncing);
			sendBooleanBroadcast("IS_SYNC_ERROR", syncError);
			sendSerializableBroadcast("SYNC_ERROR_TYPE", syncErrorType);
			broadcastStatusUpdate();
		}

		// Drops any requests still queued from the pull before the push begins.
		cancelPendingMessages();

		typeIndex = 0;
		pageIndex = 0;
		initPendingLists();

		// Each successful push response increments pageIndex and comes back here until typeIndex
		// reaches 7.
		processCurrentType(false);
	}

	private boolean canStartSync() {
		syncErrorType = null;
		sendSerializableBroadcast("SYNC_ERROR_TYPE", null);
		if (!SyncCloudService4.allowSync) {
			return false;
		}
		if (syncing) {
			return false;
		}
		syncing = true;
		sendBooleanBroadcast("IS_SYNCING", syncing);
		broadcastStatusUpdate();
		
		// A failed sequencing check ends with an ITEM_ASSOC error and syncing false.
		if(!itemService.isSequenced()){
			SyncCloudService4.syncing = false;
			SyncCloudService4.syncError = true;
			SyncCloudService4.syncErrorType = SyncErrorType.ITEM_ASSOC;
			SyncCloudService4.syncErrorMessage = "Problems sync'ing due to item sequencing";
			sendBooleanBroadcast("IS_SYNCING", syncing);
			sendStringBroadcast("SYNC_ERROR_MESSAGE", syncErrorMessage);
			sendBooleanBroadcast("IS_SYNC_ERROR", syncError);
			sendSerializableBroadcast("SYNC_ERROR_TYPE", syncErrorType);
			broadcastStatusUpdate();
			return false;
		}
		
		return true;
	}

	/*
	 * Broadcasts the sync error state and sends an error report to the server.
	 */

	/**********************************************************************/
	/******************* private void reportSyncError() *******************/
	/**********************************************************************/
	private void reportSyncError() {
		syncing = false;
		syncError = true;
		syncErrorType = null;

		sendBooleanBroadcast("IS_SYNCING", syncing);
		sendStringBroadcast("SYNC_ERROR_MESSAGE", syncErrorMessage);
		sendBooleanBroadcast("IS_SYNC_ERROR", syncError);
		sendSerializableBroadcast("SYNC_ERROR_TYPE", syncErrorType);
		broadcastStatusUpdate();
		// Newlines are escaped because the report is built into JSON by concatenation.
		String jsonStr = (syncErrorMessage != null) ? syncErrorMessage.trim().replace("\n", "\\n") : "Sync exception null!";
		String sb = "{\"errorTime\":\"" + (new Date()).getTime() + "\",\"username\":\"" + userCredentials.username + "\",\"errorReport\":\"" + jsonStr + "\"}";
		enqueueRequest(new ServerRequest(RequestType.ERROR_REPORT, baseUrl, "/private/status/errorreport/", HttpMethod.POST, null, true), sb, null, true);
	}

	/*
	 * Called when a stop sync action is received.
	 */

	/**********************************************************************/
	/************* private void stopSyncAction() **************************/
	/**********************************************************************/
	private void stopSyncAction() {
		stopSyncing();
	}

	/*
	 * Resets the syncing state and broadcasts it.
	 */

	/**********************************************************************/
	/*************************** stopSyncing() ****************************/
	/**********************************************************************/
	private void stopSyncing() {

		// Only acts while syncing. Requests already queued stay queued, but each handler returns
		// early because syncing is false.
		if (SyncCloudService4.syncing) {
			SyncCloudService4.syncing = false;
			SyncCloudService4.syncError = false;
			SyncCloudService4.syncErrorType = null;
			syncErrorMessage = "Stopped sync'ing";

			sendBooleanBroadcast("IS_SYNCING", syncing);
			sendStringBroadcast("SYNC_ERROR_MESSAGE", syncErrorMessage);
			sendBooleanBroadcast("IS_SYNC_ERROR", syncError);
			sendSerializableBroadcast("SYNC_ERROR_TYPE", syncErrorType);
			broadcastStatusUpdate();
		}
	}

	/*
	 * Returns the local last-modified date of the given type, which is used when
	 * pulling to decide whether pulling is required.
	 */

	private Date getLastModified(String type) {

		Date lastModified = null;
		// With no lastSync, every type's local date is the epoch, so any type whose status time is
		// later than the epoch is pulled.
		if (userCredentials.lastSync == null) {
			lastModified = new Date(0L);
		} else {
			DataService currentService = getServiceForType(type);
			lastModified = currentService.getLastModifiedDate();
			if (lastModified == null) {
				lastModified = new Date(0L);
			}
		}

		return lastModified;
	}

	private void initPendingLists() {
		// Push sequencing:
		pendingTypes = new ArrayList<String>();
		// An entry here and the entry at the same index in pendingData belong together, and this
		// order is the push order.
		pendingTypes.add("/private/config");
		pendingTypes.add("/private/symptom");
		pendingTypes.add("/private/item");
		pendingTypes.add("/private/servingsize");
		pendingTypes.add("/private/event");
		pendingTypes.add("/private/outcome");
		pendingTypes.add("/private/analysisconfig");

		pendingData = new ArrayList<JSONArray>();
		pendingData.add(configService.getPendingRecords());
		pendingData.add(symptomService.getPendingRecords());
		pendingData.add(itemService.getPendingRecords());
		pendingData.add(servingSizeService.getPendingRecords());
		pendingData.add(eventService.getPendingRecords());
		pendingData.add(outcomeService.getPendingRecords());
		pendingData.add(analysisConfigService.getPendingRecords());
	}

	/**********************************************************************/
	/***** private DataService getServiceForType(String type) *************/
	/**********************************************************************/
	private DataService getServiceForType(String type) {
		if (type.equalsIgnoreCase("/private/event")) {
			return eventService;
		} else if (type.equalsIgnoreCase("/private/outcome")) {
			return outcomeService;
		} else if (type.equalsIgnoreCase("/private/item")) {
			return itemService;
		} else if (type.equalsIgnoreCase("/private/symptom")) {
			return symptomService;
		} else if (type.equalsIgnoreCase("/private/config")) {
			return configService;
		} else if (type.equalsIgnoreCase("/private/analysisconfig")) {
			return analysisConfigService;
		} else if (type.equalsIgnoreCase("/private/servingsize")) {
			return servingSizeService;
		}
		return null;
	}

	/**********************************************************************/
	/******************** private String typeToPath() ********************/
	/**********************************************************************/
	private String typeToPath(String type) {

		if (type.equalsIgnoreCase("Event")) {
			return "/private/event";
		} else if (type.equalsIgnoreCase("Outcome")) {
			return "/private/outcome";
		} else if (type.equalsIgnoreCase("Item")) {
			return "/private/item";
		} else if (type.equalsIgnoreCase("Symptom")) {
			return "/private/symptom";
		} else if (type.equalsIgnoreCase("UserConfig")) {
			return "/private/config";
		} else if (type.equalsIgnoreCase("AnalysisConfig")) {
			return "/private/analysisconfig";
		} else if (type.equalsIgnoreCase("ServingSize")) {
			return "/private/servingsize";
		}
		return null;
	}

	/*
	 * Processes a queued request on the sync thread.
	 */
	final void handleMessage(Message msg) {
		sendStringBroadcast("SYNC_ERROR_MESSAGE", null);

		Bundle data = msg.getData();
		boolean isSilent = data.getBoolean("isSilent");
		String url = data.getString("url");
		int messageType = data.getInt("messageType");
		boolean singleObject = data.getBoolean("isSingleObject"); // push flag, false on pull

		// messageType is the ordinal stored by enqueueRequest, so both ends rely on the same
		// RequestType order within the process.
		RequestType requestType = RequestType.values()[messageType];

		JSONObject serverResponse = null;

		RemoteClient remoteClient = new RemoteClient(userCredentials);
		try {
			if (requestType == RequestType.SYNCCLOUD_PUSH) {
				String json = data.getString("json");
				serverResponse = remoteClient.post(baseUrl, url, json, Boolean.TRUE);
				if (checkHttpStatus(serverResponse)) {
					handlePushResponse(url, serverResponse, singleObject);
					lastUrl = url;
				} else {
					reportSyncError();
				}
			} else if (requestType == RequestType.SYNCCLOUD_PULL) {
				// Do not try to pull the same url again...
				if (url.equalsIgnoreCase(lastUrl)) {
					reportSyncError();
				} else {
					serverResponse = remoteClient.get(baseUrl, url, true, null);
					if (checkHttpStatus(serverResponse)) {
						handlePullResponse(url, serverResponse);
						lastUrl = url;
					} else {
						reportSyncError();
					}
				}
			} else if (requestType == RequestType.SYNCCLOUD_START_PUSH) {
				startSync();
			} else if (requestType == RequestType.ERROR_REPORT) {
				String json = data.getString("json");
				serverResponse = remoteClient.post(baseUrl, url, json, Boolean.TRUE);
			} else if (requestType == RequestType.SERVICE_MESSAGE) {
				serverResponse = remoteClient.get(baseUrl, url, true, null);
				if (checkHttpStatus(serverResponse)) {
					handleServiceMessage(serverResponse);
					lastUrl = url;
				}
				// Then fetch the user message...
				url = "/private/status/usermessage/";
				// Queued even when the service message request failed. After a no-sync
				// instruction, enqueueRequest drops it because syncing is false.
				enqueueRequest(new ServerRequest(RequestType.USER_MESSAGE, baseUrl, url, HttpMethod.GET, null, true), null, null, true);
			} else if (requestType == RequestType.USER_MESSAGE) {
				serverResponse = remoteClient.get(baseUrl, url, true, null);
				boolean handled = false;
				if (checkHttpStatus(serverResponse)) {
					handled = handleUserMessage(serverResponse);
					lastUrl = url;
				}
				// A diagnostics instruction returns true. The pull then resumes after the
				// diagnostic report has been posted, not here.
				if (!handled) {
					resumePull();
				}
			} else if (requestType == RequestType.SYNCCLOUD_DIAGNOSTIC) {
				String json = data.getString("json");
				serverResponse = remoteClient.post(baseUrl, url, json, Boolean.TRUE);
				if (checkHttpStatus(serverResponse)) {
					handlePushResponse(url, serverResponse, singleObject);
					lastUrl = url;
					resumePull();
				} else {
					reportSyncError();
				}
			}
		} catch (ServerException e) {
			syncing = false;
			syncError = true;
			syncErrorType = null;
			syncErrorMessage = e.getMessage();

			sendBooleanBroadcast("IS_SYNCING", syncing);
			sendStringBroadcast("SYNC_ERROR_MESSAGE", syncErrorMessage);
			sendBooleanBroadcast("IS_SYNC_ERROR", syncError);
			sendSerializableBroadcast("SYNC_ERROR_TYPE", syncErrorType);
			broadcastStatusUpdate();
			// Silent requests keep the message out of the UI, but still broadcast the error state.
			if (!isSilent) {
				broadcastErrorMessage(e.getMessage());
			}
		} catch (CloudException e) {
			syncing = false;
			syncError = true;
			syncErrorType = null;
			syncErrorMessage = e.getMessage();

			sendBooleanBroadcast("IS_SYNCING", syncing);
			sendStringBroadcast("SYNC_ERROR_MESSAGE", syncErrorMessage);
			sendBooleanBroadcast("IS_SYNC_ERROR", syncError);
			sendSerializableBroadcast("SYNC_ERROR_TYPE", syncErrorType);
			broadcastStatusUpdate();
			
			// A CloudException logs the user out instead of showing an error message.
			kickUserOut();
		} catch (Exception e) { // Catches any other exception...
			syncing = false;
			syncError = true;
			syncErrorType = null;
			syncErrorMessage = e.getMessage();

			sendBooleanBroadcast("IS_SYNCING", syncing);
			sendStringBroadcast("SYNC_ERROR_MESSAGE", syncErrorMessage);
			sendBooleanBroadcast("IS_SYNC_ERROR", syncError);
			sendSerializableBroadcast("SYNC_ERROR_TYPE", syncErrorType);
			broadcastStatusUpdate();

			e.printStackTrace();

			if (!isSilent) {
				broadcastErrorMessage("Sorry - couldn't connect to the cloud.");
			}
		}
	}

	private void initServices(UserCredentials uc) {
		// Compared by reference, so equal credentials held in a different object still rebuild the
		// service.
		if ((eventService == null) || (eventService.getUserCredentials() != uc)) {
			eventService = new EventService(DatabaseHelper.getInstance().getDatabase(), uc);
		}
		if ((outcomeService == null) || (outcomeService.getUserCredentials() != uc)) {
			outcomeService = new OutcomeService(DatabaseHelper.getInstance().getDatabase(), uc);
		}
		if ((symptomService == null) || (symptomService.getUserCredentials() != uc)) {
			symptomService = new SymptomService(DatabaseHelper.getInstance().getDatabase(), uc);
		}
		if ((itemService == null) || (itemService.getUserCredentials() != uc)) {
			itemService = new ItemService(DatabaseHelper.getInstance().getDatabase(), uc);
		}
		if ((configService == null) || (configService.getUserCredentials() != uc)) {
			configService = new ConfigService(DatabaseHelper.getInstance().getDatabase(), uc);
		}
		if ((analysisConfigService == null) || (analysisConfigService.getUserCredentials() != uc)) {
			analysisConfigService = new AnalysisConfigService(DatabaseHelper.getInstance().getDatabase(), uc);
		}
		if ((servingSizeService == null) || (servingSizeService.getUserCredentials() != uc)) {
			servingSizeService = new ServingSizeService(DatabaseHelper.getInstance().getDatabase(), uc);
		}
	}

	private void kickUserOut() { // kick user out
		UserKicker userKicker = new UserKicker(this);

		try {
			// Invoked with FALSE and then TRUE. A failure of either is only logged, and the logout
			// below still goes ahead.
			userKicker.invoke(null, Boolean.FALSE);
			userKicker.invoke(null, Boolean.TRUE);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Caught exception", "Nightmare");
		}

		// The password is cleared on the shared static credentials, so later requests built from
		// them carry no password.
		userCredentials.password = null;
		
		Intent messageIntent = new Intent();
		messageIntent.setAction("com.teldanex.mysymptoms.intent.action.MESSAGE_PROCESSED");
		messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		messageIntent.putExtra("KICK_USER_OUT", "Kick user out");
		sendBroadcast(messageIntent);
	}

	/**
	 * Requests are only queued while syncing is true, and are dropped silently otherwise. This is
	 * why each path sets syncing before its first request. It is also why clearing syncing ends
	 * the request chain at the next enqueue.
	 */
	public void enqueueRequest(ServerRequest serverRequest, String json, String id, boolean singleObject) {
		if (!syncing) {
			return;
		}
		String url = serverRequest.path;
		int requestType = serverRequest.requestType.ordinal();
		boolean isSilent = serverRequest.silent;
		Bundle bundle = new Bundle();
		bundle.putString("uuid", id);
		bundle.putBoolean("isSilent", isSilent);
		bundle.putString("url", url);
		bundle.putInt("messageType", requestType);
		bundle.putString("json", json);
		bundle.putBoolean("isSingleObject", singleObject);
		Message msg = new Message();
		msg.setData(bundle);
		synccloudHandler.sendMessage(msg);
	}

	/**********************************************************************/
	/******************* public boolean applyPulledObjects() **************/
	/**********************************************************************/
	public boolean applyPulledObjects(String t, DataService ds, JSONObject serverResponse) {
		// Parses the pulled records with the given data service and stores them...

		if (!syncing) {
			return false;
		}
		SimpleDateFormat cloudSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		cloudSdf.setTimeZone(TimeZone.getTimeZone("GMT"));

		ArrayList<SyncRecord> records = ds.parsePullResponse(serverResponse);
		if (records.size() == 0) {
			return true;
		}

		// One transaction covers the whole page. An exception skips setTransactionSuccessful, so
		// endTransaction rolls back every record of the page.
		try {
			DatabaseHelper.beginTransaction(DatabaseHelper.getInstance().getDatabase());
			for (SyncRecord n : records) {
				// Records without a uuid cannot be matched and are skipped.
				if ((n == null) || (n.uuid == null)) {
					continue;
				}
				SyncRecord newRecord = n;
				SyncRecord existingRecord = ds.findByUuid(n.uuid);
				if (existingRecord != null) {
					// Only take the pulled record when it is newer than the local one...
					if (newRecord.modified.getTime() > existingRecord.modified.getTime()) {
						ds.mergePulledRecord(existingRecord, newRecord);
					}
				} else {
					// Insert new object
					if (!newRecord.deleted) {
						
					if (ds instanceof ConfigService) {
						// Inserting the config also updates the user session...
						ConfigService newConfigService = new ConfigService(DatabaseHelper.getInstance().getDatabase(), userCredentials);
						newConfigService.insertConfig(newRecord);
						UserSession session = newConfigService.getUserSessionByUserId(userCredentials.userId);
						userCredentials.lastSync = session.lastSync;
						sendStringBroadcast("REFRESH_USERSESSION", ""); // Need to update user session details in the UI...
						// initServices compares credentials by reference, so this new object
						// rebuilds every service for the new session.
						initServices(new UserCredentials(session));
						new SessionStore(DatabaseHelper.getInstance().getDatabase(), new UserCredentials(session)).save();
					} else if (ds instanceof AnalysisConfigService) {
						// Replace any existing analysis config having the same reactionEventType id...
						ReactionRecord reactionRecord = (ReactionRecord)newRecord;
						AnalysisConfigService newConfigService = new AnalysisConfigService(DatabaseHelper.getInstance().getDatabase(), userCredentials);
						String where = "reactioneventtype_id=" + reactionRecord.reactionEventTypeId + " AND user_id=" + userCredentials.userId;
						ArrayList<ReactionRecord> reactionRecords = newConfigService.queryRecords(where);
						SyncRecord oldRecord = null;
						// Only the first matching record is deleted before the insert.
						if (reactionRecords.size() > 0) {
							oldRecord = reactionRecords.get(0);
						}
						if (oldRecord != null) {
							newConfigService.deleteRecord(oldRecord.id);
						}
						newConfigService.insertRecord(reactionRecord);
					} else {
						ds.insertRecord(newRecord);
					}
				}
				}
			}
			DatabaseHelper.getInstance().getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			syncErrorMessage = "Error sync'ing. Code: 114";

			reportSyncError();
			e.printStackTrace();
			return false;
		} finally {
			DatabaseHelper.getInstance().getDatabase().endTransaction();
		}

		return true;
	}

	/**********************************************************************/
	/************ public boolean applyPushResults() ***********************/
	/**********************************************************************/
	public boolean applyPushResults(DataService ds, JSONObject serverResponse) {

		if (!syncing) {
			return false;
		}

		SimpleDateFormat cloudSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		cloudSdf.setTimeZone(TimeZone.getTimeZone("GMT"));

		// records that were accepted by the server...
		ArrayList<SyncRecord> records = ds.parsePushResponse(serverResponse);

		boolean success = false;
		// An empty accepted list is read as a rejection. Records the server holds a newer version
		// of get syncState 1, the same state given to accepted records below.
		if (records.size() == 0) {
			// Mark records the server holds a newer version of...
			DatabaseHelper.beginTransaction(DatabaseHelper.getInstance().getDatabase());
			try {
				JSONArray errorArray = serverResponse.getJSONArray("error");
				for (int i = 0; i < errorArray.length(); i++) {
					JSONObject item = (JSONObject) errorArray.get(i);
					String errorMessage = item.getString("message");
					if ((errorMessage != null) && (errorMessage.equalsIgnoreCase("A newer version exists on the server"))) {
						String id = item.getString("id");
						if (id != null) {
							SyncRecord existingRecord = ds.findByUuid(id);
							if (existingRecord != null) {
								existingRecord.syncState = 1;
								ds.updateRecord(existingRecord);
							}
						}
					}
				}

				DatabaseHelper.getInstance().getDatabase().setTransactionSuccessful();
			} catch (JSONException je) {
				syncErrorMessage = "Error sync'ing. Code: 111";

				reportSyncError();
				je.printStackTrace();
			} finally {
				DatabaseHelper.getInstance().getDatabase().endTransaction();
			}

			// Returns true even when the error array could not be read, so the push goes on to the
			// next page.
			return true;
		}

		// Update the local records with the modification time from the server:
		for (SyncRecord n : records) {

			// Each record has its own transaction, so a failure rolls back only that record and
			// the loop continues.
			DatabaseHelper.beginTransaction(DatabaseHelper.getInstance().getDatabase());
			try {
				SyncRecord existingRecord = ds.findByUuid(n.uuid);
				if (existingRecord != null) {
					existingRecord.modified = n.modified; // Use the new date from cloud
					existingRecord.syncState = 1;
					ds.updateRecord(existingRecord);
				}

				DatabaseHelper.getInstance().getDatabase().setTransactionSuccessful();
			} catch (Exception e) {
				syncErrorMessage = "Error sync'ing. Code: 112";

				reportSyncError();
				e.printStackTrace();
				continue;
			} finally {
				DatabaseHelper.getInstance().getDatabase().endTransaction();
			}
			success = true;
		}

		// True when at least one record was updated. If every update failed, the push chain stops.
		return success;
	}

	/*
	 * Reads the server's last-modified time of each type.
	 */

	/**********************************************************************/
	/************ public boolean readTimestamps() *************************/
	/**********************************************************************/
	public boolean readTimestamps(JSONObject response) {

		if (!syncing) {
			return false;
		}

		// LinkedHashMap keeps the order of the status response, and that order is the order in
		// which types are pulled.
		lastModifiedMap = new LinkedHashMap<String, Date>();
		try {
			JSONObject hash = response.getJSONObject("server_response");
			JSONArray array = hash.getJSONArray("objects");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				String type = json.getString("key");
				// A null value becomes the epoch, which is never after a local date, so that type
				// is never pulled.
				Date date = json.isNull("value") ? new Date(0L) : new Date(json.getLong("value"));
				String path = typeToPath(type);
				// Keys that typeToPath does not know are dropped and never pulled.
				if (path != null) {
					lastModifiedMap.put(path, date);
				}
			}
		} catch (JSONException je) {
			syncErrorMessage = "Error sync'ing. Code: 113";

			reportSyncError();
			je.printStackTrace();
		}

		// The iterator is built even after a parse error, over the entries read before it.
		entryIterator = lastModifiedMap.entrySet().iterator();

		// Always returns false; the caller ignores the result.
		return false;
	}

	@Override
	protected void onHandleWork(Intent intent) {

		if (intent != null) {
			if (intent.getSerializableExtra("ACTION") != null) {
				final ServiceAction action = (ServiceAction) (intent.getSerializableExtra("ACTION"));
				sendStringBroadcast("SYNC_ERROR_MESSAGE", null);
				// Stop is handled before the busy check, so it is never deferred as a pending
				// intent.
				if (action == ServiceAction.ACTION_STOP_SYNC) {
					stopSyncAction();
					return;
				}
			}
		}
		
		// Uses the current static credentials; the intent's own credentials are only read further
		// down.
		initServices(userCredentials); // in case service has been restarted
		
		// Without credentials the busy check is skipped. On success canStartSync has set syncing
		// to true, which lets the action's first request be queued.
		if ((userCredentials != null)&&(!canStartSync())) {
			// Keep this intent so it is handled once the current sync has finished...
			SyncCloudService4.hasPendingIntent = true;
			SyncCloudService4.pendingIntent = intent;
			return;
		}

		if (intent != null) {
			if (intent.getSerializableExtra("ACTION") != null) {
				ServiceAction action = (ServiceAction) intent.getSerializableExtra("ACTION");
				sendStringBroadcast("SYNC_ERROR_MESSAGE", null);
				if (intent.hasExtra("SER_USERCREDS")) {
					userCredentials = (UserCredentials) intent.getSerializableExtra("SER_USERCREDS");
				}
				if (action == ServiceAction.ACTION_START_SYNC) {
					requestServiceMessage();
					return;
				} else if (action == ServiceAction.ACTION_START_PUSH) {
					startPush();
					return;
				} else if (action == ServiceAction.ACTION_DEBUG_MESSAGE) {
					handleDebugPush(intent);
					return;
				} else if (action == ServiceAction.ACTION_SERVER_MESSAGE) {
					handleServerMessage(intent);
					return;
				}
			}
		}
	}

	private void requestServiceMessage() {
		beginSync();
		this.enqueueRequest(new ServerRequest(RequestType.SERVICE_MESSAGE, baseUrl, "/private/status/servicemessage/", HttpMethod.GET, null, true), null, null, true);
	}

	private void handleDebugPush(Intent intent) {
		String json = intent.getStringExtra("json");
		String itemName = intent.getStringExtra("itemName");
		Log.i("SyncCloudService4", "json = " + json);
		Log.i("SyncCloudService4", "itemName = " + itemName);
		// An unknown itemName gives a null url.
		String url = typeToPath(itemName);
		Log.i("SyncCloudService4", "url = " + url);
		enqueueRequest(new ServerRequest(RequestType.SYNCCLOUD_PUSH, baseUrl, url, HttpMethod.POST, null, true), json, null, true);
	}

	private void handleServerMessage(Intent intent) {
		ServerRequest sr = (ServerRequest)intent.getSerializableExtra("server_message");
		enqueueRequest(sr, null, null, true);
	}

	private void sendDiagnosticReport(JSONArray diagnosticReport) {
		Log.i("SyncCloudService4", "diagnostic report = " + diagnosticReport.toString());
		String cloudPath = "/private/status/diagnosticreport/";
		Log.i("SyncCloudService4", "url = " + cloudPath);
		// The report goes in as a raw JSON array, not a quoted string.
		String jsonStr = "{\"reportTime\":\"" + (new java.util.Date().getTime()) + "\",\"username\":\"" + userCredentials.username + "\",\"diagnosticReport\":" + diagnosticReport.toString() + "}";
		// Recorded locally before the post is queued, so it is kept even if the post fails.
		MySymptomsApplication.getInstance().recordDiagnosticReport(jsonStr);
		enqueueRequest(new ServerRequest(RequestType.SYNCCLOUD_DIAGNOSTIC, baseUrl, cloudPath, HttpMethod.POST, null, true), jsonStr, null, true);
	}

	@Override
	public boolean onStopCurrentWork() {
		// Returning true asks JobIntentService to reschedule the work, so stopped work is
		// rescheduled only when no sync is running.
		return !syncing;
	}
}
