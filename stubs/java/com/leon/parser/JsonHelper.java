/*
 * Stand-in for com.leon.parser.JsonHelper (not served by any registry): JSON to bean, done with
 * Gson.
 */
package com.leon.parser;

import com.google.gson.Gson;

public class JsonHelper {

    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
