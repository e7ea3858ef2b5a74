/*
 * Builds request parameters and response parsers for the home screen's server calls and hands them
 * to request helpers inherited from DuerBaseApi, so results arrive only through the supplied
 * callback. Each method fills a fresh string map, picks a BaseParser either by target class or
 * through a Builder, and issues a GET or a string-parameter POST. getServerStatus instead
 * delegates to a RemoteDlpClient created for that call. The methods share no state, so they can be
 * called in any order.
 */
package com.baidu.duer.smartmate.home.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.data.DuerBaseApi;
import com.baidu.duer.smartmate.home.bean.AppInfo;
import com.baidu.duer.smartmate.home.bean.DirectiveBean;
import com.baidu.duer.smartmate.home.bean.DirectiveBeanDeserializer;
import com.baidu.duer.smartmate.out.BaiduOauthToken;
import com.baidu.duer.smartmate.out.bean.ProductInfo;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;
import com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo.DeviceInfoPayLoad;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.RemoteDlpClient;
import com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean.ServerStatus;
import com.baidu.duer.smartmate.web.utils.WebUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeApi extends DuerBaseApi {

    /**
     * 获取APP相关信息, path={@link Config#PRODUCT_INFO_URL}
     *
     * @param context        上下文
     * @param clientId       产品id
     * @param netResultCallBack 网络数据回调
     */
    @Deprecated
    public void getAppInfo(Context context, String clientId, NetResultCallBack<AppInfo>
            netResultCallBack) {
        // A null context returns at once and the callback is never invoked; getServerStatus,
        // getDirectives and getProductInfo behave the same way.
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        BaseParser.Builder builder = new BaseParser.Builder();
        builder.setTarget(AppInfo.class);
        builder.setType(BaseParser.Builder.Type.model);
        BaseParser BaseParser = new BaseParser(builder);
        // Same endpoint and parameters as getProductInfo; only the parse target differs.
        requestGet(context, Config.PRODUCT_INFO_URL, params, BaseParser, netResultCallBack);
    }

    /**
     * 获取OAuth Token
     *
     * @param context           上下文
     * @param appKey            平台授权appKey
     * @param deviceUniqueId    设备唯一标识
     * @param netResultCallBack 网络数据回调
     */
    public void getOauthToken(Context context, String appKey, String deviceUniqueId,
                              NetResultCallBack<BaiduOauthToken> netResultCallBack) {
        HashMap<String, String> param = new HashMap<>();
        param.put("cuid", deviceUniqueId);
        param.put("client_id", appKey);
        // getOauthToken and refreshToken send these three identical parameters and differ only in
        // endpoint.
        param.put("scope", "basic");
        BaseParser parser = new BaseParser(BaiduOauthToken.class);
        requestPostWithStrParam(context, "https://xiaodu.baidu.com/saiya/device/oauth", param,
                parser, netResultCallBack);
    }

    /**
     * 获取设备服务端状态
     *
     * @param context             context
     * @param productId           productId
     * @param deviceUniqueId      deviceUniqueId
     * @param iResponseWithParams 回调
     */
    public void getServerStatus(Context context, String productId, String deviceUniqueId,
                                IResponseWithParamCallback<ServerStatus> iResponseWithParams) {
        if (context == null) {
            return;
        }
        // A new client is built for each call, combining the current server URL and this app's
        // cuid from DuerApp with the device identifiers.
        RemoteDlpClient remoteDlpClient = new RemoteDlpClient(WebUtils.getServerUrl(), productId,
                deviceUniqueId, DuerApp.getInstance().getCuid(context), 0, true, null);
        remoteDlpClient.requestServerStatus(iResponseWithParams);
    }

    /**
     * 新增或更新设备信息
     *
     * @param context           上下文
     * @param modifyMethod      修改项，modifyMethod: name-设备名称 tone-提示音
     * @param modifyInfo        修改的信息
     * @param deviceInfoPayload deviceInfoPayload 设备信息
     * @param netResultCallback 回调
     */
    public void updateDevice(Context context, String modifyMethod, String modifyInfo,
                             DeviceInfoPayLoad deviceInfoPayload, NetResultCallBack netResultCallback) {
        // deviceInfoPayload must be non-null, because its getters are called without a check.
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", deviceInfoPayload.getClientId());
        params.put("cuid", deviceInfoPayload.getDeviceId());
        // Only the exact strings name and tone add a field; for any other modifyMethod, modifyInfo
        // is dropped and only the identity and device fields go out.
        if ("name".equals(modifyMethod)) {
            params.put("name", modifyInfo);
        }
        if ("tone".equals(modifyMethod)) {
            params.put("tone", modifyInfo);
        }
        // Each optional device field is sent only when non-null: an empty string is still sent,
        // while a null leaves the key out.
        if (deviceInfoPayload.getDeviceVersion() != null) {
            params.put("device_version", deviceInfoPayload.getDeviceVersion());
        }
        if (deviceInfoPayload.getSoftwareVersion() != null) {
            params.put("software_version", deviceInfoPayload.getSoftwareVersion());
        }
        if (deviceInfoPayload.getMac() != null) {
            params.put("mac", deviceInfoPayload.getMac());
        }
        if (deviceInfoPayload.getIp() != null) {
            params.put("ip", deviceInfoPayload.getIp());
        }
        if (deviceInfoPayload.getSsid() != null) {
            params.put("ssid", deviceInfoPayload.getSsid());
        }
        BaseParser BaseParser = new BaseParser(Object.class);
        requestPostWithStrParam(context, "https://xiaodu.baidu.com/saiya/device/updateDevice", params,
                BaseParser, netResultCallback);
    }

    /**
     * 获取设备的指令列表
     *
     * @param context           上下文
     * @param productId         APP平台上申请的clientId
     * @param deviceUniqueID    设备的唯一标识
     * @param messageId         分页查询可以为空---first page
     * @param pageSize          每页获取的指令数目
     * @param netResultCallback 回调
     */
    public void getDirectives(Context context, String productId, String deviceUniqueID,
                              String messageId, int pageSize,
                              NetResultCallBack<List<DirectiveBean>> netResultCallback) {
        if (context == null) {
            return;
        }
        // For a null messageId and a pageSize of 20, the map holds client_id, device_id and
        // pagesize="20"; a messageId of "m1" would also add message_id=m1 to request a later page.
        Map<String, String> param = new HashMap<>();
        param.put("client_id", productId);
        param.put("device_id", deviceUniqueID);
        if (!TextUtils.isEmpty(messageId)) {
            param.put("message_id", messageId);
        }
        // A zero or negative page size leaves the key out entirely instead of sending it.
        if (pageSize > 0) {
            param.put("pagesize", pageSize + "");
        }

        BaseParser.Builder builder = new BaseParser.Builder();
        builder.setTarget(List.class);
        // The deserializer is registered for List.class, which is also the target, so the list
        // type goes through DirectiveBeanDeserializer to match the List<DirectiveBean> the
        // callback expects.
        builder.addDeserializer(List.class, new DirectiveBeanDeserializer());
        builder.setType(BaseParser.Builder.Type.list);
        BaseParser baseParser = new BaseParser(builder);

        requestPostWithStrParam(context, Config.DIRECTIVE_LIST_URL, param, baseParser, netResultCallback);
    }


    /**
     * Fetches product details for clientId from the same product-info endpoint as the deprecated
     * getAppInfo and parses them into a ProductInfo model.
     */
    public void getProductInfo(Context context, String clientId, NetResultCallBack<ProductInfo>
            netResultCallBack) {
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        BaseParser.Builder builder = new BaseParser.Builder();
        builder.setTarget(ProductInfo.class);
        builder.setType(BaseParser.Builder.Type.model);
        BaseParser BaseParser = new BaseParser(builder);
        requestGet(context, Config.PRODUCT_INFO_URL, params, BaseParser, netResultCallBack);
    }

    /**
     * Sends the same cuid, client_id and scope=basic parameters as getOauthToken to the refresh
     * endpoint, with a parser whose target is BaiduOauthToken.
     */
    public void refreshToken(Context context, String appKey, String deviceUniqueId,
                             NetResultCallBack<BaiduOauthToken> netResultCallBack) {
        HashMap<String, String> param = new HashMap<>();
        param.put("cuid", deviceUniqueId);
        param.put("client_id", appKey);
        param.put("scope", "basic");
        BaseParser parser = new BaseParser(BaiduOauthToken.class);
        requestPostWithStrParam(context, "https://xiaodu.baidu.com/saiya/device/refreshToken", param,
                parser, netResultCallBack);
    }

    /**
     * deviceId is sent under the cuid key, next to clientId, and the parser target is only a
     * generic Object.
     */
    public void unbindDevice(Context context, String deviceId, String clientId, NetResultCallBack netResultCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cuid", deviceId);
        params.put("client_id", clientId);
        BaseParser BaseParser = new BaseParser(Object.class);
        requestPostWithStrParam(context, "https://xiaodu.baidu.com/saiya/device/unbindDevice", params,
                BaseParser, netResultCallback);
    }
}
