package app.error;

import common.BaseException;

/**
 * Application-level exception that carries only a message, with no cause.
 */
public class AppException extends BaseException {

    /**
     * Creates exception with specified detailed message.
     *
     * @param message Detailed message.
     */
    public AppException(final String message) {
        super(message);
    }
}
