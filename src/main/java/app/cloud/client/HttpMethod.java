package app.cloud.client;

/**
 * The HTTP verb an ApiRequest is sent with.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
