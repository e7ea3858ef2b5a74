package com.ks.kaishustory.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * Parses server JSON into beans with fastjson.
 */
public class BeanParseUtil {

    /**
     * Returns null for empty or unparsable text, so callers only need a null check.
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
