package app.cloud.client;

import org.json.JSONObject;

/**
 * Receives the wrapped reply of a CloudRequestTask on the main thread.
 */
public interface ApiResponseListener {

    void onResponse(JSONObject response);
}
