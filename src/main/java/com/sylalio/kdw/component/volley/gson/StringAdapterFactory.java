/*
 * Hands Gson a StringTypeAdapter for String values and returns null for every other type, letting
 * Gson fall back to its other factories.
 */
package com.sylalio.kdw.component.volley.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * 如果字段null，统一设置成空字符串（"")
 */
public class StringAdapterFactory<T> implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        @SuppressWarnings("unchecked")
        TypeAdapter<T> adapter = type.getRawType() == String.class ? (TypeAdapter<T>) new StringTypeAdapter()
                : null;
        return adapter;
    }
}
