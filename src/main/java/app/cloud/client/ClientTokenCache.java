/*
 * Keeps one process-wide client-credentials access token and refreshes it on demand.
 * getCachedToken lazily creates the shared instance and reuses its token until it is within 10
 * seconds of expiry. Past that point it asks the HTTP client for a client-credentials grant and
 * parses access_token and expires_in from the response. Callers read the token field of the
 * returned instance, and clearToken drops it so the next call fetches again.
 */
package app.cloud.client;

import app.model.Account;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientTokenCache {

  private static ClientTokenCache instance;

    public static ClientTokenCache getInstance() {
        if(instance == null){
            instance = new ClientTokenCache();
        }
        return instance;
    }

  public static ClientTokenCache getCachedToken(String url,Account creds) throws IOException, JSONException, CloudApiException {
        if(instance == null){
            instance = new ClientTokenCache();
        }
        long now_ms = System.currentTimeMillis();
        AccessToken cachedToken = instance.token;
        // Example: a token expiring at now+8000 ms fails the 10000 ms margin and is replaced,
        // while one expiring at now+60000 ms is reused.
        if(cachedToken == null || cachedToken.expiresAt < now_ms + 10000 ||  cachedToken.expiresAt == 0 ){
            // Request a new token when none is cached or it expires within 10 seconds
            instance.token = instance.requestClientToken(url,creds);
         }
        return instance;
    }

    public AccessToken token = null;

    protected ClientTokenCache() {

    }

    /**
     * expires_in is in seconds, so 3600 gives expiresAt = now + 3,600,000 ms. On a JSON parse
     * failure, a non-empty message field on whatever object body_json refers to at that point
     * becomes a CloudApiException, and an empty one makes the method return null.
     */
    private AccessToken requestClientToken(String baseUrl, Account account) throws IOException,JSONException, CloudApiException {
        CloudHttpClient nhr = new CloudHttpClient(account);
		JSONObject body_json = nhr.requestClientCredentials(baseUrl,"/oauth/token");
        AccessToken result = new AccessToken();
        try {
            body_json = body_json.getJSONObject("server_response");
            result.value = body_json.getString("access_token");
            long expiresInSeconds = body_json.getLong("expires_in");
            long expiresAt = System.currentTimeMillis()+(expiresInSeconds*1000);
            result.expiresAt = expiresAt;
        } catch (JSONException e) {
            String msg = body_json.getString("message");
            if ( msg.length() > 0){
                throw new CloudApiException(msg);
            }
            result = null;
        }

        return  result;
    }


    /**
     * Clears the base singleton's token whichever instance this is called on; UserTokenCache
     * overrides this for its own singleton.
     */
    public void clearToken() {
        instance.token = null;
   }
}
