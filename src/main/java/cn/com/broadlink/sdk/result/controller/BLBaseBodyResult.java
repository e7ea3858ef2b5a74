package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

/**
 * The answer of a cloud or server call, with its body as JSON text.
 */
public class BLBaseBodyResult extends BLBaseResult {

    /**
     * The full answer text, so the status and msg fields appear in it as well.
     */
    private String body;

    public void setBody(String body) { this.body = body; }

    public String a() { return body; }
}
