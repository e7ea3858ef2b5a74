/*
 * Produces the JSON strings that CacheManager.update reads as package entries. Each holds the
 * package, the action and the current time; an installed entry also gets the given package details
 * merged in.
 */
package cn.jiguang.utils;

import cn.jiguang.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the package cache entries: {"pkg", "action": "add"|"rmv", "time", ...package details}.
 */
public final class PackageInfoBuilder {

    public static final String ACTION_ADD = "add";
    /**
     * The cache tests only for ACTION_ADD, so this value removes the package there, as any other
     * value would.
     */
    public static final String ACTION_REMOVE = "rmv";

    private PackageInfoBuilder() {
    }

    public static String buildInstalled(String packageName, JSONObject details) {
        JSONObject entry = entry(packageName, ACTION_ADD);
        JsonUtils.mergeInto(entry, details);
        return entry.toString();
    }

    public static String buildRemoved(String packageName) {
        return entry(packageName, ACTION_REMOVE).toString();
    }

    private static JSONObject entry(String packageName, String action) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("pkg", packageName);
            entry.put("action", action);
            entry.put("time", System.currentTimeMillis());
        } catch (JSONException ignored) {
            // keys are fixed strings: put does not fail here
        }
        return entry;
    }
}
