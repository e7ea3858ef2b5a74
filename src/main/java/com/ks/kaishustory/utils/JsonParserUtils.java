/*
 * Wraps Gson parsing so callers get null instead of an exception on bad input.
 */
package com.ks.kaishustory.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 用 Gson 解析接口返回的 json；解析不了的返回 null。
 */
public class JsonParserUtils {

    private static final Gson GSON = new Gson();

    /** json 对象，不是对象或解析不了为 null */
    public static JsonObject parseString(String json) {
        try {
            JsonElement element = new JsonParser().parse(json);
            // Valid JSON that is not an object, such as "[1,2]", also gives null.
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** 对象里某个字段的字符串值，没有或为 null 时是 null */
    public static String getStringElement(JsonObject obj, String name) {
        if (obj == null || !obj.has(name) || obj.get(name).isJsonNull()) {
            return null;
        }
        JsonElement element = obj.get(name);
        // Primitives come back as their text, so {"a":5} gives "5"; objects and arrays come back
        // as JSON text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static <T> T parseObj(String json, Class<T> clazz) {
        try {
            // A parse error or a type mismatch gives null.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
