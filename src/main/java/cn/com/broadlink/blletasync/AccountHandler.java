package cn.com.broadlink.blletasync;

import android.text.TextUtils;

import cn.com.broadlink.account.BLAccount;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves the account requests of the async layer: a raw HTTP request to the account service,
 * made as the logged-in user.
 */
final class AccountHandler {

    private static AccountHandler instance;

    private AccountHandler() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    static synchronized AccountHandler getInstance() {
        if (instance == null) {
            instance = new AccountHandler();
        }
        return instance;
    }

    /**
     * "AccountCommonHttpRequest" with head, body and urlPath gives the service's answer as it is;
     * any other action gives -3007.
     */
    String handleRequest(String action, JSONObject params) {
        // action must not be null.
        if (!action.equals("AccountCommonHttpRequest")) {
            return ResponseCodec.buildStatus(-3007);
        }
        JSONObject head = params.optJSONObject("head");
        JSONObject body = params.optJSONObject("body");
        // Both a missing urlPath and an empty one give -3002.
        String path = params.optString("urlPath", null);
        if (head == null || body == null || TextUtils.isEmpty(path)) {
            return ResponseCodec.buildStatus(-3002);
        }
        Map<String, String> headers = new HashMap<>();
        Iterator<String> keys = head.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is turned into text: 5 becomes "5" and a JSON null becomes "null".
            headers.put(key, String.valueOf(head.opt(key)));
        }
        // Returns null, not a status JSON, when the request fails or the answer is not 200.
        return BLAccount.httpRequest(path, headers, body.toString());
    }
}
