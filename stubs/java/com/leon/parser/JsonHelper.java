/*
 * Stand-in for com.leon.parser.JsonHelper (not served by any registry): JSON to bean and back,
 * done with Gson.
 */
package com.leon.parser;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonHelper {

    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
