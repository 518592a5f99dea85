/*
 * Gson adapter for Long. Empty and "null" strings are read as 0, anything else is parsed as a
 * long, and values are written as plain JSON numbers.
 */
package com.sylalio.kdw.component.volley.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class LongAdapter implements JsonDeserializer<Long>, JsonSerializer<Long> {

    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return deserializeLong(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeLong(src, typeOfSrc, context);
    }

    public Long deserializeLong(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            // getAsString throws for objects and arrays; that exception is ignored and getAsLong
            // below decides. Example: "" and "null" give 0, while "123" or 123 give 123.
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                return 0L;
            }
        } catch (Exception ignore) {
        }
        try {
            // A non-numeric string such as "abc" raises NumberFormatException, rethrown as
            // JsonSyntaxException so Gson reports a parse error.
            return json.getAsLong();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public JsonElement serializeLong(Long time, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(time);
    }
}
