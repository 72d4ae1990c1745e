// Stand-in for org.json JSONObject as the app names it (hands on to the platform's org.json); put takes the value first, the key second.
package json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject {
    public final JSONObject j;

    public JsonObject() { j = new JSONObject(); }

    public JsonObject(JSONObject j) { this.j = j; }

    public JsonObject(String json) {
        try { j = new JSONObject(json); } catch (JSONException ex) { throw new JsonException(ex); }
    }

    public static Object wrap(Object v) {
        return v instanceof JSONObject ? new E5.c_2((JSONObject) v) : v instanceof JSONArray ? new E5.a_2((JSONArray) v) : v;
    }

    public JsonObject put(Object value, String key) {
        Object v = value instanceof JsonObject ? ((JsonObject) value).j : value instanceof JsonArray ? ((JsonArray) value).j : value;
        try { j.put(key, v); } catch (JSONException ex) { throw new JsonException(ex); }
        return this;
    }

    public String getString(String name) {
        Object v = j.opt(name);
        return v == null || v == JSONObject.NULL ? null : v.toString();
    }

    public boolean getBoolean(String name) {
        try { return j.getBoolean(name); } catch (JSONException ex) { throw new JsonException(ex); }
    }

    public long getLong(String name) {
        try { return j.getLong(name); } catch (JSONException ex) { throw new JsonException(ex); }
    }

    public JsonObject getObject(String name) {
        try { return new E5.c_2(j.getJSONObject(name)); } catch (JSONException ex) { throw new JsonException(ex); }
    }

    public JsonObject optObject(String name) {
        JSONObject o = j.optJSONObject(name);
        return o == null ? null : new E5.c_2(o);
    }

    public JsonArray getArray(String name) {
        try { return new E5.a_2(j.getJSONArray(name)); } catch (JSONException ex) { throw new JsonException(ex); }
    }

    public String optString(String name, String fallback) { return j.optString(name, fallback); }

    public long optLong(String name) { return j.optLong(name); }

    public Map<String, Object> getValues() {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Iterator<String> it = j.keys(); it.hasNext(); ) {
            String key = it.next();
            values.put(key, wrap(j.opt(key)));
        }
        return values;
    }

    @Override public String toString() { return j.toString(); }
}
