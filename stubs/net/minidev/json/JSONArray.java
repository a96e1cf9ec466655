/*
 * Stand-in for json-smart's net.minidev.json.JSONArray: an ArrayList with only the members this
 * app calls.
 */
package net.minidev.json;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {

    public JSONObject optJSONObject(int index) {
        Object value = index >= 0 && index < size() ? get(index) : null;
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public Long optLongValue(int index) {
        Object value = index >= 0 && index < size() ? get(index) : null;
        return value instanceof Number ? ((Number) value).longValue() : null;
    }
}
