package api;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * The outcome of a cloud reply: the server's JSON on success, or an error text. The handler that
 * matches the outcome runs; the other is skipped.
 */
public class ApiResult {

    private final JSONObject value;
    private final String error;

    private ApiResult(JSONObject value, String error) {
        this.value = value;
        this.error = error;
    }

    public static ApiResult success(JSONObject value) {
        return new ApiResult(value, null);
    }

    public static ApiResult failure(String error) {
        return new ApiResult(null, error);
    }

    public ApiResult onError(Consumer<String> handler) {
        if (error != null) {
            handler.accept(error);
        }
        return this;
    }

    public ApiResult onSuccess(Consumer<JSONObject> handler) {
        if (error == null) {
            handler.accept(value);
        }
        return this;
    }
}
