/*
 * Runs one cloud API request on a background thread and hands the JSON outcome to a listener on
 * the main thread. doInBackground takes the first ApiRequest, maps its request type to a
 * CloudHttpClient call with the right verb and a user or client token, and stores the response in
 * the result field. parseResponse turns such a JSON object into an ApiResult, using
 * http_statusCode, server_response and message.
 */
package app.cloud.client;

import android.content.Context;
import android.os.AsyncTask;

import app.model.Account;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.SessionManager;

import app.startup.TermsException;

import api.ApiResult;

public class CloudRequestTask extends AsyncTask<ApiRequest, Integer, JSONObject> {


    private ApiResponseListener listener;
    private Context context;
    private JSONObject result = null;
    private CloudHttpClient nhr;

    /**
     * Builds the HTTP client from the session's user repository; the other constructor uses the
     * given account instead.
     */
    public CloudRequestTask(Context context, ApiResponseListener listener) {
        this.listener = listener;
        this.context = context;
        this.nhr = new CloudHttpClient(SessionManager.createUserRepository());
    }
    public CloudRequestTask(Context context, ApiResponseListener listener, Account account) {
        this.listener = listener;
        this.context = context;
        this.nhr = new CloudHttpClient(account);
    }

    @Override
    protected JSONObject doInBackground(ApiRequest... requests) {

        // Only requests[0] is used; any further requests passed to execute are ignored.
        result = null;
        ApiRequest aReq = requests[0];

        String urlSuffix = aReq.url;
        RequestType requestType = aReq.requestType;
        String url = aReq.serverAddress;

        try {
            if (requestType == RequestType.SYNCCLOUD_REGISTER) {
                result = nhr.postWithRetry(url, urlSuffix, aReq.body, false);
            } else if (requestType == RequestType.SYNCCLOUD_RESETPASSWORD) {
                result = nhr.postWithRetry(url, urlSuffix, aReq.body,true);
                // The session is cleared after the post whatever status came back.
                SessionManager.getInstance().clearSession();
            } else if (requestType == RequestType.SYNCCLOUD_RESETPASSWORD_REMAINLOGGEDIN) {
                result = nhr.postWithRetry(url, urlSuffix, aReq.body,true);
            } else if (requestType == RequestType.SYNCCLOUD_PUBLIC_RESETPASSWORD) {
                result = nhr.postWithRetry(url, urlSuffix, aReq.body,false);
            } else if (requestType == RequestType.SYNCCLOUD_CHANGEPASSWORD) {
                result = nhr.putWithRetry(url,urlSuffix, aReq.body,true);

            } else if (requestType == RequestType.SYNCCLOUD_DELETE_ACCOUNT) {
                // Delete-account and file upload ignore aReq.serverAddress and always target
                // MySymptomsApplication.syncUrl.
                result = nhr.deleteResource(MySymptomsApplication.syncUrl, urlSuffix);

            } else if (requestType == RequestType.SYNCCLOUD_SEND_FILE) {
                result = nhr.uploadFile(MySymptomsApplication.syncUrl, urlSuffix);

            } else if (requestType == RequestType.SYNCCLOUD_POST) {
                result = nhr.postWithRetry(url,urlSuffix, aReq.body,true);

            } else if (requestType == RequestType.SYNCCLOUD_PUT) {
                result = nhr.putWithRetry(url,urlSuffix, aReq.body,true);

            } else if (requestType == RequestType.SYNCCLOUD_GET) {
                result = nhr.getWithRetry(url,urlSuffix, true,null);

            } else if (requestType == RequestType.SYNCCLOUD_PUBLIC_GET) {
                result = nhr.getWithRetry(url,urlSuffix, false,null);

            } else if (requestType == RequestType.SYNCCLOUD_DELETE) {
                result = nhr.deleteResource(url,urlSuffix);

            } else if (requestType == RequestType.SYNCCLOUD_CHECK_USERNAME) {
                result = nhr.postWithRetry(url, urlSuffix, aReq.body,false);

            } else {
                // Any request type not matched above becomes a GET using the client-credentials
                // token, via getPublic.
                result = getPublic(url,urlSuffix);
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            JSONObject json = new JSONObject();
            try {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                json.accumulate("message",msg);
                json.accumulate("stack_trace",errors.toString());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            result = json;
            e.printStackTrace();
        }

        // The outcome travels through the result field: deliverResult passes that field, not this
        // return value, to the listener.
        return null;
    }

    public JSONObject getPublic(String urlRoot, String urlSuffix) throws IOException,JSONException, TermsException, CloudApiException {

        return nhr.getWithRetry(urlRoot,urlSuffix, false,null);
    }




    /**
     * Runs on the main thread via onPostExecute; with a null listener the result is simply
     * dropped.
     */
    protected void deliverResult(JSONObject json) {
        super.onPostExecute(json);
        if(listener != null) {
            listener.onResponse(result);
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        deliverResult(json);
    }


    /**
     * Example: status 404 with server_response {message:'Not found'} gives 'Server Response: Not
     * found' then a newline and 'Status code: 404'; with no message it is just 'Status code: 404'.
     * A 200 whose server_response is an array or missing, or a null response, lands in the catch.
     */
    public static ApiResult parseResponse(JSONObject response) {
        try {
            int status = response.optInt("http_statusCode");

            if (status == 200) {
                JSONObject server_response = (JSONObject) response.get("server_response");
                return ApiResult.success(server_response);
            } else {
                String message = "";
                if (status == 0) {
                    // Status 0 is the exception shape built by doInBackground, or any object
                    // lacking http_statusCode.
                    message = response.optString("message");
                    if (message.equals("")) {
                        message = "Unknown error: no 'message' field found.";
                    }
                } else {
                    JSONObject server_response = (JSONObject) response.opt("server_response");
                    if (server_response != null) {
                        message = server_response.optString("message");
                    }
                    if (!message.equals("")) {
                        message = "Server Response: " + message + "\n";
                    }

                    message += "Status code: " + status;

                }
                return ApiResult.failure(message);
            }

        } catch (Exception e) {
            return ApiResult.failure("Error processing server response: " + e.getMessage());
        }
    }

}
