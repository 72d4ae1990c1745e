// Stand-in for org.json JSONArray as R8 renamed it in socket.io's bundled org.json: json.JsonArray under its letter names (a = the list, e = opt).
package E5;

import java.util.List;

import org.json.JSONArray;

import json.JsonArray;

public class a_2 extends JsonArray {
    public final List<Object> a = values;

    public a_2(JSONArray j) { super(j); }

    public Object e(int index) { return index >= 0 && index < a.size() ? a.get(index) : null; }
}
