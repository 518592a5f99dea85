/*
 * Reads JSON null as an empty string and any other token through nextString, but writes a null
 * value as JSON null. A null field therefore comes back as "" after a write and read.
 */
package com.sylalio.kdw.component.volley.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringTypeAdapter extends TypeAdapter<String> {
    @Override
    public String read(JsonReader reader) throws IOException {
        return readString(reader);
    }

    @Override
    public void write(JsonWriter writer, String value) throws IOException {
        writeString(writer, value);
    }

    public String readString(JsonReader reader) throws IOException {
        String value = "";
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
        } else {
            // nextString also accepts numeric tokens and returns them as text; it throws
            // IllegalStateException for objects, arrays and booleans.
            value = reader.nextString();
        }
        return value;
    }

    public void writeString(JsonWriter writer, String value) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else {
            writer.value(value);
        }
    }
}
