/*
 * ORMLite entity that maps one chat message to a row of tb_chat_message, with a generated integer
 * key plus content, message id and device id columns.
 */
package com.baidu.duer.smartmate.proxy.bean;

import com.baidu.duer.libcore.module.db.IEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_chat_message")
public class ChatMsgVO implements IEntity {
    /**
     * The id field sets no column name, so ORMLite uses the field name, which matches this
     * constant.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_MESSAGEID = "messageId";
    public static final String COLUMN_DEVICEID = "deviceId";


    /**
     * Assigned by the database on insert; an object not yet stored reads 0.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_CONTENT)
    private String content;

    @DatabaseField(columnName = COLUMN_DEVICEID)
    private String deviceId;

    @DatabaseField(columnName = COLUMN_MESSAGEID)
    private String messageId;


    //————————————————————————————————GETTER、SETTER方法区————————————————————————————


    public String getContent() {
        return content;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getId() {
        return id;
    }


    public String getMessageId() {
        return messageId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeviceId(String deviceId) {
        // A null device id is stored as an empty string, so rows written through this setter never
        // hold null here; content and messageId get no such substitution.
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public void setId(int id) {
        this.id = id;
    }


    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

}
