/*
 * Holds the SDK's process-wide state behind one shared instance: an in-memory map of devices by
 * id, and a SharedPreferences file that keeps the cuid, the access token with its absolute expiry,
 * the client and device ids used to get it, and names set through renameDevice. Each saved token
 * is also handed to WebUtils with a "Bearer " prefix, so web pages and channels send it.
 * isLoggedIn answers false until init or loginWithCallback has stored a context. Server calls go
 * through HomeApi and UserApi and end in IResponseCallback or IOauthCallback, and only the latest
 * login's callback is ever told its outcome.
 */
package com.baidu.duer.smartmate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.net.result.ErrorResult;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.home.data.HomeApi;
import com.baidu.duer.smartmate.out.BaiduOauthToken;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.OauthParam;
import com.baidu.duer.smartmate.out.bean.DeviceBean;
import com.baidu.duer.smartmate.out.bean.DeviceListBean;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo.DeviceInfoPayLoad;
import com.baidu.duer.smartmate.user.data.UserApi;
import com.baidu.duer.smartmate.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of the SDK: the known devices, the user's token (kept with its expiry, refreshed when
 * found expired at start) and this app's cuid.
 */
public class DuerApp {
    /**
     * Created when the class loads; every caller shares it through getInstance.
     */
    private static final DuerApp INSTANCE = new DuerApp();
    private static final String PREFS = "duer_sdk";
    private static final String KEY_CUID = "cuid";
    private static final String KEY_TOKEN = "access_token";
    /**
     * Absolute wall-clock time in milliseconds when the token stops being valid, not its lifetime.
     */
    private static final String KEY_EXPIRES_AT = "expires_at";
    /**
     * Kept beside the token so init can refresh it without the caller's OauthParam.
     */
    private static final String KEY_CLIENT_ID = "oauth_client_id";
    private static final String KEY_DEVICE_ID = "oauth_device_id";

    /**
     * Application context, written by init or by the first loginWithCallback; volatile so a write
     * is seen by any thread that reads it.
     */
    private volatile Context mContext;
    /**
     * Keyed by device id; adding a device whose id is already present replaces the earlier object.
     */
    private final Map<String, DuerDevice> mDevices = new ConcurrentHashMap<>();
    private volatile IOauthCallback mOauthCallback;

    public static DuerApp getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        SharedPreferences prefs = prefs(mContext);
        String token = prefs.getString(KEY_TOKEN, null);
        // Without a stored token there is nothing to restore or refresh.
        if (token == null) {
            return;
        }
        // The stored token goes to WebUtils even when expired; the refresh below replaces it only
        // if the server answers with a new one.
        WebUtils.setToken("Bearer " + token);
        if (!isLoggedIn()) {
            // The refresh answers later, so isLoggedIn stays false until saveToken has run.
            refreshToken(prefs.getString(KEY_CLIENT_ID, null), prefs.getString(KEY_DEVICE_ID, null));
        }
    }

    /**
     * Clears only memory; the token, cuid and device names stay in preferences.
     */
    public void release() {
        mDevices.clear();
        mOauthCallback = null;
    }

    public List<DuerDevice> getDevices() {
        // A copy, so callers can iterate while devices are added or removed.
        return new ArrayList<>(mDevices.values());
    }

    public void addDevice(DuerDevice device) {
        mDevices.put(device.getDeviceId(), device);
    }

    public DuerDevice getDeviceByDeviceId(String deviceId) {
        // ConcurrentHashMap rejects null keys, so a null id answers null here instead of throwing.
        return deviceId == null ? null : mDevices.get(deviceId);
    }

    /**
     * This install's id, made once.
     */
    public String getCuid(Context context) {
        SharedPreferences prefs = prefs(context);
        String cuid = prefs.getString(KEY_CUID, null);
        // The first call on this install makes a random UUID and saves it; later calls read the
        // saved one.
        if (cuid == null) {
            cuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_CUID, cuid).apply();
        }
        return cuid;
    }

    /**
     * Logged in through the SDK, with a token not yet expired.
     */
    public boolean isLoggedIn() {
        Context context = mContext;
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = prefs(context);
        // Needs both a stored token and an expiry still in the future; a missing expiry reads as 0
        // and so counts as expired.
        return prefs.getString(KEY_TOKEN, null) != null
                && System.currentTimeMillis() < prefs.getLong(KEY_EXPIRES_AT, 0);
    }

    /**
     * A token is set for the web pages and channels (by the SDK or by a page).
     */
    public boolean isWebLoggedIn() {
        // Reads WebUtils instead of preferences, so a token set by a page counts even while
        // isLoggedIn is false.
        return !TextUtils.isEmpty(WebUtils.getToken());
    }

    /**
     * Authorises the device for the user and takes the token; the callback hears the outcome
     * unless releaseOauth came first.
     */
    public void loginWithCallback(Activity activity, final OauthParam oauthParam, final IOauthCallback callback) {
        final Context context = activity.getApplicationContext();
        // Keeps a context for isLoggedIn and later calls when init was never run.
        if (mContext == null) {
            mContext = context;
        }
        // Replaces any pending callback, so an earlier login still in flight will not report.
        mOauthCallback = callback;
        new HomeApi().getOauthToken(context, oauthParam.getClientId(), oauthParam.getDeviceId(),
                new NetResultCallBack<BaiduOauthToken>() {
                    @Override
                    public void doSuccess(int statusCode, BaiduOauthToken token) {
                        boolean valid = token != null && !TextUtils.isEmpty(token.getAccessToken());
                        if (valid) {
                            // A valid token is saved even when the callback was released or
                            // replaced; only the notice is dropped.
                            saveToken(context, token, oauthParam.getClientId(), oauthParam.getDeviceId());
                        }
                        // Clears the pending slot before calling out, so each callback fires at
                        // most once.
                        IOauthCallback pending = takeOauthCallback(callback);
                        if (pending == null) {
                            return;
                        }
                        if (valid) {
                            pending.onSuccess();
                        } else {
                            // A success answer without an access token is reported as a parse
                            // error, code 1004.
                            pending.onError(ErrorResult.TYPE_PARSE_ERROR.getCode(), "no access token");
                        }
                    }

                    @Override
                    public void doError(int statusCode, int errorCode, String errorMsg) {
                        IOauthCallback pending = takeOauthCallback(callback);
                        if (pending != null) {
                            pending.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * The request keeps running; a valid token in its answer is still saved, but no callback is
     * told.
     */
    public void releaseOauth() {
        mOauthCallback = null;
    }

    /**
     * Unbinds the device on the server, then forgets it.
     */
    public void removeDevice(final DuerDevice device, final IResponseCallback callback) {
        new HomeApi().unbindDevice(mContext, device.getDeviceId(), device.getClientId(),
                new NetResultCallBack<Object>() {
                    @Override
                    public void doSuccess(int statusCode, Object data) {
                        // The device leaves the map only after the server confirmed the unbind; on
                        // error it stays.
                        mDevices.remove(device.getDeviceId());
                        callback.onFinish(0, "");
                    }

                    @Override
                    public void doError(int statusCode, int errorCode, String errorMsg) {
                        callback.onFinish(errorCode, errorMsg);
                    }
                });
    }

    /**
     * 0 when the device is among the user's bound devices, else TYPE_DEVICE_NOT_BOUND or the
     * request's error.
     */
    public void queryDeviceStatus(Context context, final DuerDevice device, final IResponseCallback callback) {
        // Asks only for the devices of this device's client id, then looks for its device id in
        // that list.
        new UserApi().getDeviceList(context, new String[]{device.getClientId()},
                new NetResultCallBack<DeviceListBean>() {
                    @Override
                    public void doSuccess(int statusCode, DeviceListBean data) {
                        if (callback == null) {
                            return;
                        }
                        if (isBound(data, device.getDeviceId())) {
                            // On success the response string is the device id, not a message.
                            callback.onFinish(0, device.getDeviceId());
                        } else {
                            callback.onFinish(ErrorResult.TYPE_DEVICE_NOT_BOUND.getCode(),
                                    ErrorResult.TYPE_DEVICE_NOT_BOUND.getMsg());
                        }
                    }

                    @Override
                    public void doError(int statusCode, int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onFinish(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * The device is verified when it is bound to this user.
     */
    public void verifyDeviceUser(final DuerDevice device) {
        // Uses the stored context; a failure or a not-bound answer leaves the device unverified.
        queryDeviceStatus(mContext, device, new IResponseCallback() {
            @Override
            public void onFinish(int resultCode, String response) {
                if (resultCode == 0) {
                    device.setVerifySucc();
                }
            }
        });
    }

    /**
     * Renames the device on the server; the name is kept here once the server took it.
     */
    public void renameDevice(final Context context, final String name, final String clientId,
                             final String deviceId, final IResponseCallback callback) {
        DeviceInfoPayLoad info = new DeviceInfoPayLoad();
        info.setClientId(clientId);
        info.setDeviceId(deviceId);
        // Sends the field name and its new value with a payload naming the device by client id and
        // device id.
        new HomeApi().updateDevice(context, "name", name, info, new NetResultCallBack<Object>() {
            @Override
            public void doSuccess(int statusCode, Object data) {
                // Stored under nameKey; for client c1 and device d9 the key is name_c1_d9.
                prefs(context).edit().putString(nameKey(clientId, deviceId), name).apply();
                if (callback != null) {
                    callback.onFinish(0, name);
                }
            }

            @Override
            public void doError(int statusCode, int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFinish(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * @return the name last set here, or null
     */
    public String getDeviceName(Context context, String clientId, String deviceId) {
        // Reads only names saved by renameDevice on this install; a device renamed elsewhere gives
        // null.
        return prefs(context).getString(nameKey(clientId, deviceId), null);
    }

    private void refreshToken(final String clientId, final String deviceId) {
        final Context context = mContext;
        new HomeApi().refreshToken(context, clientId, deviceId, new NetResultCallBack<BaiduOauthToken>() {
            @Override
            public void doSuccess(int statusCode, BaiduOauthToken token) {
                // An answer without an access token leaves the old token in place.
                if (token != null && !TextUtils.isEmpty(token.getAccessToken())) {
                    saveToken(context, token, clientId, deviceId);
                }
            }

            @Override
            public void doError(int statusCode, int errorCode, String errorMsg) {
                // Failure is only logged; the old token remains and isLoggedIn stays false.
                ConsoleLogger.printWarnInfo(DuerApp.class, "token refresh failed: " + errorMsg);
            }
        });
    }

    private void saveToken(Context context, BaiduOauthToken token, String clientId, String deviceId) {
        // For expires_in 3600 saved at time T, the expiry stored is T + 3,600,000 ms; apply writes
        // to disk in the background.
        prefs(context).edit()
                .putString(KEY_TOKEN, token.getAccessToken())
                .putLong(KEY_EXPIRES_AT, System.currentTimeMillis() + token.getExpiresIn() * 1000)
                .putString(KEY_CLIENT_ID, clientId)
                .putString(KEY_DEVICE_ID, deviceId)
                .apply();
        // WebUtils gets the new token with the Bearer prefix at once, so pages use it without
        // waiting for init.
        WebUtils.setToken("Bearer " + token.getAccessToken());
    }

    /**
     * Synchronized compare-and-clear: returns the callback only while it is still the pending one,
     * so a login replaced by a newer one or cut off by releaseOauth stays silent.
     */
    private synchronized IOauthCallback takeOauthCallback(IOauthCallback callback) {
        if (mOauthCallback != callback) {
            return null;
        }
        mOauthCallback = null;
        return callback;
    }

    private static boolean isBound(DeviceListBean list, String deviceId) {
        // No list object, or one whose list is null, means not bound.
        if (list == null || list.getList() == null) {
            return false;
        }
        for (DeviceBean bean : list.getList()) {
            // TextUtils.equals treats two nulls as equal, so a null device id matches a bean whose
            // id is null.
            if (TextUtils.equals(deviceId, bean.getDeviceId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null ids become the text "null" inside the key.
     */
    private static String nameKey(String clientId, String deviceId) {
        return "name_" + clientId + "_" + deviceId;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
