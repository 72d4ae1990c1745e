// Stand-in for org.json JSONException as the app's json package names it (library not served).
package json;

public class JsonException extends RuntimeException {
    public JsonException(String message) { super(message); }
    public JsonException(Throwable cause) { super(cause); }
}
