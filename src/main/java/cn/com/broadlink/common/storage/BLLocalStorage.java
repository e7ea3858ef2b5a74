package cn.com.broadlink.common.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's private storage: the paired devices, by did, and the last login.
 */
public final class BLLocalStorage {

    private final SharedPreferences prefs;

    public BLLocalStorage(Context context) {
        // Every instance uses the same app-private file, so all of them see the same records.
        prefs = context.getSharedPreferences("bl_let_storage", Context.MODE_PRIVATE);
    }

    /**
     * A device record can be kept only when it names its did and has the key from pairing.
     */
    public boolean checkDevice(String info) {
        JSONObject device = parse(info);
        // optString gives "" for a missing field, so a record missing did or key fails. Null or
        // invalid JSON also fails.
        return device != null && !TextUtils.isEmpty(device.optString("did"))
                && !TextUtils.isEmpty(device.optString("key"));
    }

    /**
     * Keeps the record under its did. An update (isNew false) only replaces a record that is
     * already kept.
     */
    public void saveDevice(String info, boolean isNew) {
        JSONObject device = parse(info);
        // Only did is required here. checkDevice is not consulted.
        if (device == null || TextUtils.isEmpty(device.optString("did"))) {
            return;
        }
        // A did of "00aa" is stored as "device_00aa", so a second record with the same did
        // replaces the first.
        String name = "device_" + device.optString("did");
        if (isNew || prefs.contains(name)) {
            // apply writes in the background, but get sees the new value at once.
            prefs.edit().putString(name, info).apply();
        }
    }

    public String get(String name) {
        return prefs.getString(name, null);
    }

    public void put(String name, String value) {
        prefs.edit().putString(name, value).apply();
    }

    private static JSONObject parse(String info) {
        try {
            // A null info gives null, not an exception.
            return info == null ? null : new JSONObject(info);
        } catch (JSONException e) {
            return null;
        }
    }
}
