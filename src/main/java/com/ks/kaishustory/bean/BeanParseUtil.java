package com.ks.kaishustory.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;

/**
 * Parses the server's JSON into bean classes with fastjson.
 */
public class BeanParseUtil {

    /**
     * Without generated (ASM) deserializers, as fastjson runs on Android: a generated one cannot
     * set the generic "result" that the beans inherit from PublicUseBean.
     */
    private static final ParserConfig CONFIG = new ParserConfig();

    static {
        CONFIG.setAsmEnable(false);
    }

    /**
     * Returns null for empty text or JSON that does not fit the class, so callers only need a
     * null check.
     */
    public static <T> T parse(String json, Class<T> clazz) {
        // Null and "" both return null before fastjson is called.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz, CONFIG);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
