// Stand-in for org.json JSONArray as the app names it (hands on to the platform's org.json).
package json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArray {
    public final JSONArray j;
    public final List<Object> values = new ArrayList<>();

    public JsonArray(JSONArray j) {
        this.j = j;
        for (int k = 0; k < j.length(); k++) values.add(JsonObject.wrap(j.opt(k)));
    }

    public String getString(int index) {
        try { return j.getString(index); } catch (JSONException ex) { throw new JsonException(ex); }
    }

    @Override public String toString() { return j.toString(); }
}
