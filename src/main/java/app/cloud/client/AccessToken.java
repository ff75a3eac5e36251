/*
 * Holds a bearer token string and its expiry time in epoch milliseconds.
 */
package app.cloud.client;

public class AccessToken {

    public String value;
    public long expiresAt;

}
