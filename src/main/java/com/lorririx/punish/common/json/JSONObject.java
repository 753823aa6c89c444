/*
 * Wraps a Gson JsonObject behind a small API whose parse and lookup failures surface as
 * JSONException. The string constructor parses text, put adds a property and returns the same
 * object for chaining, and the getters reject missing or null keys.
 */
package com.lorririx.punish.common.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class JSONObject {
    private final JsonObject object;

    public JSONObject() {
        this.object = new JsonObject();
    }

    public JSONObject(String json) {
        try {
            // getAsJsonObject throws IllegalStateException when the text is valid JSON but not an
            // object, such as [1,2], so both failure kinds map to JSONException.
            this.object = JsonParser.parseString(json).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new JSONException("Not a JSON object: " + json);
        }
    }

    public JSONObject put(String key, String value) {
        object.addProperty(key, value);
        return this;
    }

    public JSONObject put(String key, long value) {
        object.addProperty(key, value);
        return this;
    }

    public String getString(String key) {
        return get(key).getAsString();
    }

    public long getLong(String key) {
        try {
            return get(key).getAsLong();
        } catch (NumberFormatException e) {
            throw new JSONException("JSONObject[" + key + "] is not a number.");
        }
    }

    private JsonElement get(String key) {
        JsonElement element = object.get(key);
        // A key that is absent and a key set to JSON null are both reported as not found.
        if (element == null || element.isJsonNull()) {
            throw new JSONException("JSONObject[" + key + "] not found.");
        }
        return element;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
