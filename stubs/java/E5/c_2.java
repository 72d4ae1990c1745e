// Stand-in for org.json JSONObject as R8 renamed it in socket.io's bundled org.json: json.JsonObject under its letter names.
package E5;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonObject;

public class c_2 extends JsonObject {
    public c_2() { }

    public c_2(String json) { super(json); }

    public c_2(JSONObject j) { super(j); }

    public boolean b(String key) { return getBoolean(key); }

    public a_2 k(String key) {
        JSONArray array = j.optJSONArray(key);
        return array == null ? null : new a_2(array);
    }

    public long m(String key) { return optLong(key); }

    public String n(String key, String fallback) { return optString(key, fallback); }

    public c_2 p(Object value, String key) { put(value, key); return this; }
}
