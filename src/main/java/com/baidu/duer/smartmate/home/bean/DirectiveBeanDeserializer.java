/*
 * Gson deserializer that turns a JSON array into a list of DirectiveBean, each element read
 * through the context so other registered adapters still apply to it.
 */
package com.baidu.duer.smartmate.home.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a directive array as DirectiveBeans (a raw List target would give maps).
 */
public class DirectiveBeanDeserializer implements JsonDeserializer<List<DirectiveBean>> {

    @Override
    public List<DirectiveBean> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        List<DirectiveBean> directives = new ArrayList<>();
        // Anything other than an array, JSON null included, yields an empty list rather than null.
        if (json != null && json.isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray()) {
                directives.add(context.<DirectiveBean>deserialize(item, DirectiveBean.class));
            }
        }
        return directives;
    }
}
