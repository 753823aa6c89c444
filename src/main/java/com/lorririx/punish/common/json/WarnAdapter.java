/*
 * Gson adapter that writes a Warn as one JSON string value and reads it back, with Utils doing the
 * encoding.
 */
package com.lorririx.punish.common.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.lorririx.punish.common.objects.Warn;
import com.lorririx.punish.common.utils.Utils;

import java.io.IOException;

public class WarnAdapter extends TypeAdapter<Warn> {
    @Override
    public void write(JsonWriter jsonWriter, Warn warn) throws IOException {
        jsonWriter.value(Utils.warnToJson(warn));
    }

    @Override
    public Warn read(com.google.gson.stream.JsonReader jsonReader) throws IOException {
        // The next token must be the kind of string that write emits; it is handed unchanged to
        // Utils.warnFromJson.
        return Utils.warnFromJson(jsonReader.nextString());
    }
}
