/*
 * Builds one Intent step by step. from fixes the starting context, target sets the page class, and
 * each param call writes straight into a single Bundle that start copies into the Intent. start
 * picks either a launch for a result or a plain launch. putExtra is shared with
 * KaishuRouterHelper, so both routers store values the same way.
 */
package com.ks.kaishustory.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 打开页面：KSRouter.from(activity).target(X.class).param(k, v)....start()。
 * 参数 "requestCode" (整数) 在从 Activity 打开时用作 startActivityForResult 的请求码。
 */
public class KSRouter {

    public static final String REQUEST_CODE = "requestCode";

    private final Context from;
    private Class<?> target;
    /**
     * A repeated key overwrites the earlier value, so the last param call wins.
     */
    private final Bundle params = new Bundle();

    private KSRouter(Context from) {
        this.from = from;
    }

    public static KSRouter from(Context context) {
        return new KSRouter(context);
    }

    public KSRouter target(Class<?> target) {
        this.target = target;
        return this;
    }

    public KSRouter param(String key, Object value) {
        putExtra(params, key, value);
        return this;
    }

    /**
     * This returns false without launching when the context or the target is missing, and true
     * once a launch call was made.
     */
    public boolean start() {
        if (from == null || target == null) {
            return false;
        }
        Intent intent = new Intent(from, target);
        intent.putExtras(params);
        // The request code must be given as an Integer, because Bundle.getInt returns 0 for a key
        // of another type. For example, param("requestCode", "5") launches with code 0.
        if (from instanceof Activity && params.containsKey(REQUEST_CODE)) {
            ((Activity) from).startActivityForResult(intent, params.getInt(REQUEST_CODE));
        } else {
            // A non-Activity context has no task to join, so NEW_TASK is required. A requestCode
            // is ignored on this path.
            if (!(from instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            from.startActivity(intent);
        }
        return true;
    }

    /**
     * The checks run in order, so null and String become string extras. Integer and the other
     * boxed types are matched before Serializable, which they also implement. A value matched by
     * none is stored as its String.valueOf text.
     */
    static void putExtra(Bundle bundle, String key, Object value) {
        if (value == null || value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else {
            bundle.putString(key, String.valueOf(value));
        }
    }
}
