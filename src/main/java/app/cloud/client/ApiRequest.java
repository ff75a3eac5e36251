package app.cloud.client;

/**
 * One request to the cloud: the server's base address, the path on it, and the JSON body the
 * caller sets before sending.
 */
public class ApiRequest {

    public RequestType requestType;
    /** The base address, e.g. MySymptomsApplication.syncUrl. */
    public String serverAddress;
    /** The path on the server, e.g. "/private/account". */
    public String url;
    public HttpMethod method;
    public String body;
    /** A silent request shows no error to the user. */
    public boolean silent;

    public ApiRequest(RequestType requestType, String serverAddress, String url, HttpMethod method, String body, boolean silent) {
        this.requestType = requestType;
        this.serverAddress = serverAddress;
        this.url = url;
        this.method = method;
        this.body = body;
        this.silent = silent;
    }
}
