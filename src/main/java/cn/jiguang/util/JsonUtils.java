/*
 * Small helpers over org.json objects: an emptiness test that treats null like an empty object,
 * copying every entry of one object into another, building a new object from a chosen key set, and
 * measuring the UTF-8 byte size of an object's serialized text. mergeInto uses isEmpty for its
 * first check; no state is shared.
 */
package cn.jiguang.util;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具类
 */
public final class JsonUtils {

    /**
     * 判断 JSONObject 是否为空
     *
     * @return 如果为空 return true 否则 return false
     */
    public static boolean isEmpty(JSONObject jsonObject) {
        return jsonObject == null || jsonObject.length() == 0;
    }

    /**
     * 将 providedKeys 中 key 对应的值 (如果有) 添加到原 JSONObject 中
     */
    public static void mergeInto(JSONObject jsonObjectNeedAdd, JSONObject providedKeys) {
        // Nothing happens when the source is null or empty or the target is null; otherwise each
        // source key is written into the target, replacing any value already stored there under
        // the same key.
        if (!isEmpty(providedKeys)) {
            if (jsonObjectNeedAdd == null) {
                return;
            }
            Iterator<String> keys = providedKeys.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    jsonObjectNeedAdd.put(key, providedKeys.get(key));
                } catch (JSONException exp) {
                    // ignore
                }
            }
        }
    }

    public static JSONObject pickKeys(JSONObject jsonObject, Set<String> keys) {
        JSONObject result = new JSONObject();
        // A null or empty key set yields a new empty object even when jsonObject is null; with
        // keys present, a null jsonObject throws NullPointerException.
        if (keys == null || keys.isEmpty()) {
            return result;
        }
        for (String key : keys) {
            try {
                // opt gives null for a missing key, and put with a null value removes the key, so
                // keys absent from the source simply do not appear in the result.
                result.put(key, jsonObject.opt(key));
            } catch (JSONException exp) {
                // ignore
            }
        }
        return result;
    }

    public static int getUtf8Length(JSONObject jsonObject) {
        int size;
        if (jsonObject == null) {
            size = 0;
        } else {
            try {
                // Counts encoded bytes rather than characters: {"a":1} serializes to 7 characters
                // and gives 7, while any non-ASCII character in the text adds two to four bytes.
                size = jsonObject.toString().getBytes("utf-8").length;
            } catch (UnsupportedEncodingException e) {
                size = 0;
            }
        }
        return size;
    }
}
