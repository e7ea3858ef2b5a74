package com.ks.kaishustory.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callbacks of the list pages that get a page of items as a map (see {@link HttpUtils}).
 */
public class Events {

    /**
     * A page {"list":[...],"more":true} arrives as a map: HttpUtils.MODEL_LIST holds the items,
     * parsed into the item type the request method sets, HttpUtils.MODEL_HAS_NEXT whether more pages
     * follow.
     */
    public abstract static class OnRecommendStoryAlbumListEventCallBack extends HttpRequestHelper.Reply<JSONObject> {

        /**
         * Items stay JSONObject unless the request method calls items() with a bean class.
         */
        Type itemType = JSONObject.class;

        /**
         * Returns this so the request method can set the type inline while handing the callback to
         * send.
         */
        public OnRecommendStoryAlbumListEventCallBack items(Type itemType) {
            this.itemType = itemType;
            return this;
        }

        public void onEventCompleted(HashMap<String, Object> result) {
        }

        public void onEventFailure(String code, String msg) {
        }

        @Override
        void ok(JSONObject data, String body) {
            HashMap<String, Object> map = new HashMap<>();
            List<Object> list = new ArrayList<>();
            // A null result or a missing "list" gives an empty item list, not a failure.
            JSONArray array = data == null ? null : data.getJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    // Each item is parsed again from its own JSON text into itemType, one by one.
                    list.add(JSON.parseObject(array.getString(i), itemType));
                }
            }
            map.put(HttpUtils.MODEL_LIST, list);
            // A missing "more" reads as false: no further page.
            map.put(HttpUtils.MODEL_HAS_NEXT, data != null && data.getBooleanValue("more"));
            onEventCompleted(map);
        }

        @Override
        void fail(int code, String msg, Exception e) {
            // The code is passed as text, for example "404" or "-1".
            onEventFailure(String.valueOf(code), msg);
        }
    }
}
