/*
 * Checks the project's JSONObject. An object written with toString parses back to the same string
 * and long. Text that is not a JSON object, an absent key, or a value of the wrong type each throw
 * JSONException.
 */
package com.lorririx.punish.common.json;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class JSONObjectTest {

    @Test
    void storedRowReadsBack() {
        JSONObject stored = new JSONObject();
        stored.put("name", "Steve");
        // A millisecond date beyond int range shows that getLong returns the full value.
        stored.put("date", 1700000000000L);

        JSONObject read = new JSONObject(stored.toString());
        assertEquals("Steve", read.getString("name"));
        assertEquals(1700000000000L, read.getLong("date"));
    }

    @Test
    void badRowsThrowJSONException() {
        assertThrows(JSONException.class, () -> new JSONObject("not json"));
        // An array is valid JSON but not an object, so it is rejected as well.
        assertThrows(JSONException.class, () -> new JSONObject("[1, 2]"));
        JSONObject read = new JSONObject("{\"name\":\"Steve\"}");
        assertThrows(JSONException.class, () -> read.getString("date"));
        assertThrows(JSONException.class, () -> read.getLong("name"));
    }
}
