package com.ks.kaishustory.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;

/**
 * Parses server JSON into beans with fastjson.
 */
public class BeanParseUtil {

    /**
     * Reflection only, as fastjson does on Android: its generated (ASM) readers cannot set a
     * generic field such as PublicUseBean.result in a subclass that fixes its type.
     */
    private static final ParserConfig CONFIG = new ParserConfig();

    static {
        CONFIG.setAsmEnable(false);
    }

    /**
     * Returns null for empty or unparsable text, so callers only need a null check.
     */
    public static <T> T parse(String json, Class<T> clazz) {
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
