package cn.com.broadlink.blletasync;

import android.util.Base64;

import cn.com.broadlink.base.BLCommonTools;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON answers of the async layer, and the sealing of the device cookie that travels in them.
 */
final class ResponseCodec {

    // The cookie's AES key, derived from this class's name
    private static final SecretKeySpec KEY = new SecretKeySpec(
            BLCommonTools.md5Bytes(ResponseCodec.class.getName().getBytes()), "AES");

    private ResponseCodec() {
    }

    /**
     * {"status": status, "msg": "success" or "failed"}.
     */
    static String buildStatus(int status) {
        return buildResponse(status, null);
    }

    /**
     * {"status": status, "msg": ...} with the entries of data added (a "msg" in data wins).
     */
    static String buildResponse(int status, Map<String, Object> data) {
        JSONObject response = new JSONObject();
        try {
            response.put("status", status);
            // msg follows only from status: 0 gives "success", anything else gives "failed".
            response.put("msg", status == 0 ? "success" : "failed");
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    // Data entries go in after status and msg, so a "status" or "msg" in data
                    // replaces them. A null value drops its key.
                    response.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // A value JSON cannot hold, such as NaN, stops here, and the entries put so far are
            // still returned.
            BLCommonTools.logException(e);
        }
        return response.toString();
    }

    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            // NO_WRAP keeps the text on one line. decrypt must decode with the same flag.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            BLCommonTools.logException(e);
            // Returns null on failure, for example when text is null.
            return null;
        }
    }

    /**
     * The text that encrypt sealed, or null when it was not sealed by encrypt.
     */
    static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            // Returns null for a null text, bad Base64 or bad padding.
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            BLCommonTools.logException(e);
            return null;
        }
    }
}
