/*
 * Gson converter for Integer that accepts JSON numbers or numeric strings. It maps an empty or
 * "null" string to 0 and reports unparsable text as a JsonSyntaxException; serializing writes a
 * plain JSON number.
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

public class IntegerAdapter implements JsonDeserializer<Integer>, JsonSerializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // getAsString throws for elements with no single string form, such as objects; that
        // exception is swallowed here so the numeric read below decides the outcome.
        try {
            // Empty and literal "null" strings become 0 instead of failing, as in LongAdapter.
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                return 0;
            }
        } catch (Exception ignore) {
        }
        // A string primitive must hold a whole number: "42" gives 42, while "12.5" or "abc" throws
        // NumberFormatException, which is rethrown as JsonSyntaxException.
        try {
            return json.getAsInt();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
