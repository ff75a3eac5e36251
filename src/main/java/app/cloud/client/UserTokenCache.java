/*
 * Keeps a separate process-wide token obtained through the password grant for the signed-in
 * account. It reuses ClientTokenCache's token field and expiry rule but has its own singleton, so
 * user and client tokens never overwrite each other. getUserToken refreshes through
 * requestUserToken, which maps HTTP 400 to TermsException and JSON errors to CloudApiException.
 */
package app.cloud.client;

import app.model.Account;

import app.startup.TermsException;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTokenCache extends ClientTokenCache {

    private static UserTokenCache userInstance;

    public static UserTokenCache getUserInstance() {
        if(userInstance == null){
            userInstance = new UserTokenCache();
        }
        return userInstance;
    }

  public static UserTokenCache getUserToken(String url,Account creds) throws IOException,TermsException, CloudApiException {
        if(userInstance == null){
            userInstance = new UserTokenCache();
        }
        long now_ms = System.currentTimeMillis();
        AccessToken cachedToken = userInstance.token;
        // Same 10-second margin as the client cache: a token with expiresAt = now+3000 ms is
        // refreshed.
        if(cachedToken == null || cachedToken.expiresAt < now_ms + 10000 ||  cachedToken.expiresAt == 0 ){
            // Request a new token when none is cached or it expires within 10 seconds
            userInstance.token = userInstance.requestUserToken(url,creds);
         }
        return userInstance;
    }

    protected UserTokenCache() {
        super();
    }

    /**
     * A 400 is checked before any parsing, so it always raises TermsException. On a JSON failure
     * the message comes from whatever object body_json refers to at that point. A missing message
     * is replaced by a generic one and thrown, and only an empty message makes the method return
     * null.
     */
    private AccessToken requestUserToken(String url,Account account) throws IOException,TermsException, CloudApiException  {
        CloudHttpClient nhr = new  CloudHttpClient(account);
        JSONObject body_json = nhr.requestPasswordToken(url);
        AccessToken result = new AccessToken();
        try {
            int http_statusCode = body_json.getInt("http_statusCode");

            if(http_statusCode == 400){
                throw new TermsException();
            }

            body_json = body_json.getJSONObject("server_response");
            result.value = body_json.getString("access_token");
            long expiresInSeconds = body_json.getLong("expires_in");
            long expiresAt = System.currentTimeMillis()+(expiresInSeconds*1000);
            result.expiresAt = expiresAt;
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            sdf.format(expiresAt);
        } catch (JSONException e) {
            String msg = "";
            try {
                msg = body_json.getString("message");
            } catch (Exception e2) {
                e2.printStackTrace();
                msg = "Sorry - an error occurred";
            }
            if (msg.length() > 0){
                throw new CloudApiException(msg);
            }
            result = null;
        }
        return  result;
    }

    /**
     * Clears the user singleton's token rather than the client one.
     */
    @Override
    public void clearToken() {
        userInstance.token = null;
    }
}
