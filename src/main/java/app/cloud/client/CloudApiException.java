package app.cloud.client;

/**
 * A cloud request that could not be made or whose reply could not be read. The message is shown
 * to the user.
 */
public class CloudApiException extends Exception {

    public CloudApiException(String message) {
        super(message);
    }

    public CloudApiException(String message, Exception cause) {
        super(message, cause);
    }
}
