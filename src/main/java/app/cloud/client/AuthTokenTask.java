/*
 * Forces a fresh user token fetch off the main thread and reports the outcome to a callback.
 * doInBackground first clears the cached user token, so the user token cache must call the token
 * endpoint with the given username and access token. onPostExecute then hands the resulting
 * Optional to the callback on the main thread.
 */
package app.cloud.client;

import android.content.Context;
import android.os.AsyncTask;

import app.model.Account;

import java.util.Optional;

public class AuthTokenTask extends AsyncTask<Void, Void, Optional> {

    private AuthCallback callback;
    private String baseUrl;
    private Account credentials;
    private Context context;

    public AuthTokenTask(Context context, String baseUrl, String username, String accessToken, AuthCallback callback ) {
        this.callback =callback;
        this.baseUrl = baseUrl;
        this.context = context;
        this.credentials = new Account();
        credentials.username = username;
        credentials.accessToken = accessToken;
    }

    /**
     * Returns an Optional holding the Exception on failure, or an empty one on success. A null
     * token, which the cache returns when the server's error message is empty, also counts as
     * failure.
     */
    protected Optional fetchToken(Void... params) {
        try {
            UserTokenCache.getUserInstance().token = null;
            UserTokenCache t = UserTokenCache.getUserToken(baseUrl,credentials);
            if (t.token == null){
                return Optional.of(new Exception("authToken is null"));
            }
        } catch (Exception e) {
            return Optional.of(e);
        }
        return Optional.empty();
    }

    protected void deliverResult(Optional ex) {
        super.onPostExecute(ex);
        callback.onAuthResult(ex);
    }

    @Override
    protected Optional doInBackground(Void... voids) {
        return fetchToken(voids);
    }

    @Override
    protected void onPostExecute(Optional ex) {
        deliverResult(ex);
    }


}
