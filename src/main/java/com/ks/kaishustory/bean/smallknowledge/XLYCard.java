package com.ks.kaishustory.bean.smallknowledge;

import java.io.Serializable;

/**
 * 入学通知卡: the notice image, the mini-program code and the camp.
 */
public class XLYCard implements Serializable {

    public String imgurl;
    public String qrCodeUrl;
    /**
     * A long, matching campId in the other camp beans.
     */
    public long campId;
}
