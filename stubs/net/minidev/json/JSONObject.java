/*
 * Stand-in for json-smart's net.minidev.json.JSONObject: a HashMap with only the members this app
 * calls. JSONValue fills it from Android's org.json parser.
 */
package net.minidev.json;

import java.util.HashMap;

/**
 * Typed getters read the map directly: a value of the wrong type gives null, or the default (0
 * unless one is given) for optInt and optLong.
 */
public class JSONObject extends HashMap<String, Object> {

    public String getAsString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public Number getAsNumber(String key) {
        Object value = get(key);
        return value instanceof Number ? (Number) value : null;
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long optLong(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public String optString(String key) {
        return getAsString(key);
    }

    public JSONArray optJSONArray(String key) {
        Object value = get(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public JSONObject optPut(String key, Object value) {
        put(key, value);
        return this;
    }
}
