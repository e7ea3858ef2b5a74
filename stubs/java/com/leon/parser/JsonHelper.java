/*
 * Stand-in for the JSON helper of com.leon.parser, which no registry serves: reads JSON text into
 * a class with Gson.
 */
package com.leon.parser;

import com.google.gson.Gson;

public class JsonHelper {

    private final Gson gson = new Gson();

    /**
     * @return null for null or empty text
     */
    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
