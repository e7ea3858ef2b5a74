package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Plain result of a request, with the server's message.
 */
public class CommonResult implements Serializable {

    /**
     * Server message as sent; may be null when the response has none.
     */
    public String responseMessage;
}
