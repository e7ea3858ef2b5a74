package com.baidu.duer.smartmate.protocol.dlp.bean;

import java.util.UUID;

/**
 * Header of a protocol message: which directive or event it is, and its ids.
 */
public class Header {
    private String namespace;
    private String name;
    private String messageId;
    private String dialogRequestId;

    /**
     * A new header gets fresh ids.
     */
    public Header(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
        // Both ids are random UUIDs, so two headers made with the same namespace and name still
        // differ.
        this.messageId = UUID.randomUUID().toString();
        this.dialogRequestId = UUID.randomUUID().toString();
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getMessageId() {
        return messageId;
    }
}
