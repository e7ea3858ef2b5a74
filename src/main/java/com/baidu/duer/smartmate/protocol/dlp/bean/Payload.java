package com.baidu.duer.smartmate.protocol.dlp.bean;

import java.io.Serializable;

/**
 * Base of the payloads that the device protocol carries.
 */
public class Payload implements Serializable {
}
