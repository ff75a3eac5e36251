/*
 * Performs the app's HTTP calls to the cloud API and turns each response into a JSONObject. Token
 * endpoints are called with HTTP Basic client credentials, either as a client-credentials grant or
 * as a password grant carrying the SHA-256 hex of the account's access token; the token caches
 * call these. Resource calls (GET, POST, PUT, DELETE, multipart upload) take a bearer token from
 * the user or client cache via getAccessToken, send a device-describing User-Agent, and pass the
 * connection to readResponse. The WithRetry wrappers repeat a call at most once, depending on the
 * status code.
 */
package app.cloud.client;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import app.model.Account;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptomsbase.synccloud.SyncCloudWorker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.TimeZone;

import app.screens.DatabaseFiles;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.account.SessionManager;

import app.startup.TermsException;

import report.MultipartUpload;

public class CloudHttpClient {

   /**
    * Account whose username and access token feed the password grant and the token caches.
    */
   private Account credentials;
   private static String logTag = "NewHttpRequest";


    public CloudHttpClient(Account creds) {
        this.credentials = creds;
    }

    private String secretFirstPart() {
        return "CLIENT_SECRET_PART1";
    }

    /**
     * forUser chooses the password-grant cache (UserTokenCache, a subclass) or the
     * client-credentials cache. Both return the cache object whose token field callers read.
     */
    private ClientTokenCache getAccessToken(boolean forUser,String urlRoot,Account creds) throws IOException,JSONException,
            TermsException, CloudApiException {
        if (forUser) {
            return UserTokenCache.getUserToken(urlRoot,creds);
        } else {
            return ClientTokenCache.getCachedToken(urlRoot,creds);
        }
    }

    private String secretMiddlePart() {
        return "CLIENT_SECRET_PART2";
    }

    /**
     * Builds the Basic auth secret by joining three parts, with every 'w' in the middle part
     * replaced by 'S'.
     */
    private String basicAuthSecret() {
        StringBuilder result = new StringBuilder();
        result.append(secretFirstPart()).append(secretMiddlePart().replace("w","S")).append(secretLastPart());
        return result.toString();
    }

    /**
     * Unauthenticated GET that returns the body with its line breaks removed, because readLine
     * strips terminators and the lines are joined directly. A non-2xx status makes getInputStream
     * throw IOException. The stream and the connection are closed in finally blocks.
     */
    public static String readUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(30000);   //30 seconds
        urlConnection.setReadTimeout(30000);      //30 seconds
        try {
            urlConnection.connect();
            InputStream is = urlConnection.getInputStream();
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                is.close();
            }
            return sb.toString();
        } finally {
            urlConnection.disconnect();
        }
    }

    private String secretLastPart() {
        return "CLIENT_SECRET_PART3";
    }

    /**
     * Builds a space-separated list of key:value pairs: install id, OS release and build, SDK
     * level, device, model, app version and the short non-DST timezone name. Only the timezone is
     * URL-encoded, so GMT+01:00 becomes GMT%2B01%3A00.
     */
    private String userAgent() throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        result.append("appInstanceId:").append(SyncCloudWorker.appInstanceId).append("  ")
                .append("mySymptoms:android").append("  ").append("OS:").append(Build.VERSION.RELEASE).append(Build.VERSION.INCREMENTAL)
                .append("  ").append("OSLevel:").append(Build.VERSION.SDK_INT).append("  ").append("Device:").append(Build.DEVICE)
                .append("  ").append("Model:").append(Build.MODEL).append("  ").append("App:v").append(SyncCloudWorker.appVersion)
                .append("  ").append("Timezone:");
        TimeZone tz = TimeZone.getDefault();
        result.append(URLEncoder.encode(tz.getDisplayName(false,TimeZone.SHORT),"UTF-8"));
        return result.toString();
    }

    /**
     * Returns {http_statusCode, url, server_response?}. The body is read from the input stream for
     * 2xx and from the error stream for 4xx and 5xx. 1xx and 3xx responses, and error statuses
     * with no error stream, get no server_response. Any failure becomes a CloudApiException, and
     * the connection is always disconnected.
     */
    private JSONObject readResponse(HttpURLConnection conn) throws CloudApiException {
        JSONObject response = null;

        BufferedReader reader= null;
        StringBuffer response_buffer = null;
        String json_string = null;
        int responseCode;
        try {
            responseCode = conn.getResponseCode();
            response = new JSONObject();
            response.accumulate("http_statusCode", responseCode);
            response.accumulate("url", conn.getURL());
            if (responseCode >= 200 && responseCode <= 299) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            } else  if (responseCode >= 400 && responseCode <= 599){
                InputStream errorStream = conn.getErrorStream();
                if (errorStream != null) {
                    reader = new BufferedReader(new InputStreamReader(errorStream,"UTF-8"));
                }
            }
            if (reader != null){
                response_buffer = new StringBuffer();
                String cl;
                while ((cl = reader.readLine()) != null) {
                    response_buffer.append(cl + "\n");
                }
                reader.close();
                json_string = response_buffer.toString();

                if (json_string != null && json_string.length() > 0){
                    // nextValue looks only at the first value to choose object or array, then the
                    // whole string is parsed again. A body that is neither an object nor an array
                    // fails there and ends up in the CloudApiException.
                    Object json = new JSONTokener(json_string).nextValue();
                    if (json instanceof JSONObject) {
                        response.accumulate("server_response", new JSONObject(json_string));
                    } else {
                        response.accumulate("server_response", new JSONArray(json_string));
                    }
                }
            }
            return response;
        } catch(Exception ex){
            throw new CloudApiException("Sorry - cannot connect to cloud",ex);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Used by getWithRetry after a 401 so that the second attempt obtains a new token.
     */
    private void clearCachedToken(boolean forUser) {
        if(forUser) {
            UserTokenCache.getUserInstance().clearToken();
        } else {
            ClientTokenCache.getInstance().clearToken();
        }
    }


    /**
     * Returns the lowercase hex SHA-256 of the UTF-8 bytes, which is 64 characters, or null if the
     * encoding or the algorithm is unavailable.
     */
    public String hashSha256(String toHash) {
        try {
            String algorithm = "SHA-256";
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(toHash.getBytes("UTF-8"));
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0;i < digest.length;i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to
                // keep a zero pad. Byte 0x0a gives 266, '10a', then '0a'; byte -1 masks to 255,
                // giving '1ff', then 'ff'.
                sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch(UnsupportedEncodingException ex){
            ex.printStackTrace();
        } catch(NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }
        return null;
    }

    /**
     * Makes at most two GETs. 200, 400 and any 5xx return at once. 401 clears the chosen token
     * cache so the second attempt uses a new token, and any other status, such as 404, is simply
     * repeated. The last response is returned whatever its status, so callers must check
     * http_statusCode.
     */
    public JSONObject getWithRetry(String url,String urlSuffix,boolean forUser,JSONObject headers) throws IOException, JSONException, TermsException, CloudApiException {

        int tries = 2;
        JSONObject result = null;
        for(int i = 0; i < tries;i++){
            result = getJson(url,urlSuffix,forUser,headers);
            int responseCode = result.getInt("http_statusCode");
            if (responseCode == 200) {
                break;
            }
            else if(responseCode == 401){
                clearCachedToken(forUser);
            }
            else if(responseCode ==  400){
                break;
            }
            else if(responseCode >= 500 && responseCode < 600){
                break;
            }
        }
        return  result;
    }


    /**
     * Password grant: Basic client auth plus the username and the hashed access token as form
     * fields. The hash is hex and needs no URL encoding, while the username is encoded;
     * String.valueOf turns a null username into the text 'null'.
     */
    public JSONObject requestPasswordToken(String urlRoot) throws IOException,CloudApiException {

        String urlSuffix = "/oauth/token";
        String targetUri = urlRoot+urlSuffix;
        HttpURLConnection urlReq =null;
        JSONObject json = null;
        BufferedWriter writer = null;
        try {
            String basicToken = Base64.encodeToString(("YOUR_CLIENT_ID:" + basicAuthSecret()).getBytes("UTF-8"),Base64.NO_WRAP);
            String hashedPassword = hashSha256(credentials.accessToken);
            URL url = new URL(targetUri);
            urlReq = (HttpURLConnection) url.openConnection();
            urlReq.setConnectTimeout(30000);   //30 seconds
            urlReq.setReadTimeout(30000);      //30 seconds
            urlReq.setRequestMethod("POST");
            urlReq.setRequestProperty("Accept","*/*");
            urlReq.setRequestProperty("User-Agent",userAgent());
            urlReq.setRequestProperty("Authorization", "Basic " + basicToken);
            urlReq.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            urlReq.setDoOutput(true);
            String body = "grant_type=password" + "&username=" + URLEncoder.encode(String.valueOf(credentials.username), "UTF-8")  +"&password=" +  hashedPassword;
            OutputStream os = urlReq.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(body);
            writer.flush();

            json = readResponse(urlReq);
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }


    /**
     * At most two POSTs. 200, 409, 400 and 5xx stop at once; other statuses, including 401, repeat
     * once with the same cached token, since no cache is cleared here.
     */
    public JSONObject postWithRetry(String url, String urlSuffix, String json,Boolean forUser) throws IOException, JSONException, TermsException, CloudApiException {

        int tries = 2;
        JSONObject result = null;
        for(int i = 0; i < tries;i++){
            result = postJson(url, urlSuffix,json,forUser);
            int responseCode = result.getInt("http_statusCode");
            if (responseCode == 200) {
                break;
            }
            else if(responseCode ==  409){
                break;
            }
            else if(responseCode ==  400){
                break;
            }
            else if(responseCode >= 500 && responseCode < 600){
                break;
            }
        }
        return  result;
    }

    /**
     * Client-credentials grant against urlRoot + urlSuffix with the same Basic header;
     * readResponse also disconnects the connection.
     */
    public JSONObject requestClientCredentials(String urlRoot, String urlSuffix) throws IOException,CloudApiException {

        String targetUri = urlRoot+urlSuffix;
        OutputStream os=null;
        HttpURLConnection urlReq =null;
        // NO_WRAP keeps line breaks out of the Base64 value so it fits in a single header.
        String basicToken = Base64.encodeToString(("YOUR_CLIENT_ID:" + basicAuthSecret()).getBytes("UTF-8"),Base64.NO_WRAP);
        URL url = new URL(targetUri);
        urlReq = (HttpURLConnection) url.openConnection();
        urlReq.setConnectTimeout(30000);   //30 seconds
        urlReq.setReadTimeout(30000);      //30 seconds
        urlReq.setRequestMethod("POST");
        urlReq.setRequestProperty("Accept","*/*");
        urlReq.setRequestProperty("User-Agent",userAgent());
        urlReq.setRequestProperty("Authorization", "Basic " + basicToken);
        urlReq.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        urlReq.setDoOutput(true);
        String body = "grant_type=client_credentials";

        os = urlReq.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(body);
        writer.flush();
        writer.close();

        return readResponse(urlReq);
    }




    /**
     * At most two PUTs, stopping on 200, 400 or 5xx and otherwise repeating once without touching
     * the token cache.
     */
    public JSONObject putWithRetry(String url,String urlSuffix,String json,Boolean forUser) throws IOException, JSONException, TermsException, CloudApiException {

        int tries = 2;
        JSONObject result = null;
        for(int i = 0; i < tries;i++){
            result = putJson(url, urlSuffix,json,forUser);
            int responseCode = result.getInt("http_statusCode");
            if (responseCode == 200) {
                break;
            }
            else if(responseCode ==  400){
                break;
            }
            else if(responseCode >= 500 && responseCode < 600){
                break;
            }
        }
        return  result;
    }

    /**
     * Always authenticates with the user token, whatever the caller uses for other verbs, and
     * returns readResponse's result.
     */
    public JSONObject deleteResource(String url,String urlSuffix) throws IOException,JSONException,TermsException, CloudApiException {
        HttpURLConnection urlReq =null;
        String targetUri = url+urlSuffix;
        URL aURL = new URL(targetUri);
        urlReq = (HttpURLConnection) aURL.openConnection();
        urlReq.setConnectTimeout(30000);   //30 seconds
        urlReq.setReadTimeout(30000);      //30 seconds
        urlReq.setRequestProperty("Accept", "application/json");
        urlReq.setRequestProperty("Content-type", "application/json");
        urlReq.setRequestProperty("Authorization", "Bearer " + getAccessToken(true,url,credentials).token.value);
        urlReq.setRequestProperty("User-Agent",userAgent());
        urlReq.setRequestMethod("DELETE");

        return readResponse(urlReq);
    }


    /**
     * Uploads the resolved database file as multipart form data under the username plus '.sgld',
     * using the user token. The result carries only http_statusCode and url. Any exception,
     * including token failures, is printed and gives null. The local file is deleted in finally
     * whether or not the upload succeeded.
     */
    public JSONObject uploadFile(String url, String urlSuffix) throws MalformedURLException{
        JSONObject result = null;
        String networkOperation = "sendFileToUrl";
        File uploadedFile = null;
        String targetUri = url+urlSuffix;
        URL aURL = new URL (targetUri);
        Log.i(logTag, networkOperation + ": " + aURL);
        try {
            uploadedFile = DatabaseFiles.resolveDatabaseFile(MySymptomsActivity.packageName, SessionManager.getInstance().getCurrentUser(), true);
            String filename = credentials.username + ".sgld";
            ClientTokenCache  ctc = getAccessToken(true,url,credentials);
            MultipartUpload form = new MultipartUpload(targetUri, "UTF-8", ctc.token.value,userAgent());
            form.addFormField("filename", filename);
            form.addFilePart("file", uploadedFile);
            int responseCode = form.finish();
            result = new JSONObject();
            result.accumulate("http_statusCode", responseCode);
            result.accumulate("url", aURL);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (uploadedFile != null) {
                uploadedFile.delete();
            }
        }
        return result;
    }


    /**
     * extraHeaders are applied after Authorization and User-Agent, and setRequestProperty replaces
     * an existing value, so a header of the same name in extraHeaders wins. Each value is read
     * with getString.
     */
    public JSONObject getJson(String url, String urlSuffix,boolean forUser,JSONObject extraHeaders) throws IOException,JSONException,TermsException, CloudApiException {

        HttpURLConnection urlReq = null;
        String targetUri = url + urlSuffix;
        URL aURL = new URL(targetUri);
        urlReq = (HttpURLConnection) aURL.openConnection();
        urlReq.setConnectTimeout(30000);   //30 seconds
        urlReq.setReadTimeout(30000);      //30 seconds
        urlReq.setRequestMethod("GET");
             urlReq.setRequestProperty("Authorization", "Bearer " + getAccessToken(forUser,url,credentials).token.value);
        urlReq.setRequestProperty("User-Agent",userAgent());
         if(extraHeaders != null){
             Iterator<String> iter = extraHeaders.keys();
             while (iter.hasNext()) {
                 String key = iter.next();
                 String value = extraHeaders.getString(key);
                 urlReq.setRequestProperty(key, value);
             }
         }
        // Sends the request here, so connection errors propagate as IOException rather than being
        // wrapped in CloudApiException by readResponse. readResponse then reads the status already
        // received.
        urlReq.getResponseCode();
        return readResponse(urlReq);
    }



    /**
     * Writes json as the UTF-8 body; closing the writer before readResponse completes the request
     * body.
     */
    public JSONObject postJson(String url,String urlSuffix,String json,Boolean forUser) throws IOException,JSONException,TermsException, CloudApiException {
        HttpURLConnection urlReq =null;
        String targetUri = url+urlSuffix;
        URL aURL = new URL(targetUri);
        urlReq = (HttpURLConnection) aURL.openConnection();
        urlReq.setConnectTimeout(30000);   //30 seconds
        urlReq.setReadTimeout(30000);      //30 seconds
        urlReq.setRequestMethod("POST");
        urlReq.setRequestProperty("Accept", "application/json");
        urlReq.setRequestProperty("Content-type", "application/json");
        urlReq.setRequestProperty("Authorization", "Bearer " + getAccessToken(forUser,url,credentials).token.value);
        urlReq.setRequestProperty("User-Agent",userAgent());
        urlReq.setDoOutput(true);

        String body = json;
        OutputStream os = urlReq.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(body);
        writer.flush();
        writer.close();
        return readResponse(urlReq);
    }


    /**
     * The token is fetched before the connection is opened, so token errors occur before any
     * request is made. A null json sends an empty body.
     */
    public JSONObject putJson(String url, String urlSuffix, String json, Boolean forUser) throws IOException,JSONException,TermsException, CloudApiException {
        HttpURLConnection urlReq =null;
        ClientTokenCache atc = getAccessToken(forUser,url,credentials);
        String targetUri = url+urlSuffix;
        URL aURL = new URL(targetUri);

        urlReq = (HttpURLConnection) aURL.openConnection();
        urlReq.setConnectTimeout(30000);   //30 seconds
        urlReq.setReadTimeout(30000);      //30 seconds
        urlReq.setRequestMethod("PUT");
        urlReq.setRequestProperty("Accept", "application/json");
        urlReq.setRequestProperty("Content-type", "application/json");
        urlReq.setRequestProperty("Authorization", "Bearer " + atc.token.value);
        urlReq.setRequestProperty("User-Agent",userAgent());
        urlReq.setDoOutput(true);
        String body = "";
        if(json != null){
            body = json;
        }

        OutputStream os = urlReq.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(body);
        writer.flush();
        writer.close();
        return readResponse(urlReq);
    }
}
