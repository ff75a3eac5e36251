package app.symptoms;

/**
 * Simple generic string return callback.
 */
public interface StringCallback {
    /**
     * A single abstract method, so implementations can be lambdas.
     */
    void onValue(String value);
}
