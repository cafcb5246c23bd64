/*
 * Holds the outcome of a network call as a numeric code, a message and optional JSON data; the
 * fields are public and mutable, and toString joins all three for logging.
 */
package q.a.a.a.a.net;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class ApiResult {
    public int code;

    @Nullable
    public JSONObject data;

    @NotNull
    public String message;

    public ApiResult(int code, @NotNull String message, @Nullable JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    @NotNull
    public String toString() {
        // A null data prints as the text null.
        return "code:" + this.code + "  message:" + this.message + "   data:" + this.data;
    }
}
