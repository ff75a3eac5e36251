package gms.status;

import com.google.android.gms.common.internal.y_2;

/**
 * An exception that carries a status code.
 */
 public class StatusException extends Exception{

    /**
     * Stored apart from the message, so callers can branch on the code without parsing any text.
     */
    private final int statusCode;

    /**
     * Create an exception with the given error message.
     *
     * @param message A message for this exception; must not be empty.
     * @param statusCode The status code of this exception.
     */
    public StatusException(String message, int statusCode) {
      super(y_2.g(message, "Provided message must not be empty."));
      this.statusCode = statusCode;
    }

    /**
     * Create an exception with the given message and cause.
     *
     * @param message A message for this exception; must not be empty.
     * @param statusCode The status code of this exception.
     * @param cause A throwable chained as the cause and accessible using when calling {@link #getCause()}.
     */
    public StatusException(String message, int statusCode, Throwable cause) {
      // The cause is handed to Exception, so getCause() and stack traces include it.
      super(y_2.g(message, "Provided message must not be empty."), cause);
      this.statusCode = statusCode;
    }

    /** The status code of this exception. */
    public int getStatusCode() {
    return statusCode;
  }
}
