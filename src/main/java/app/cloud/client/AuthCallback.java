package app.cloud.client;

import java.util.Optional;

/**
 * Receives the outcome of an AuthTokenTask: empty on success, else the exception that stopped it.
 */
public interface AuthCallback {

    void onAuthResult(Optional result);
}
