/*
 * Keeps one static table from path to Activity class, filled by register and read by navigation
 * under the same class lock. Only the URL's path is looked up, so scheme, host and query play no
 * part in the match. Query values go in as strings, and then extras go in through
 * KSRouter.putExtra, so an extra with the same name replaces the query value.
 */
package com.ks.kaishustory.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ks.kaishustory.KaishuApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 按地址打开页面：页面用 register 登记自己的地址 (RouterConstants)，navigation 把地址里的
 * ?参数 (字符串) 和 extras 一起放进 Intent 打开它。没登记的地址不打开，返回 false。
 */
public class KaishuRouterHelper {

    private static final String TAG = "KaishuRouterHelper";
    private static final Map<String, Class<? extends Activity>> sRoutes = new HashMap<>();

    public static synchronized void register(String path, Class<? extends Activity> page) {
        // Registering a path again replaces the page registered before.
        sRoutes.put(path, page);
    }

    public static boolean navigation(String url, Map<String, Object> extras) {
        return navigation(KaishuApplication.getContext(), url, extras);
    }

    static boolean navigation(Context context, String url, Map<String, Object> extras) {
        if (context == null || url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Class<? extends Activity> page;
        synchronized (KaishuRouterHelper.class) {
            // For example, "/course/article_detail?id=7" looks up "/course/article_detail", and id
            // then goes into the Bundle as the string "7".
            page = sRoutes.get(uri.getPath());
        }
        // An unregistered path is only logged and reported as false, and no Intent is built.
        if (page == null) {
            Log.w(TAG, "no page for " + uri.getPath());
            return false;
        }
        Bundle bundle = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
        if (extras != null) {
            for (Map.Entry<String, Object> e : extras.entrySet()) {
                KSRouter.putExtra(bundle, e.getKey(), e.getValue());
            }
        }
        Intent intent = new Intent(context, page);
        intent.putExtras(bundle);
        // A non-Activity context cannot start a page in an existing task, so NEW_TASK is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
