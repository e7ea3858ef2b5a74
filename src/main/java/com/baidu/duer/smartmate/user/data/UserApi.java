/*
 * Wraps the user-related HTTP calls. Most methods fill a parameter map and pass it to inherited
 * BaseApi request helpers, together with a URL and a BaseParser for the expected result type, and
 * results come back through the given NetResultCallBack. The two device-list methods join the
 * client ids into one comma-separated query value and stop early when the array is empty.
 * checkServerStatus skips those helpers and sends its own OkHttp request with a bearer token and
 * short timeouts. It reports the outcome through an IResponseWithParamCallback on OkHttp's
 * background callback thread.
 */
package com.baidu.duer.smartmate.user.data;

import android.content.Context;

import com.baidu.duer.libcore.api.BaseApi;
import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.net.result.ErrorResult;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.out.bean.DeviceListBean;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.user.bean.DumiUserInfo;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UserApi extends BaseApi {

    public void getUserInfo(Context context, NetResultCallBack<DumiUserInfo> callBack) {
        Map<String, String> domainHeader = new HashMap<>();
        Map<String, String> param = new HashMap<>();
        // Both maps are sent empty. The reply is parsed into DumiUserInfo.
        requestGetWithHeader(context, null, Config.USER_INFO_URL, domainHeader, param, new BaseParser<DumiUserInfo>(DumiUserInfo.class), callBack);
    }

    public void getOauthInfo(Context context, String newToken, NetResultCallBack<Object> callBack) {
        Map<String, Object> params = new HashMap<>();
        // The newToken argument is sent as the oauth_type query value.
        params.put("oauth_type", newToken);
        requestGet(context, Config.OAUTH_INFO_URL, params, new BaseParser<Object>(Object.class), callBack);

    }


    /**
     * 提交客户端id
     *
     * @param context
     * @param userId        用户id
     * @param clientIdArray 客户端id列表
     */
    public void postClientIds(Context context, String userId, String clientIdArray, NetResultCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("client_id", userId);
        params.put("client_id_array", clientIdArray);
        requestPostWithStrParam(context, Config.CLIENT_ID_URL, params, new BaseParser<Object>(Object.class), callBack);
    }

    public void requestWithCodeAndDebug(Context context, final String path, String code, boolean debug, NetResultCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        // code and debug are written directly into the URL, and debug becomes 1 or 0. For example,
        // code "ab" with debug true gives path?code=ab&debug=1.
        requestGet(context, null, String.format(path + "?code=%s&debug=%d", code, debug ? 1 : 0), params, new BaseParser<Object>(Object.class), callBack);
    }


    @Deprecated
    public void getDeviceListJson(Context context, String[] clientId, NetResultCallBack<JsonObject> callBack) {
        // A null or empty array reports TYPE_PARAM_EMPTY and sends no request. The callback may be
        // null, in which case nothing is reported.
        if (clientId == null || clientId.length == 0) {
            if (callBack != null) {
                callBack.doError(0, ErrorResult.TYPE_PARAM_EMPTY.getCode(), ErrorResult.TYPE_PARAM_EMPTY.getMsg());
            }
            return;
        }

        StringBuffer sb = new StringBuffer();
        for (String id : clientId) {
            sb.append(id).append(",");
        }

        String newClientId = sb.toString();
        // Each id is appended with a trailing comma, so the last comma is removed here. For
        // example, {"a","b"} builds "a,b," and becomes "a,b".
        if (newClientId.endsWith(",")) {
            newClientId = newClientId.substring(0, newClientId.length() - 1);
        }
        Map<String, String> domainHeader = new HashMap<>();
        Map<String, String> params = new HashMap<>(); //url参数

        params.put("client_id", newClientId);
        // The URL already carries no_app=1, and client_id is added through the params map. The
        // reply is parsed as a raw JsonObject.
        requestGet(context, null, 0, "https://xiaodu.baidu.com/saiya/device/list?no_app=1", params, domainHeader, new BaseParser<JsonObject>(JsonObject.class), false, callBack);

    }

    public void checkServerStatus(String token, final IResponseWithParamCallback<String> callback) {
        // With no callback there is nowhere to report the result, so no request is made.
        if (callback == null) {
            return;
        }

        // Each call builds its own client with no retries and 5-second connect, write and read
        // timeouts, so an unreachable server fails quickly.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(Config.USER_INFO_URL)
                .header("authorization", "Bearer " + token)
                .build();


        // the bearer token is left out of the log
        ConsoleLogger.printInfo(UserApi.class, "ServerStatus Request: " + request.headers().newBuilder().removeAll("authorization").build().toString());

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures are reported as code -1 with the requested URL.
                callback.onError(-1, call.request().url().toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful covers 2xx statuses. The success value is the Content-Length header
                // as a string, or "-1" when that header is absent.
                if (response.isSuccessful()) {
                    callback.onSuccess(response.header("content-length", "-1"));
                } else {
                    // A non-2xx reply passes its HTTP status code and the requested URL to
                    // onError.
                    callback.onError(response.code(), call.request().url().toString());
                }
            }
        });
    }

    public void getDeviceList(Context context, String[] clientId, NetResultCallBack<DeviceListBean> callBack) {
        // This works the same way as getDeviceListJson, except that the reply is parsed into
        // DeviceListBean.
        if (clientId == null || clientId.length == 0) {
            if (callBack != null) {
                callBack.doError(0, ErrorResult.TYPE_PARAM_EMPTY.getCode(), ErrorResult.TYPE_PARAM_EMPTY.getMsg());
            }
            return;
        }

        StringBuffer sb = new StringBuffer();
        for (String id : clientId) {
            sb.append(id).append(",");
        }

        String newClientId = sb.toString();
        if (newClientId.endsWith(",")) {
            newClientId = newClientId.substring(0, newClientId.length() - 1);
        }
        Map<String, String> domainHeader = new HashMap<>();
        Map<String, String> params = new HashMap<>(); //url参数

        params.put("client_id", newClientId);
        requestGet(context, null, 0, "https://xiaodu.baidu.com/saiya/device/list?no_app=1", params, domainHeader, new BaseParser<DeviceListBean>(DeviceListBean.class), false, callBack);

    }

}
