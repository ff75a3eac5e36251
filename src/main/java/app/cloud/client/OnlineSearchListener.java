package app.cloud.client;

/**
 * Receives the wrapped reply of an OnlineSearcher request on the main thread, with the type of
 * the request it answers.
 */
public interface OnlineSearchListener {

    void onServerResponse(Object response, RequestType requestType);
}
