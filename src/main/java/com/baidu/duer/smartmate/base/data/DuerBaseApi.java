package com.baidu.duer.smartmate.base.data;

import android.content.Context;

import com.baidu.duer.libcore.api.BaseApi;
import com.baidu.duer.smartmate.DuerApp;

import java.util.Map;

/**
 * Requests of the SDK's device apis: they also carry this app's cuid.
 */
public class DuerBaseApi extends BaseApi {

    @Override
    protected Map<String, String> commonHeaders(Context context) {
        Map<String, String> headers = super.commonHeaders(context);
        // Without a context no cuid header is added; the other common headers stay.
        if (context != null) {
            headers.put("cuid", DuerApp.getInstance().getCuid(context));
        }
        return headers;
    }
}
