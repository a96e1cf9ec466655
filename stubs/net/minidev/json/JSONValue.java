/*
 * Stand-in for json-smart's net.minidev.json.JSONValue: only optParseJSONObject, which hands the
 * parsing to Android's org.json and copies the result into JSONObject and JSONArray.
 */
package net.minidev.json;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class JSONValue {

    /** Returns null when the bytes are not a JSON object. */
    public static JSONObject optParseJSONObject(byte[] bytes) {
        if (bytes == null) return null;
        try {
            return (JSONObject) convert(new org.json.JSONObject(new String(bytes, StandardCharsets.UTF_8)));
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    private static Object convert(Object value) throws org.json.JSONException {
        if (value instanceof org.json.JSONObject) {
            org.json.JSONObject source = (org.json.JSONObject) value;
            JSONObject object = new JSONObject();
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, convert(source.get(key)));
            }
            return object;
        }
        if (value instanceof org.json.JSONArray) {
            org.json.JSONArray source = (org.json.JSONArray) value;
            JSONArray array = new JSONArray();
            for (int i = 0; i < source.length(); i++) {
                array.add(convert(source.get(i)));
            }
            return array;
        }
        return value == org.json.JSONObject.NULL ? null : value;
    }
}
