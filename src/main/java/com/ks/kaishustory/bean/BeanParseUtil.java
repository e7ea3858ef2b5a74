package com.ks.kaishustory.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * Parses the server's JSON into bean classes with fastjson.
 */
public class BeanParseUtil {

    /**
     * Returns null for empty text or JSON that does not fit the class, so callers only need a
     * null check.
     */
    public static <T> T parse(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
