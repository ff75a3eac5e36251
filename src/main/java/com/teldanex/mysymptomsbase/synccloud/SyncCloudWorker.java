/*
 * Synchronises the user's locally stored records with a cloud REST service. It is a WorkManager
 * worker, but its real work runs on one shared background HandlerThread. Static enqueue methods
 * keep the account and session details in static fields and queue work that carries an action;
 * doWork passes that input to handleInput, which claims the shared isSyncing flag and posts the
 * first request through sendMessage. processMessage makes each HTTP call, and the response
 * handlers post the next request, so a full sync runs as a chain: service message, user message,
 * an optional diagnostics report, the server's last-sync times, a paged pull per entity path, then
 * a paged push of unsynced local rows per path. Status lives in static flags, and broadcast
 * intents mirror each change to the UI.
 */
package com.teldanex.mysymptomsbase.synccloud;

import app.EncryptedDbAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import analysis.AnalysisConfigRepository;
import analysis.IngestedEventDao;
import analysis.IngestedItemDao;
import analysis.ProductDao;
import analysis.ReactionEventDao;
import analysis.ReactionEventTypeDao;
import analysis.ServingSizeDao;
import analysis.ServingSizeStore;
import analysis.UserRepository;

import app.model.AnalysisFilter;
import app.model.Account;
import app.model.SyncEntity;
import app.model.SyncProduct;
import app.model.UserSettings;

import app.account.SessionManager;
import app.cloud.client.ApiRequest;
import app.cloud.client.CloudApiException;
import app.cloud.client.CloudHttpClient;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import app.startup.TermsException;

import com.google.gson.Gson;
import com.teldanex.mysymptoms.MySymptomsActivity.ResponseReceiver;
import com.teldanex.mysymptoms.MySymptomsApplication;

import diagnostics.DiagnosticTranslator;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import report.IngestedItemSaver;
import report.UserManager;

import sync.ItemMode;
import sync.SyncAction;

/**
 * WorkManager creates the instances, but the sync state, DAOs and message handler are static, so
 * all workers share them. isSyncing acts as the lock that decides whether requests may be posted
 * at all.
 */
public class SyncCloudWorker extends Worker {

    /**
     * canStartSync sets this under the class lock, and every end or failure of a chain clears it.
     * sendMessage drops any request while it is false, so clearing it also stops the chain at its
     * next step.
     */
    private static volatile boolean isSyncing = false;
    /**
     * Set when input arrives while a sync holds isSyncing; pushNextPage replays pendingInput when
     * the push phase finishes.
     */
    private static volatile boolean hasPendingStart = false;
    private static boolean hasSyncError = false;
    private static ItemMode syncErrorType = ItemMode.UNKNOWN;
    private static String syncErrorMessage=null;
    private Context context;
    /**
     * Pull paging state: handlePullResponse advances it by pageSize when a full page arrives and
     * resets it to 0 when the pull moves on to the next entity path.
     */
    private int pageOffset = 0;
    /**
     * Records per page in both directions: each push POST carries at most this many objects, and
     * each pull asks for maxResults of this size. A pulled page shorter than this is taken as the
     * last one for its path.
     */
    private int pageSize = 20;
    /**
     * Zero-based page number within the current push endpoint; pushPage starts at
     * pageIndex*pageSize, so with 20 per page, page 2 covers indexes 40 to 59.
     */
    private int pageIndex = 0;
    /**
     * Position in endpointPaths and pendingPayloads during the push; it equals the list size once
     * every endpoint is done.
     */
    private int endpointIndex = 0;
    /**
     * Counted by checkResponseStatus for each reply and reset to zero by startPull.
     */
    private int failureCount = 0;
    private int successCount = 0;
    private long pullIntervalMs = 20 * 60 * 1000; // 20 minutes
    /**
     * Server last-sync time per local path, built by loadLastSync in the order in which the server
     * listed its keys.
     */
    private Map lastSyncTimes;
    private ArrayList endpointPaths;
    /**
     * The path being pulled now; it becomes null once timesIterator is exhausted, and that makes
     * continuePull end the pull.
     */
    private Map.Entry currentEntry = null;
    private Iterator timesIterator;
    /**
     * Holds one JSON array of unsynced records for each entry in endpointPaths, filled by
     * buildEndpoints at the same indexes.
     */
    private ArrayList pendingPayloads;
    /**
     * A NOSYNC service instruction clears this. While it is false canStartSync refuses every
     * start, so enqueued input is only deferred.
     */
    private static boolean allowSync = true;
    /**
     * URL of the last request whose response was accepted; a pull to the same URL is reported as
     * an error instead of being sent.
     */
    private String lastUrl = "";
    private long lastRequestTime = 0;
    private static boolean isBlocked = false;
    /**
     * Only the most recent deferred input is kept; a second one arriving during the same sync
     * replaces the first.
     */
    private static volatile Data pendingInput;
    private static String lastMessage=null;

    public static String syncBaseUrl = "https://api.example";
    /**
     * Account used for every request and for building the DAOs. The enqueue methods set it, and
     * handleInput replaces it with the serialized SER_USERCREDS copy.
     */
    public static Account currentAccount = null;
    public static String lastUuid = null;
    public static Account pendingAccount = null;
    public static boolean pushMode = false;
    public static String clientId;
    public static String sessionKey;

    /**
     * The DAOs are static and shared across workers. refreshDaos rebuilds each one whose bound
     * account object differs, and enqueueSync sets them all to null to force a rebuild.
     */
    private static IngestedEventDao ingestedEventDao;
    private static ReactionEventDao reactionEventDao;
    private static ReactionEventTypeDao reactionEventTypeDao;
    private static ProductDao productDao;
    private static IngestedItemDao ingestedItemDao;
    private static UserRepository userRepository;
    private static AnalysisConfigRepository analysisConfigRepository;
    private static ServingSizeDao servingSizeDao;

    /**
     * Runs one posted request on the sync thread. It reads the request type, URL and body from the
     * message bundle, calls the HTTP client, and hands an accepted response to the handler for
     * that type, which usually posts the next request of the chain. Any exception ends the sync:
     * the flag is cleared and the error state is broadcast, and the user sees a message only for
     * requests that were not silent.
     */
    final void processMessage(Message msg) {
        
        // Clears any earlier error text in the UI before this step runs.
        broadcastString("SYNC_ERROR_MESSAGE", null);

        Bundle b = msg.getData();
        boolean isSilent = b.getBoolean("isSilent");
        String url = b.getString("url");
        int messageTypeOrd = b.getInt("messageType");
        boolean isSingleObject = b.getBoolean("isSingleObject");

        // messageType is the ordinal that sendMessage wrote, so it indexes RequestType.values()
        // directly.
        RequestType messageType = RequestType.values()[messageTypeOrd];
        // A new client is built for each message from the current static account.
        CloudHttpClient http = new CloudHttpClient(currentAccount);

        try {
            // If the message being processed is a push of user data.
            if (messageType == RequestType.SYNCCLOUD_PUSH) {
                String json = b.getString("json");

                JSONObject jsonResponse = http.postWithRetry(syncBaseUrl, url, json, true);

                if (checkResponseStatus(jsonResponse)) {
                    handlePushResponse(url, jsonResponse, isSingleObject);

                    // Store URL to prevent an endless loop of the same message being processed.
                    lastUrl = url;
                //  If the response status was not OK then report the error.
                } else {
                    reportSyncError();
                }

                // If the message being processed is a pull of saved user data.
            } else if (messageType == RequestType.SYNCCLOUD_PULL) {
                // Compared case-insensitively with the last accepted URL; a match ends the chain
                // with an error report and posts nothing further.
                if (url.equalsIgnoreCase(lastUrl)) {
                    reportSyncError();
                    return;
                }

                JSONObject jsonResponse;
                jsonResponse = http.getWithRetry(syncBaseUrl, url, true, null);

                if (checkResponseStatus(jsonResponse)) {
                    handlePullResponse(url, jsonResponse);
                    lastUrl = url;
                } else {
                    reportSyncError();
                }

                // If the message being processed is a start push.
            } else if (messageType == RequestType.SYNCCLOUD_START_PUSH) {
                // START_PUSH carries no URL; it only moves the start of the push onto the sync
                // thread.
                startSync();

                // If the message being processed is an error report.
            } else if (messageType == RequestType.ERROR_REPORT) {
                String json = b.getString("json");
                // The reply to an error report is not checked, so a failed report raises no
                // further error.
                http.postWithRetry(syncBaseUrl, url, json, true);
                // If the message being processed is a message from the service.
            } else if (messageType == RequestType.SERVICE_MESSAGE) {

                JSONObject jsonResponse = http.getWithRetry(syncBaseUrl, url, true, null);

                if (checkResponseStatus(jsonResponse)) {
                    handleServiceMessage(jsonResponse);
                    lastUrl = url;
                }

                // Posted whatever the service-message status was, but sendMessage drops it once
                // isSyncing is cleared. Both a non-200 reply and a NOSYNC instruction clear the
                // flag, so either one ends the chain here.
                sendMessage(new ApiRequest(RequestType.USER_MESSAGE, syncBaseUrl, "/private/status/usermessage/", HttpMethod.GET, null, true), null, null, true);

                // If the message being processed is a message for the user.
            } else if (messageType == RequestType.USER_MESSAGE) {

                JSONObject jsonResponse = http.getWithRetry(syncBaseUrl, url, true, null);

                boolean reportQueued = false;
                if(checkResponseStatus(jsonResponse)) {
                    reportQueued = handleUserMessage(jsonResponse);
                    lastUrl = url;
                }

                // The pull starts even when the user message request failed; after a queued
                // diagnostics report, the report's reply starts it.
                if (!reportQueued) {
                    finishPull();
                }
            } else if(messageType == RequestType.SYNCCLOUD_DIAGNOSTIC) {
                String json = b.getString("json");
                // Reply to the report that handleUserMessage queued. The diagnostics URL matches
                // none of handlePushResponse's entity paths, so only finishPull continues the
                // chain, into the pull.
                JSONObject jsonResponse = http.postWithRetry(syncBaseUrl, url, json, true);

                if (checkResponseStatus(jsonResponse)) {
                    handlePushResponse(url, jsonResponse, isSingleObject);
                    lastUrl = url;
                    finishPull();
                } else {
                    reportSyncError();
                }
            } else if(messageType == RequestType.SYNCCLOUD_GET) {

                // The body of this GET is not used; only a failure, through the exception handlers
                // below, is reported.
                http.getWithRetry(syncBaseUrl, url, true, null);
            }
        } catch (CloudApiException e) {
            // Each of the three handlers clears isSyncing and leaves syncErrorType null, so any
            // further request from this chain is dropped.
            isSyncing = false;
            hasSyncError = true; syncErrorType = null;
            syncErrorMessage = e.getMessage();
            broadcastBoolean("IS_SYNCING",isSyncing);
            broadcastString("SYNC_ERROR_MESSAGE", syncErrorMessage);
            broadcastBoolean("IS_SYNC_ERROR", hasSyncError);
            broadcastSerializable("SYNC_ERROR_TYPE", syncErrorType);
            broadcastRefresh();

            if(!isSilent) broadcastError(e.getMessage());
        } catch (TermsException e) {
            isSyncing = false;
            hasSyncError = true; syncErrorType = null;
            syncErrorMessage = e.getMessage();
            broadcastBoolean("IS_SYNCING",isSyncing);
            broadcastString("SYNC_ERROR_MESSAGE", syncErrorMessage);
            broadcastBoolean("IS_SYNC_ERROR", hasSyncError);
            broadcastSerializable("SYNC_ERROR_TYPE", syncErrorType);
            broadcastRefresh();
            kickUserOut();
        } catch (Exception e) {
            isSyncing = false;
            hasSyncError = true; syncErrorType = null;
            syncErrorMessage = e.getMessage();

            broadcastBoolean("IS_SYNCING", isSyncing);
            broadcastString("SYNC_ERROR_MESSAGE", syncErrorMessage);
            broadcastBoolean("IS_SYNC_ERROR", hasSyncError);
            broadcastSerializable("SYNC_ERROR_TYPE", syncErrorType);
            broadcastRefresh();
            e.printStackTrace();
            if(!isSilent) broadcastError("Sorry - couldn't connect to the cloud.");

        }
    }

    /**
     * Writes the attribs string onto the settings object and saves it through a fresh
     * UserRepository; handleUserMessage uses it to keep the id of the last diagnostics message it
     * handled.
     */
    private void saveUserAttribs(UserSettings us, String attribs) {
        us.userAttribs = attribs.toString();
        new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository()).saveUserInTransaction(us, true);
    }

    /**
     * Reads http_statusCode from the client's JSON result; a null result counts as -1 and so as a
     * failure. Any status other than 200 ends the sync: isSyncing is cleared, a generic error is
     * broadcast and false is returned. A missing status key throws JSONException, which reaches
     * processMessage's catch.
     */
    private boolean checkResponseStatus(JSONObject jsonResponse) throws JSONException {
        int statusCode = -1;

        if(jsonResponse != null) {
            statusCode = jsonResponse.getInt("http_statusCode");
        }

        if(statusCode == 200) {
            successCount++;
            return true;
        } else {
            isSyncing = false;
            hasSyncError = true;
            syncErrorType = null;
            syncErrorMessage = "Sorry - problems sync'ing";
            broadcastBoolean("IS_SYNCING",isSyncing);
            broadcastString("SYNC_ERROR_MESSAGE", syncErrorMessage);
            broadcastBoolean("IS_SYNC_ERROR", hasSyncError);
            broadcastSerializable("SYNC_ERROR_TYPE", syncErrorType);
            failureCount++;
            return false;
        }
    }

    /**
     * Marks the UI as syncing and clears the error flag without touching isSyncing, which the
     * caller already holds from canStartSync.
     */
    private void beginSync() {
        hasSyncError = false;

        broadcastBoolean("IS_SYNCING", true);
        broadcastBoolean("IS_SYNC_ERROR", hasSyncError);
        broadcastRefresh();
    }

    /**
     * Only the first message is used. A diagnostics instruction runs once per message id, because
     * the id is stored in the user attribs; any other message is broadcast every time. true is
     * returned only when a diagnostics report was queued.
     */
    private boolean handleUserMessage(JSONObject jsonResponse) {
        if(jsonResponse == null) return false;

        UserSettings us = SessionManager.getInstance().getCurrentUser();
        long lastUserMessageId = -1;
        JSONObject userAttribs = null;

        try {
            // If the settings' attribs do not parse, an empty object is used instead.
            // lastUserMessageId then stays -1, so a diagnostics instruction with id 0 or more
            // runs.
            userAttribs = new JSONObject(us.userAttribs);

            if(userAttribs.has("userMessageId")) {
                lastUserMessageId = userAttribs.getLong("userMessageId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            userAttribs = new JSONObject();
        }

        try {
            JSONObject jsonServerResponse = jsonResponse.getJSONObject("server_response");
            JSONArray userMessageArray = jsonServerResponse.getJSONArray("objects");

            // If the array is empty then return.
            if(userMessageArray.length() <= 0) return false;

            JSONObject jUserMessage = userMessageArray.getJSONObject(0);
            String userMessage = jUserMessage.getString("message");
            // Turns literal backslash-n pairs in the text into real line breaks.
            userMessage = userMessage.replace("\\n", "\n");
            long messageId = jUserMessage.getLong("id");

            if(userMessage.contains("INSTRUCTION:DIAGNOSTICS:")) {
                boolean reportQueued = false;

                // Ids only move forward. With 7 stored, message 8 runs and is stored, while a
                // repeat of 7 is skipped and returns false, so the caller starts the pull.
                if(messageId > lastUserMessageId) {
                    userMessage = userMessage.replace("INSTRUCTION:DIAGNOSTICS:", "");
                    // Once the prefix is removed, the rest must be a JSON array of code strings.
                    // Anything else throws JSONException, which the outer catch handles, and the
                    // method returns false.
                    JSONArray errorCodes = new JSONArray(userMessage);
                    JSONArray reportArray = new JSONArray();
                    DiagnosticTranslator dt = new DiagnosticTranslator(EncryptedDbAdapter.getInstance().getDatabase());

                    for(int i = 0; i < errorCodes.length(); i++) {
                        String diagnosticCodes = errorCodes.getString(i);
                        reportArray.put(dt.translate(diagnosticCodes));
                    }

                    // An empty array queues nothing, which leaves the caller to start the pull
                    // itself.
                    if(reportArray.length() > 0) {
                        this.sendDiagnosticReport(reportArray);
                        reportQueued = true;
                    }
                    try {
                        userAttribs.put("userMessageId", messageId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The id is stored even when no report was queued, so the same instruction
                    // never runs twice.
                    saveUserAttribs(us, userAttribs.toString());
                }
                return reportQueued;
            } else { // Not a diagnostic
                Intent i = new Intent(context, ResponseReceiver.class);
                i.setAction("com.teldanex.mysymptoms.intent.action.MESSAGE_PROCESSED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("USER_MESSAGE", userMessage);
                i.putExtra("USER_MESSAGE_ID", messageId);
                context.sendBroadcast(i);
            }

        } catch (JSONException e) {
                e.printStackTrace();
        }

        return false;
    }

    /**
     * Signs the user out after a terms failure: both default-login entries are cleared, the
     * account's access token is dropped, and the UI is told through KICK_USER_OUT. A failure while
     * clearing the logins is logged, and the remaining steps still run.
     */
    private void kickUserOut() {
        UserManager uss = new UserManager(context);

        try {
            uss.setDefaultLoginUser(null, false);
            uss.setDefaultLoginUser(null, true);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Caught exception", "Nightmare");
        }

        currentAccount.accessToken = null;

        Intent i = new Intent(context, ResponseReceiver.class);
        i.setAction("com.teldanex.mysymptoms.intent.action.MESSAGE_PROCESSED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("KICK_USER_OUT", "Kick user out");

        context.sendBroadcast(i);
    }

    /**
     * Begins the push phase. isSyncing is cleared first because this is reached from inside a
     * running chain, and canStartSync refuses while the flag is set; canStartSync then claims it
     * again. Queued handler messages are dropped, the endpoint and page counters reset and the
     * payload lists rebuilt before the first page is pushed.
     */
    private void startSync() {

        isSyncing = false;

        if(!canStartSync()) {
            return;
        }

        if(!isSyncing) {
            isSyncing = true;
            hasSyncError =false;
            syncErrorType = null;
            broadcastBoolean("IS_SYNCING", isSyncing);
            broadcastBoolean("IS_SYNC_ERROR", hasSyncError);
            broadcastSerializable("SYNC_ERROR_TYPE", syncErrorType);
            broadcastRefresh();
        }

        // Drops every message still queued on the sync handler so that no stale request runs
        // during the push.
        cancelPending();

        endpointIndex = 0;
        pageIndex = 0;
        buildEndpoints();

        pushNextPage(false);
    }

    /**
     * Starts a push-only sync. The static session fields are set at once, and the account is also
     * serialized into the work input so that handleInput can restore it.
     */
    public static void enqueuePush(Context context, Account acct, boolean isPushMode, String deviceId, String sessionKey) {
        SyncCloudWorker.pushMode = isPushMode;
        SyncCloudWorker.clientId = deviceId;
        SyncCloudWorker.sessionKey = sessionKey;
        SyncCloudWorker.currentAccount = acct;

        Gson gson = new Gson();

        String sUser = gson.toJson(acct);

        Data inputData = new Data.Builder()
                .putInt("ACTION", SyncAction.ACTION_START_PUSH.ordinal())
                .putString("SER_USERCREDS", sUser)
                .build();

        enqueueWork(context, inputData);
    }

    /**
     * Starts a full sync, pull then push. The DAOs are set to null so that refreshDaos rebuilds
     * them for this account.
     */
    public static void enqueueSync(Context context, Account acct, boolean isPushMode, String deviceId, String sessionKey) {
        SyncCloudWorker.pushMode = isPushMode;
        SyncCloudWorker.clientId = deviceId;
        SyncCloudWorker.sessionKey = sessionKey;
        SyncCloudWorker.currentAccount = acct;
        ingestedEventDao = null;
        reactionEventDao = null;
        reactionEventTypeDao = null;
        productDao = null;
        ingestedItemDao = null;
        userRepository = null;
        analysisConfigRepository = null;
        servingSizeDao = null;

        Gson gson = new Gson();

        String sUser = gson.toJson(acct);
        // starts by requesting the service message
        Data inputData = new Data.Builder()
                .putInt("ACTION", SyncAction.ACTION_START_SYNC.ordinal())
                .putString("SER_USERCREDS", sUser)
                .build();


        enqueueWork(context, inputData);
    }

    private void pushNextPage(boolean isSingleObject) {
        // Passing the last endpoint ends the push phase: the user's last sync time is stamped, sync state
        // is cleared, and any input deferred while a sync was running is replayed.
        if(endpointIndex == endpointPaths.size()) {
            // all pushes were pushed, so save last sync time for cloud user
            UserSettings userSettings = userRepository.findByUsername(SyncCloudWorker.currentAccount.username);
            if(userSettings != null) {
                userSettings.lastSyncTime = new Date().getTime();
            }

            userRepository.saveUserInTransaction(userSettings, false);
            isSyncing = false;
            hasSyncError  =false;
            syncErrorType = null;
            broadcastBoolean("IS_SYNCING", isSyncing);
            broadcastBoolean("IS_SYNC_ERROR", hasSyncError);
            broadcastSerializable("SYNC_ERROR_TYPE", syncErrorType);
            broadcastBoolean("IS_BLOCKING_SYNC", true);
            broadcastRefresh();

            if(hasPendingStart) {
                // The flag is cleared before the replay, and isSyncing is already false, so
                // handleInput can claim a new sync.
                hasPendingStart = false;
                // re-run the input that arrived while syncing
                handleInput(pendingInput);
            }
            return;
        }

        // The two lists share indexes, so this endpoint's payload is also at endpointIndex.
        String endpoint = (String)endpointPaths.get(endpointIndex);
        JSONArray array = (JSONArray)pendingPayloads.get(endpointIndex);

        pushPage(endpoint, array, isSingleObject);
    }

    /**
     * Sends one page of at most pageSize objects from array to path, wrapped as an object with an
     * objects array. For example, pageIndex 2, pageSize 20 and 45 records give idx 40 and end 45,
     * so five objects go out. The reply's handler then increments pageIndex and calls
     * pushNextPage.
     */
    private void pushPage(String path, JSONArray array, boolean isSingleObject) {

        JSONArray jsonObjects = new JSONArray();
        int idx = pageIndex*pageSize;
        int end = idx+pageSize > array.length() ? array.length() : idx+pageSize;

        // if as a last resort, if there are no entities for current server endpoint, then move on to next endpoint
        if(!isSingleObject && idx >= array.length()) {
            // After the recursive call, idx is at or past end, so the loop below adds nothing and
            // this call sends no second request.
            endpointIndex++;
            pageIndex = 0;
            pushNextPage(isSingleObject);
        }

        // otherwise break up into pages
        try {
            while (idx < end) {
                jsonObjects.put(array.getJSONObject(idx));
                idx++;
            }

            // A page without objects posts nothing; in single-object mode that means the chain
            // posts nothing further.
            if(jsonObjects.length() > 0) {
                JSONObject jsonPushSyncData = new JSONObject();
                jsonPushSyncData.accumulate("objects", jsonObjects);

                ApiRequest r = new ApiRequest(RequestType.SYNCCLOUD_PUSH, syncBaseUrl, path, HttpMethod.POST, null, true);
                sendMessage(r, jsonPushSyncData.toString(), null, isSingleObject);
            }
        } catch (JSONException e) {
            broadcastError("Sorry - something went wrong sync'ing!");
            e.printStackTrace();
        }

    }
    /**
     * Applies the first service message in the reply. A NOSYNC or NOSYNCUSER instruction turns
     * sync off, ends the current sync and drops queued requests; any other message turns sync back
     * on. In every case the text, with its instruction prefix removed, is broadcast with its id. A
     * reply that cannot be parsed gives id -1, and a null message when the text itself was not
     * read.
     */
    private void handleServiceMessage(JSONObject jsonResponse) {
        String serviceMessage = null;
        int messageId = -1;

        if (jsonResponse == null) {
            return;
        }

        try {
            JSONObject jsonServerResponse = jsonResponse.getJSONObject("server_response");
            JSONArray serviceMessageArray = jsonServerResponse.getJSONArray("objects");
            JSONObject jServiceMessage = serviceMessageArray.getJSONObject(0);
            serviceMessage = jServiceMessage.getString("message");
            serviceMessage = serviceMessage.replace("\\n", "\n");
            messageId = jServiceMessage.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
            messageId = -1;
        }

        Boolean noSync = false;
        if(serviceMessage == null) {
            // an unparsed message carries no instruction
        } else if(serviceMessage.contains("INSTRUCTION:NOSYNCUSER")) {
            noSync = true;
            serviceMessage = serviceMessage.replace("INSTRUCTION:NOSYNCUSER ", "");
        } else if(serviceMessage.contains("INSTRUCTION:NOSYNC")) {
            noSync = true;
            serviceMessage = serviceMessage.replace("INSTRUCTION:NOSYNC ", "");
        } else if(serviceMessage.contains("INSTRUCTION:USERMESSAGE " + currentAccount.username)) {
            serviceMessage = serviceMessage.replace("INSTRUCTION:USERMESSAGE ", "");
        }

        if(noSync) {
            allowSync = false;
            broadcastBoolean("ALLOW_SYNC", allowSync);
            isSyncing=false;
            hasSyncError = true;
            syncErrorType = null;
            syncErrorMessage = serviceMessage;
            broadcastBoolean("IS_SYNCING", isSyncing);
            broadcastString("SYNC_ERROR_MESSAGE", syncErrorMessage);
            broadcastBoolean("IS_SYNC_ERROR", hasSyncError);
            broadcastSerializable("SYNC_ERROR_TYPE", syncErrorType);
            broadcastRefresh();
            cancelPending();
        } else {
            allowSync = true;
            broadcastBoolean("ALLOW_SYNC", allowSync);
        }

        Intent i = new Intent(context, ResponseReceiver.class);
        i.setAction("com.teldanex.mysymptoms.intent.action.MESSAGE_PROCESSED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("SERVICE_MESSAGE", serviceMessage);
        i.putExtra("SERVICE_MESSAGE_ID", messageId);

        context.sendBroadcast(i);
    }

    /**
     * Opens a full sync by asking for the service message. beginSync only updates the UI, because
     * handleInput has already claimed isSyncing.
     */
    private void requestServiceMessage() {
        beginSync();

        ApiRequest r = new ApiRequest(RequestType.SERVICE_MESSAGE, syncBaseUrl, "/private/status/servicemessage/", HttpMethod.GET, null, true);
        sendMessage(r, null, null, true);
    }

    public static boolean hasSessionKey() {
        return sessionKey != null;
    }

    /**
     * Ends the sync with an error and posts an error report holding the time, the username and the
     * current syncErrorMessage. The JSON is built by concatenation, so the message is trimmed and
     * each line break is written as the two characters backslash and n.
     */
    private void reportSyncError() {
        isSyncing = false; hasSyncError = true; syncErrorType = null;
        broadcastBoolean("IS_SYNCING",isSyncing);
        broadcastString("SYNC_ERROR_MESSAGE", syncErrorMessage);
        broadcastBoolean("IS_SYNC_ERROR", hasSyncError);
        broadcastSerializable("SYNC_ERROR_TYPE", syncErrorType);
        broadcastRefresh();

        // send error report to cloud
        String error = syncErrorMessage == null ? "Sync exception null!" : syncErrorMessage.trim().replace("\n", "\\n");
        String errorStr = "{\"errorTime\":\"" + new Date().getTime() + "\",\"username\":\"" + currentAccount.username + "\",\"errorReport\":\"" + error + "\"}";
        ApiRequest r = new ApiRequest(RequestType.ERROR_REPORT, syncBaseUrl, "/private/status/errorreport/", HttpMethod.POST, null, true);
        synchronized (SyncCloudWorker.class) {
            // sendMessage only posts while the flag is set, so it is held just for this post
            boolean wasSyncing = isSyncing;
            isSyncing = true;
            sendMessage(r, errorStr, null, true);
            isSyncing = wasSyncing;
        }
    }

    /**
     * Sends the translated diagnostics as a JSON object whose diagnosticReport field is the array
     * itself, after also passing it to the application's reportError. The reply, handled as
     * SYNCCLOUD_DIAGNOSTIC, starts the pull.
     */
    private void sendDiagnosticReport(JSONArray report) {
        Log.i(TAG, "diagnostic report = " + report.toString());
        Log.i(TAG, "url = " + "/private/status/diagnosticreport/");

        String error = "{\"reportTime\":\"" + new Date().getTime() + "\",\"username\":\"" + currentAccount.username + "\",\"diagnosticReport\":" + report.toString() + "}";

        MySymptomsApplication.getInstance().reportError(error);
        ApiRequest r = new ApiRequest(RequestType.SYNCCLOUD_DIAGNOSTIC, syncBaseUrl, "/private/status/diagnosticreport/", HttpMethod.POST, null, true);
        sendMessage(r, error, null, true);
    }

    /**
     * All broadcasts target ResponseReceiver with the MESSAGE_PROCESSED action; this one carries
     * the text of an error shown to the user.
     */
    private void broadcastError(String errorMessage) {
        Intent i = new Intent(context, ResponseReceiver.class);
        i.setAction("com.teldanex.mysymptoms.intent.action.MESSAGE_PROCESSED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("ERROR_MESSAGE", errorMessage);
        context.sendBroadcast(i);
    }

    /**
     * Sends one status value in a Bundle under SYNC_MESSAGE; each typed helper below puts a single
     * key into that bundle.
     */
    private void broadcast(Bundle b) {
        Intent i = new Intent(context, ResponseReceiver.class);
        i.setAction("com.teldanex.mysymptoms.intent.action.MESSAGE_PROCESSED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("SYNC_MESSAGE", b);
        context.sendBroadcast(i);
    }

    /**
     * Tells the UI to reread the sync status; it is sent after each group of status broadcasts.
     */
    private void broadcastRefresh() {
        Intent i = new Intent(context, ResponseReceiver.class);
        i.setAction("com.teldanex.mysymptoms.intent.action.MESSAGE_PROCESSED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("REFRESH_SYNC_STATUS_UI", "update");
        context.sendBroadcast(i);
    }

    private void broadcastString(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        broadcast(b);
    }

    private void broadcastBoolean(String key, boolean value) {
        Bundle b = new Bundle();
        b.putBoolean(key, value);
        broadcast(b);
    }

    private void broadcastSerializable(String key, Serializable value) {
        Bundle b = new Bundle();
        b.putSerializable(key, value);
        broadcast(b);
    }

    /**
     * A null value stays null, and a value such as ab'c becomes ab''c.
     */
    private static String quoteSql(String value) {
        // escape single quotes for use inside an SQL string literal
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Stores a pulled product, replacing the first local row that matches it. The premium
     * subscription is matched by purchase token, and a missing token or the literal text null
     * skips the lookup, so the row is inserted without removing an earlier one. Every other
     * product is matched by its id.
     */
    private void saveProductEntry(ProductDao dao, SyncEntity entity) throws JSONException {
        JSONObject jsonObject = entity.json;
        ArrayList<SyncProduct> products;
        String whereClause = null;
        String token = jsonObject.getString("purchaseToken");
        String productId = jsonObject.getString("productId");

        if (productId != null && productId.equalsIgnoreCase("com.teldanex.mysymptoms.sub.premium")) {
            if (token == null || token.equalsIgnoreCase("null")) {
                // don't run query
            } else {
                whereClause = "purchasetoken = '" + quoteSql(token) + "'";
            }
        } else {
            whereClause = "id = '" + quoteSql(productId) + "'";
        }

        if (whereClause != null) {
            products = dao.findWhere(whereClause);

            if (products.size() > 0) {
                dao.deleteById(products.get(0).id);
            }
        }

        dao.insertJson(entity);
    }

    /**
     * Clears every pending message on the shared sync handler, whichever worker posted it.
     */
    private void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Moves from the message phase to the pull. isSyncing is dropped so that canStartSync can
     * claim it again, which also rechecks allowSync and the item graph. Queued messages are
     * cleared before the status request is posted.
     */
    private void finishPull() {
        isSyncing = false;

        if (!canStartSync()) {
            return;
        }

        cancelPending();

        startPull();
    }

    private void stopSync() {
        stopIfSyncing();
    }

    /**
     * Tries to take the sync for the caller. It fails while sync is disabled, while another sync
     * holds isSyncing, or when the item cross-references contain a cycle. The first two cases
     * leave the flag as it was; the cycle case releases the flag and reports an ITEM_ASSOC error.
     * On success isSyncing stays set and the caller owns it.
     */
    private boolean canStartSync() {
        syncErrorType = null;
        broadcastSerializable("SYNC_ERROR_TYPE", syncErrorType);
        if(!allowSync) {
            return false;
        }

        // The check and the set happen under the class lock, so two callers of this method cannot
        // both find the flag clear.
        synchronized (SyncCloudWorker.class) {
            if (isSyncing)  {
                return false;
            }

            isSyncing = true;
        }
        broadcastBoolean("IS_SYNCING",isSyncing);
        broadcastRefresh();

        // test for cycles in item cross refs
        if(!ingestedItemDao.isAcyclic()) {

            isSyncing = false;
            hasSyncError  =true;
            syncErrorType= ItemMode.ITEM_ASSOC;
            syncErrorMessage = "Problems sync'ing due to item sequencing";
            broadcastBoolean("IS_SYNCING",isSyncing);
            broadcastString("SYNC_ERROR_MESSAGE",syncErrorMessage);
            broadcastBoolean("IS_SYNC_ERROR",hasSyncError);
            broadcastSerializable("SYNC_ERROR_TYPE",syncErrorType);
            broadcastRefresh();
            return false;
        }

        return true;
    }

    /**
     * Handles each pull reply. The status reply builds the per-path last-sync map and starts on
     * the first path; a page reply is applied through applyRecords for its path. A failed apply
     * stops the chain without posting anything more.
     */
    private void handlePullResponse(String url, JSONObject jsonResponse) {

        if(!isSyncing) return;

        if(url.equalsIgnoreCase("/private/status")) {
            loadLastSync(jsonResponse);
            pageOffset = 0;
            currentEntry = null;

            if (timesIterator.hasNext()) {
                currentEntry = (Map.Entry) timesIterator.next();
            }

            continuePull();
        } else {

            // Page URLs from requestPage always carry a query string, so cutting at the question
            // mark leaves the bare path for the comparisons below.
            url = url.substring(0, url.indexOf("?"));
            JSONObject jsonServerResponse = null;

            try {
                jsonServerResponse = jsonResponse.getJSONObject("server_response");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray recordArray = null;

            try {
                if (jsonServerResponse != null) {
                    recordArray = jsonServerResponse.getJSONArray("objects");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If the array is empty then move on to the next endpoint.
            if (recordArray == null || recordArray.length() == 0) {
                pageOffset = 0;
                endpointIndex++;
                currentEntry = null;

                if (timesIterator.hasNext()) {
                    currentEntry = (Map.Entry) timesIterator.next();
                }

                continuePull();
                return;
            }

            boolean isSuccess = false;

            if (url.equalsIgnoreCase("/private/event")) {
                isSuccess = applyRecords("/private/event", ingestedEventDao, jsonServerResponse);
            } else if (url.equalsIgnoreCase("/private/outcome")) {
                isSuccess = applyRecords("/private/outcome", reactionEventDao, jsonServerResponse);
            } else if (url.equalsIgnoreCase("/private/item")) {
                isSuccess = applyRecords("/private/item", ingestedItemDao, jsonServerResponse);
            } else if (url.equalsIgnoreCase("/private/symptom")) {
                isSuccess = applyRecords("/private/symptom", reactionEventTypeDao, jsonServerResponse);
            } else if (url.equalsIgnoreCase("/private/config")) {
                isSuccess = applyRecords("/private/config", userRepository, jsonServerResponse);
            } else if(url.equalsIgnoreCase("/private/analysisconfig")) {
                isSuccess = applyRecords("/private/analysisconfig", analysisConfigRepository, jsonServerResponse);
            } else if(url.equalsIgnoreCase("/private/servingsize")) {
                isSuccess = applyRecords("/private/servingsize", servingSizeDao, jsonServerResponse);
            } else if (url.equalsIgnoreCase("/private/product")) {
                isSuccess = applyRecords("/private/product", productDao, jsonServerResponse);
            }

            if (isSuccess) {
                broadcastRefresh();

                // A short page is the last one: 13 records against a page size of 20 move on to
                // the next path, while 20 records raise pageOffset to 20 and request the same path
                // again.
                if (recordArray.length() < pageSize) {
                    pageOffset = 0;
                    endpointIndex++;
                    currentEntry = null;

                    if (timesIterator.hasNext()) {
                        currentEntry = (Map.Entry) timesIterator.next();
                    }
                } else {
                    pageOffset += pageSize;
                }

                continuePull();
            }
        }
    }

    /**
     * Applies a push reply for the current endpoint and pushes the next page when applyPushResults
     * reports success. A URL that matches no entity path, or a failed apply, leaves the push where
     * it is.
     */
    private void handlePushResponse(String url, JSONObject jsonResponse, boolean isSingleObject) {

        if(!isSyncing) return;

        JSONObject jsonServerResponse = null;

        try {
            jsonServerResponse = jsonResponse.getJSONObject("server_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean isSuccess = false;

        if (url.equalsIgnoreCase("/private/event")) {
            isSuccess = applyPushResults(ingestedEventDao, jsonServerResponse);
        } else if (url.equalsIgnoreCase("/private/outcome")) {
            isSuccess = applyPushResults(reactionEventDao, jsonServerResponse);
        } else if (url.equalsIgnoreCase("/private/item")) {
            isSuccess = applyPushResults(ingestedItemDao, jsonServerResponse);
        } else if (url.equalsIgnoreCase("/private/symptom")) {
            isSuccess = applyPushResults(reactionEventTypeDao, jsonServerResponse);
        } else if (url.equalsIgnoreCase("/private/config")) {
            isSuccess = applyPushResults(userRepository, jsonServerResponse);
        } else if(url.equalsIgnoreCase("/private/analysisconfig")) {
            isSuccess = applyPushResults(analysisConfigRepository, jsonServerResponse);
        } else if(url.equalsIgnoreCase("/private/servingsize")) {
            isSuccess = applyPushResults(servingSizeDao, jsonServerResponse);
        } else if (url.equalsIgnoreCase("/private/product")) {
            isSuccess = applyPushResults(productDao, jsonServerResponse);
        }

        if (isSuccess) {
            pageIndex++;
            pushNextPage(isSingleObject);
        }
    }

    /**
     * Opens a push-only sync by posting START_PUSH, so startSync runs on the sync thread and not
     * inside the worker.
     */
    private void startPush() {
        beginSync();

        ApiRequest r = new ApiRequest(RequestType.SYNCCLOUD_START_PUSH, null, null, null, null, true);
        sendMessage(r, null, null, false);
    }

    /**
     * Starts the pull by asking /private/status for the server's last-sync time per entity;
     * handlePullResponse continues from that reply.
     */
    private void startPull() {
        // Reset the count of failures and successes.
        failureCount = 0;
        successCount = 0;
        isSyncing = true;
        hasSyncError=false;
        syncErrorType = null;
        broadcastBoolean("IS_SYNCING",isSyncing);
        broadcastBoolean("IS_SYNC_ERROR",hasSyncError);
        broadcastSerializable("SYNC_ERROR_TYPE",syncErrorType);
        broadcastRefresh();

        pageOffset = 0;
        endpointIndex = 0;

        // start by getting last sync times
        ApiRequest r = new ApiRequest(RequestType.SYNCCLOUD_PULL, syncBaseUrl, "/private/status", HttpMethod.GET, null, true);
        sendMessage(r, null, null, false);
    }

    /**
     * Requests the first page of records changed since the newest local modification, or skips the
     * path when the server's time is not later. For example, a server time of 5000 ms with a local
     * time of 3000 ms sends a request with ifModifiedSince set to the local time, while a local
     * time of 5000 ms or more takes the next path.
     */
    private void requestPage(String endpoint, Date lastRetrieved) {
        MySymptomsApplication.syncPullInProgress=true;
        if(endpoint == null || lastRetrieved == null) return;

        Date lastModifiedDate = lastModifiedFor(endpoint);

        if(lastModifiedDate == null || !lastRetrieved.after(lastModifiedDate)) {
            currentEntry = null;

            if (timesIterator.hasNext()) {
                currentEntry = (Map.Entry) timesIterator.next();

            }
            continuePull();

        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            TimeZone tz = TimeZone.getTimeZone("GMT");
            simpleDateFormat.setTimeZone(tz);
            String strDate = simpleDateFormat.format(lastModifiedDate);

            // %2B is the URL encoding of a plus sign, so the server receives the formatted GMT
            // time with a +0000 offset.
            String ifModifiedSince = "&ifModifiedSince=" + strDate + "%2B0000";
            String url = endpoint+"?offset=0&maxResults="+pageSize+ifModifiedSince;

            ApiRequest r = new ApiRequest(RequestType.SYNCCLOUD_PULL, syncBaseUrl, url, HttpMethod.GET, null, true);
            sendMessage(r, null, null, false);
        }
    }

    /**
     * Requests the current path, or ends the pull when no path remains: isSyncing is released and
     * startSync begins the push, so a full sync pulls before it pushes.
     */
    private void continuePull() {
        if (currentEntry != null) {
            Date lastRetrieved = (Date) currentEntry.getValue();
            requestPage(currentEntry.getKey().toString(), lastRetrieved);
        } else {
            isSyncing = false;
            broadcastBoolean("IS_SYNCING",isSyncing);
            MySymptomsApplication.syncPullInProgress=false;
            startSync();
        }
    }

    /**
     * Returns the newest local modification time for endpoint, or the epoch when the account has
     * no uuid yet or the table has none. An epoch time means any later server time triggers a
     * request.
     */
    private Date lastModifiedFor(String endpoint) {
        if(currentAccount.uuid == null) {
            return new Date(0);
        }

        // find last local modified for this entity so we can ask for modified since
        ServingSizeStore dao = daoFor(endpoint);
        Date lastFound = dao.getLastModified();

        if(lastFound == null) {
            lastFound = new Date(0);
        }

        return lastFound;
    }

    /**
     * Paths and payloads are matched by index, so both lists must keep the same order and length.
     * pushNextPage's end check depends on the list length.
     */
    private void buildEndpoints() {
        endpointPaths = new ArrayList<String>();

        endpointPaths.add("/private/config");
        endpointPaths.add("/private/product");
        endpointPaths.add("/private/symptom");
        endpointPaths.add("/private/item");
        endpointPaths.add("/private/servingsize");
        endpointPaths.add("/private/event");
        endpointPaths.add("/private/outcome");
        endpointPaths.add("/private/analysisconfig");

        pendingPayloads = new ArrayList<JSONArray>();

        // remember, they must be in same order as endpoint paths
        pendingPayloads.add(userRepository.getPendingUploads());
        pendingPayloads.add(productDao.getUnsyncedJson());
        pendingPayloads.add(reactionEventTypeDao.getUnsyncedJson());
        pendingPayloads.add(ingestedItemDao.toJsonArray());
        pendingPayloads.add(servingSizeDao.toUnsyncedJson());
        pendingPayloads.add(ingestedEventDao.toUnsyncedJson());
        pendingPayloads.add(reactionEventDao.pendingAsJson());
        pendingPayloads.add(analysisConfigRepository.getUnsyncedJson());
    }

    /**
     * Maps each of the eight entity paths that pathFor can produce to its DAO; any other path
     * gives null.
     */
    private ServingSizeStore daoFor(String endpoint) {

        return  endpoint.equalsIgnoreCase("/private/event") ? ingestedEventDao :
                endpoint.equalsIgnoreCase("/private/outcome") ? reactionEventDao :
                endpoint.equalsIgnoreCase("/private/item") ? ingestedItemDao :
                endpoint.equalsIgnoreCase("/private/symptom") ? reactionEventTypeDao :
                endpoint.equalsIgnoreCase("/private/config") ? userRepository :
                endpoint.equalsIgnoreCase("/private/analysisconfig") ? analysisConfigRepository :
                endpoint.equalsIgnoreCase("/private/servingsize") ? servingSizeDao :
                endpoint.equalsIgnoreCase("/private/product") ? productDao :
                null;
    }

    /**
     * Turns a server entity key such as Event into its local path /private/event, ignoring case;
     * unknown keys give null.
     */
    private String pathFor(String endpoint) {
        String path =
                (endpoint.equalsIgnoreCase("Event")) ? "/private/event" :
                        endpoint.equalsIgnoreCase("Outcome") ? "/private/outcome" :
                                endpoint.equalsIgnoreCase("Item") ? "/private/item" :
                                        endpoint.equalsIgnoreCase("Symptom") ? "/private/symptom" :
                                                endpoint.equalsIgnoreCase("UserConfig") ? "/private/config" :
                                                        endpoint.equalsIgnoreCase("AnalysisConfig") ? "/private/analysisconfig" :
                                                                endpoint.equalsIgnoreCase("ServingSize") ? "/private/servingsize" :
                                                                        endpoint.equalsIgnoreCase("Product") ? "/private/product" :
                                                                                null;

        return path;
    }

    /**
     * Builds lastSyncTimes from the status reply, mapping each known key to its path and a null
     * value to the epoch, then sets timesIterator over the map. On a parse error the sync ends
     * with code 113, and the iterator covers only the entries read so far. Nothing happens when no
     * sync is running.
     */
    public boolean loadLastSync(JSONObject jsonResponse) {

        if(!isSyncing) return false;

        lastSyncTimes = new LinkedHashMap();

        try {
            JSONObject jsonServerResponse = jsonResponse.getJSONObject("server_response");
            JSONArray syncRefJson = jsonServerResponse.getJSONArray("objects");

            for (int i = 0; i < syncRefJson.length(); i++) {
                JSONObject syncJson = (JSONObject) syncRefJson.get(i);

                String key = syncJson.getString("key");
                Date date;

                if (syncJson.isNull("value")) {
                    date = new Date(0);
                } else {
                    long syncValue = syncJson.getLong("value");
                    date = new Date(syncValue);
                }

                String path = pathFor(key);

                if(path == null) {
                    // skip keys that have no known endpoint
                } else {
                    lastSyncTimes.put(path, date);
                }
            }
        } catch (JSONException e) {
            syncErrorMessage = "Error sync'ing. Code: 113";
            reportSyncError();
            e.printStackTrace();
        }

        timesIterator = lastSyncTimes.entrySet().iterator();
        return false;
    }

    /**
     * Applies one pulled page in a single database transaction. Entries without a uuid are
     * skipped. A local copy is replaced only when the server's lastModified is strictly later, so
     * equal times keep the local row. Deleted entries with no local copy are not inserted; other
     * new entries are inserted, with special handling for the user record, analysis filters and
     * products. Any exception ends the sync with code 114 and returns false.
     */
    public boolean applyRecords(String endpoint, ServingSizeStore dao, JSONObject jsonServerResponse) {

        if (!isSyncing) return false;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        TimeZone tz = TimeZone.getTimeZone("GMT");
        simpleDateFormat.setTimeZone(tz);

        // An empty page counts as success, so the caller moves on.
        ArrayList<SyncEntity> objects = dao.parseObjects(jsonServerResponse);

        if(objects.size() == 0) {
            // success, but no data to apply
            return true;
        }

        try {
            EncryptedDbAdapter.beginTx(EncryptedDbAdapter.getInstance().getDatabase());

            // apply server entities unless the local copy is newer
            for (SyncEntity entity : objects) {

                if (entity == null || entity.uuid == null) {
                    continue;
                }

                SyncEntity localEntity = dao.findByUuid(entity.uuid);

                if (localEntity != null) {
                    // only replace the local copy if the server's version is newer
                    if (entity.lastModified.getTime() > localEntity.lastModified.getTime()) {
                        dao.replace(localEntity, entity);
                    }

                    continue;
                }

                if (entity.deleted) {
                    // don't insert if deleted
                    continue;
                }

                // A new user record from the server replaces the local settings and its stored
                // uuid goes into currentAccount. The DAOs are then rebuilt for a new Account made
                // from it, and the factory items are copied to that user.
                if (dao instanceof UserRepository) {
                    UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), currentAccount);
                    userRepo.updateFromJson(entity);
                    UserSettings localUser = userRepo.findById(currentAccount.id);

                    currentAccount.uuid = localUser.uuid;

                    this.broadcastString("REFRESH_USERSESSION", "");
                    Account account = new Account(localUser);
                    // refreshDaos compares accounts by reference, so this new Account object makes
                    // it rebuild every DAO.
                    refreshDaos(account);

                    // copy factory items to the user
                    IngestedItemSaver userManager = new IngestedItemSaver(EncryptedDbAdapter.getInstance().getDatabase(), new Account(localUser));
                    userManager.copyFactoryItemsToUser();


                } else if (dao instanceof AnalysisConfigRepository) {
                    AnalysisFilter af = (AnalysisFilter) entity;
                    AnalysisConfigRepository analysisConfigRepository = new AnalysisConfigRepository(EncryptedDbAdapter.getInstance().getDatabase(), currentAccount);
                    // Only one filter per symptom and user is kept: an existing one is deleted
                    // before the pulled filter is inserted.
                    ArrayList list = analysisConfigRepository.queryList("reactioneventtype_id=" + af.symptomId + " AND user_id=" + currentAccount.id);
                    AnalysisFilter existingFilter = list.size() > 0 ? (AnalysisFilter)list.get(0) : null;

                    if(existingFilter != null) {
                        analysisConfigRepository.deleteById(existingFilter.id);
                    }
                    analysisConfigRepository.insertJson(af);
                }else if (dao instanceof ProductDao) {
                    saveProductEntry((ProductDao)dao, entity);
                } else {
                    dao.insertJson(entity);
                }
            }

            // Marking the transaction successful before the finally block ends it is what commits
            // the page; an exception skips the mark.
            EncryptedDbAdapter.getInstance().getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            syncErrorMessage = "Error sync'ing. Code: 114";
            reportSyncError();
            e.printStackTrace();
            return false;
        } finally {
            EncryptedDbAdapter.getInstance().getDatabase().endTransaction();
        }

        return true;
    }

    /**
     * Records the server's answer to a pushed page. Each accepted entity gets the server's
     * lastModified and syncStatus 1 in its own transaction, and the method returns true if at
     * least one of those transactions finished without an exception. When nothing was accepted,
     * entities rejected because the server holds a newer version also get syncStatus 1, and true
     * is returned so that the push moves on.
     */
    public boolean applyPushResults(ServingSizeStore dao, JSONObject jsonServerResponse) {

        if (!isSyncing) return false;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        TimeZone tz = TimeZone.getTimeZone("GMT");
        simpleDateFormat.setTimeZone(tz);

        ArrayList<SyncEntity> objects = dao.parseSuccess(jsonServerResponse);

        if(objects.size() == 0) {
            // One transaction covers all rejected entries; a JSON error here reports code 111 but
            // the method still returns true.
            EncryptedDbAdapter.beginTx(EncryptedDbAdapter.getInstance().getDatabase());
            try {
                // use error array
                JSONArray errorResponseArray = jsonServerResponse.getJSONArray("error");

                for (int i = 0; i < errorResponseArray.length(); i++) {
                    JSONObject resp = (JSONObject) errorResponseArray.get(i);
                    String errorMessage = resp.getString("message");


                    if (errorMessage != null && errorMessage.equalsIgnoreCase("A newer version exists on the server")) {
                            String uuid = resp.getString("id");

                            if (uuid != null) {
                                SyncEntity local = dao.findByUuid(uuid);

                                if (local != null) {
                                    local.syncStatus = 1;
                                    dao.update(local);
                                }
                            }
                        }
                    }

                    EncryptedDbAdapter.getInstance().getDatabase().setTransactionSuccessful();
            } catch (JSONException e) {
                syncErrorMessage = "Error sync'ing. Code: 111";
                reportSyncError();
                e.printStackTrace();
            } finally {
                EncryptedDbAdapter.getInstance().getDatabase().endTransaction();
            }

            // nothing to update
            return true;
        }

        boolean result = false;

        for (SyncEntity entity : objects) {
            EncryptedDbAdapter.beginTx(EncryptedDbAdapter.getInstance().getDatabase());
            try {
                SyncEntity local = dao.findByUuid(entity.uuid);

                if (local != null) {
                    // copy lastModified to local and set sync status
                    local.lastModified = entity.lastModified;
                    local.syncStatus = 1;
                    dao.update(local);
                }

                EncryptedDbAdapter.getInstance().getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                syncErrorMessage = "Error sync'ing. Code: 112";
                reportSyncError();
                e.printStackTrace();
                // The finally block still ends the transaction when continue leaves the try.
                // Skipping result means a page on which every entity fails returns false and stops
                // the push.
                continue;
            }finally {
                EncryptedDbAdapter.getInstance().getDatabase().endTransaction();
            }

            result = true;
        }

        return result;
    }

    /**
     * Posts a request to the sync thread as a Message whose bundle carries the URL, the request
     * type ordinal, the body and the flags for processMessage. Nothing is posted unless isSyncing
     * is set, and that is how clearing the flag stops a chain.
     */
    public void sendMessage(ApiRequest request, String json, String uuid, boolean isSingleObject) {

        if(!isSyncing) return;

        String url = request.url;
        int messageType = request.requestType.ordinal();
        boolean isSilent = request.silent;

        Bundle messageData = new Bundle();
        messageData.putString("uuid", uuid);
        messageData.putBoolean("isSilent", isSilent);
        messageData.putString("url", url);
        messageData.putInt("messageType", messageType);
        messageData.putString("json",json);
        messageData.putBoolean("isSingleObject",isSingleObject);

        Message m = new Message();
        m.setData(messageData);

        // Communicate with background thread
        handler.sendMessage(m);
    }

    /**
     * Queues a single request for a worker to send, copying the request's fields and the current
     * account into the work input for handleServerMessage.
     */
    public static void sendServerMessage(Context context,ApiRequest request,String json) {
        Gson gson = new Gson();
        String sUser = gson.toJson(currentAccount);

        Data inputData = new Data.Builder()
                .putInt("ACTION", SyncAction.ACTION_SERVER_MESSAGE.ordinal())
                .putString("json", json)
                .putString("SER_USERCREDS", sUser)
                .putInt("messageType", request.requestType.ordinal())
                .putInt("method", request.method.ordinal())
                .putString("serverAddress",request.serverAddress)
                .putString("url",request.url)
                .putString("message",request.body)
                .putBoolean("isSilent",request.silent)
                .build();
        enqueueWork(context, inputData);
    }

    /**
     * Posts the request described by the work input as a single-object message; only its URL,
     * request type and silent flag are passed on.
     */
    private void handleServerMessage(Data inputData) {
        boolean isSilent = inputData.getBoolean("isSilent",false);

        String url = inputData.getString("url");
        int messageType = inputData.getInt("messageType", 0);
        boolean isSingleObject = true;

        RequestType messageType2 = RequestType.values()[messageType];

        ApiRequest request = new ApiRequest(messageType2,null,url,null,null,isSilent);
        sendMessage(request, null, null, isSingleObject);

        // These requests start no chain that would later clear the flag, so release it here.
        if (messageType2 == RequestType.ERROR_REPORT || messageType2 == RequestType.SYNCCLOUD_GET) {
            isSyncing = false;
            broadcastBoolean("IS_SYNCING", isSyncing);
            broadcastRefresh();
        }
    }

    public static void enqueueStop(Context context) {
        Gson gson = new Gson();
        String sUser = gson.toJson(currentAccount);

        Data inputData = new Data.Builder()
                .putInt("ACTION", SyncAction.ACTION_STOP_SYNC.ordinal())
                .putString("SER_USERCREDS", sUser)
                .build();

        enqueueWork(context, inputData);
    }

    /**
     * Returns success once the input has been handled, which usually means only that requests were
     * posted. The HTTP exchanges then run on the sync thread after the worker has finished, so
     * WorkManager's ordering does not cover them; isSyncing and hasPendingStart do.
     */
    @Override
    public Result doWork() {
        Data inputData = getInputData();

        handleInput(inputData);

        return Result.success();
    }

    /**
     * Dispatches one work input. An out-of-range action or a stop request ends any running sync at
     * once. Otherwise the DAOs are refreshed for the account, the sync is claimed through
     * canStartSync, or the input is kept for later when it cannot be claimed, and the action is
     * started.
     */
    protected void handleInput(Data inputData) {
        if(inputData != null && inputData.hasKeyWithValueOfType("ACTION", Integer.class)) {
            int actionInt = inputData.getInt("ACTION", -1);

            // An ordinal outside 0 to values().length-1 is rejected here, before it is used as an
            // index.
            if(actionInt < 0 || actionInt >= SyncAction.values().length) {
                broadcastString("SYNC_ERROR_MESSAGE", "Sync action out of range (" + actionInt + ")");
                stopSync();
                return;
            }

            SyncAction action = SyncAction.values()[actionInt];
            broadcastString("SYNC_ERROR_MESSAGE",null);

            if(action == SyncAction.ACTION_STOP_SYNC) {
                stopSync();
                return;
            }
        }

        refreshDaos(currentAccount);

        // keep the input to run once the current sync has finished
        if (currentAccount != null && !canStartSync()) {
            hasPendingStart = true;
            pendingInput = inputData;
            return;
        }

        if(inputData != null && inputData.hasKeyWithValueOfType("ACTION", Integer.class)) {
            int actionInt = inputData.getInt("ACTION", 0);
            SyncAction action = SyncAction.values()[actionInt];
            broadcastString("SYNC_ERROR_MESSAGE", null);

            if(inputData.hasKeyWithValueOfType("SER_USERCREDS", String.class)) {
                String serUserCreds = inputData.getString("SER_USERCREDS");

                Gson gson = new Gson();
                currentAccount = gson.fromJson(serUserCreds, Account.class);
            }

            if(action == SyncAction.ACTION_START_SYNC) {
                requestServiceMessage();
            } else if(action == SyncAction.ACTION_START_PUSH) {
                startPush();
            } else if(action == SyncAction.ACTION_DEBUG_MESSAGE) {
                handleDebugMessage(inputData);
            } else if(action == SyncAction.ACTION_SERVER_MESSAGE) {
                handleServerMessage(inputData);
            }
        }
    }

    private static final String TAG = "SyncCloudWorker";

    /**
     * The handler, looper and thread are created once, by the first worker constructed, and all
     * later workers share them. Every request of every sync runs on this one thread, in the order
     * it was posted.
     */
    private static SyncHandler handler;
    private static Looper looper;
    private static HandlerThread syncThread;

    /**
     * The first construction starts SyncThread at background priority and binds the handler to
     * that instance; later instances find syncThread set and reuse it. The null check is repeated
     * inside the lock so that two workers constructed together start only one thread.
     */
    public SyncCloudWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;

        if (syncThread == null) {
            synchronized (SyncCloudWorker.class) {
                if (syncThread == null) {
                    syncThread = new HandlerThread("SyncThread", Process.THREAD_PRIORITY_BACKGROUND);
                    syncThread.start();
                    looper = syncThread.getLooper();
                    handler = new SyncHandler(this, looper);
                }
            }
        }
    }

    /**
     * Rebuilds each DAO only when it is missing or bound to a different account object. The
     * comparison is by reference, so an equal but separate Account still causes a rebuild.
     */
    private void refreshDaos(Account account) {
        if (ingestedEventDao == null || ingestedEventDao.getUser() != account) {
            ingestedEventDao = new IngestedEventDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
        }

        if(reactionEventDao == null || reactionEventDao.getUser() != account) reactionEventDao = new ReactionEventDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
        if(reactionEventTypeDao ==null || reactionEventTypeDao.getSession() != account) reactionEventTypeDao = new ReactionEventTypeDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
        if(productDao ==null || productDao.getSession() != account) productDao = new ProductDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
        if(ingestedItemDao ==null || ingestedItemDao.getSession() != account) ingestedItemDao = new IngestedItemDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
        if(userRepository ==null || userRepository.getSession() != account) userRepository = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), account);
        if (analysisConfigRepository ==null || analysisConfigRepository.getUserProvider() != account) analysisConfigRepository = new AnalysisConfigRepository(EncryptedDbAdapter.getInstance().getDatabase(), account);
        if (servingSizeDao ==null || servingSizeDao.getSession() != account) servingSizeDao = new ServingSizeDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
    }

    /**
     * All sync work shares the unique name sync_work with APPEND, so WorkManager runs the workers
     * one after another in the order they were enqueued.
     */
    public static void enqueueWork(Context context, Data inputData) {
        // immediate background worker
        OneTimeWorkRequest immediateWork = new OneTimeWorkRequest.Builder(SyncCloudWorker.class)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("sync_work", ExistingWorkPolicy.APPEND, immediateWork);
    }

    /**
     * Pushes the JSON from the input to the path for the model named in itemName, as a
     * single-object push outside the normal page sequence.
     */
    private void handleDebugMessage(Data inputData) {
        String json = inputData.getString("json");
        String modelName = inputData.getString("itemName");
        Log.i("SyncCloudWorker", "json = " + json);
        Log.i("SyncCloudWorker", "itemName = " + modelName);

        String url = pathFor(modelName);
        Log.i("SyncCloudWorker", "url = " + url);
        ApiRequest request = new ApiRequest(RequestType.SYNCCLOUD_PUSH, syncBaseUrl, url, HttpMethod.POST, null, true);
        sendMessage(request, json, null, true);
    }

    /**
     * Ends a running sync without marking it as an error, although the Stopped message is still
     * broadcast as the error text. Nothing happens when no sync is running, and after it
     * sendMessage posts nothing until a new sync claims the flag.
     */
    private void stopIfSyncing() {
        if(isSyncing) {
            isSyncing = false;
            hasSyncError = false;
            syncErrorType = null;
            syncErrorMessage = "Stopped sync'ing";
            broadcastBoolean("IS_SYNCING", isSyncing);
            broadcastString("SYNC_ERROR_MESSAGE", syncErrorMessage);
            broadcastBoolean("IS_SYNC_ERROR", hasSyncError);
            broadcastSerializable("SYNC_ERROR_TYPE", syncErrorType);
            broadcastRefresh();
        }
    }

    /** The app's version and this installation's id, sent with every cloud request. */
    public static String appVersion;
    public static String appInstanceId;

    /**
     * Whether sync may run: a service message with a NOSYNC instruction turns it off until a later
     * one without it.
     */
    public static boolean isSyncEnabled() {
        return allowSync;
    }
}
