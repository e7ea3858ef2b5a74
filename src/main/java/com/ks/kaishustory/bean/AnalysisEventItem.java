package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * One behaviour event of an access-log upload; the list is sent as JSON, one object per event.
 */
public class AnalysisEventItem implements Serializable {

    public String page;
    public String event;
    public String contentid;
    public String contenttype;
    public String extra;

    /**
     * Stores the values as given, null included; the field names are the keys of each uploaded
     * object.
     */
    public AnalysisEventItem(String page, String event, String contentid, String contenttype, String extra) {
        this.page = page;
        this.event = event;
        this.contentid = contentid;
        this.contenttype = contenttype;
        this.extra = extra;
    }
}
