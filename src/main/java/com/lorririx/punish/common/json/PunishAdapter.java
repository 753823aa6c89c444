/*
 * Gson adapter that stores a Punish as a single JSON string value, passing both directions of the
 * encoding to Utils.
 */
package com.lorririx.punish.common.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.lorririx.punish.common.objects.Punish;
import com.lorririx.punish.common.utils.Utils;

import java.io.IOException;

public class PunishAdapter extends TypeAdapter<Punish> {
    @Override
    public void write(JsonWriter jsonWriter, Punish punish) throws IOException {
        // The whole Punish becomes one string token, so read must take it back with nextString
        // instead of walking a JSON object.
        jsonWriter.value(Utils.punishToJson(punish));
    }

    @Override
    public Punish read(com.google.gson.stream.JsonReader jsonReader) throws IOException {
        return Utils.punishFromJson(jsonReader.nextString());
    }
}
