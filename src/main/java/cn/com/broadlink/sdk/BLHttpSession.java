package cn.com.broadlink.sdk;

import cn.com.broadlink.base.BLAccountLoginListener;
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLBaseHttpAccessor;
import cn.com.broadlink.base.BLCommonTools;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.base.BLTrustManager;
import cn.com.broadlink.networkapi.NetworkAPI;
import cn.com.broadlink.sdk.result.controller.BLBaseBodyResult;
import cn.com.broadlink.sdk.result.controller.BLDownloadScriptResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IR code service of the cloud, called as the logged-in user.
 */
public final class BLHttpSession implements BLAccountLoginListener {

    /**
     * One timeout for every post and download this session makes.
     */
    private static final int TIMEOUT = 30000;

    NetworkAPI networkApi;

    String loginId;

    String userId;

    @Override
    public void a(BLLoginResult loginResult) {
        // Until a login result arrives, both ids are null, and so are the userid and loginsession
        // headers built from them.
        userId = loginResult.getUserId();
        loginId = loginResult.getLoginSession();
    }

    /** The brands of a device category. */
    BLBaseBodyResult getIRCodeByIndex(int devtype) {
        return post(BLApiUrls.IRCode.BRANDS, "devtype", devtype);
    }

    /** The TV operators of an area. */
    BLBaseBodyResult getIRCodeByKey(String country, String province, String city) {
        return post(BLApiUrls.IRCode.PROVIDERS, "country", country, "province", province, "city", city);
    }

    /** The TV channels of an area's operator. */
    BLBaseBodyResult getIRCodeByRange(int locateid, int providerid) {
        return post(BLApiUrls.IRCode.CHANNELS, "locateid", locateid, "providerid", providerid);
    }

    /** The set-top box code files of an area's operator, for one brand. */
    BLBaseBodyResult getIRCodeListByType(int locateid, int providerid, int brandid) {
        return post(BLApiUrls.IRCode.STB_CODES, "locateid", locateid, "providerid", providerid, "brandid", brandid);
    }

    /** The code files of a device category's brand. */
    BLBaseBodyResult getIRCodeCount(int devtype, int brandid) {
        return post(BLApiUrls.IRCode.TV_CODES, "devtype", devtype, "brandid", brandid);
    }

    /** The cloud air conditioner code files of a brand. */
    BLBaseBodyResult getIRCodeList(int devtype, int brandid) {
        return post(BLApiUrls.IRCode.AC_CODES, "devtype", devtype, "brandid", brandid);
    }

    /**
     * Saves the code file at url to savePath. The status is the HTTP status: 200 when saved. The
     * file is kept as the cloud serves it; the key is not needed for that.
     */
    BLDownloadScriptResult downloadIRCode(String url, String savePath, String key) {
        BLDownloadScriptResult result = new BLDownloadScriptResult();
        // The returned code becomes the status as it is; only 200 counts as success.
        int code = BLBaseHttpAccessor.download(url, savePath, TIMEOUT, new BLTrustManager());
        result.setStatus(code);
        result.setMsg(code == 200 ? "success" : "download failed");
        return result;
    }

    /**
     * POSTs the name/value pairs as one JSON object; the answer's status and msg make the result
     * and the whole answer is its body.
     */
    private BLBaseBodyResult post(String path, Object... pairs) {
        BLBaseBodyResult result = new BLBaseBodyResult();
        JSONObject body = new JSONObject();
        try {
            // pairs must alternate a String name and its value. An odd count throws
            // ArrayIndexOutOfBoundsException, which the JSONException catch does not take.
            for (int i = 0; i < pairs.length; i += 2) {
                body.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // A refused value ends the loop, so the body goes out with only the pairs put before
            // it.
            BLCommonTools.logException(e);
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("userid", userId);
        headers.put("loginsession", loginId);
        String answer = BLBaseHttpAccessor.post(BLApiUrls.IRCode.buildUrl(path), headers,
                body.toString().getBytes(), TIMEOUT, new BLTrustManager());
        try {
            // A null or non-JSON answer lands in the catch, giving status FAILED and no body.
            JSONObject json = new JSONObject(answer);
            // A JSON answer without status counts as FAILED, and the body is kept whatever the
            // status says.
            result.setStatus(json.optInt("status", BLDeviceController.FAILED));
            result.setMsg(json.optString("msg", null));
            result.setBody(answer);
        } catch (Exception e) {
            result.setStatus(BLDeviceController.FAILED);
            result.setMsg("no answer from the cloud");
        }
        return result;
    }
}
