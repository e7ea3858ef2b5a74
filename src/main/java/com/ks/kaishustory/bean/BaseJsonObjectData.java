package com.ks.kaishustory.bean;

/**
 * Response of the K-coin balance query.
 */
public class BaseJsonObjectData extends PublicUseBean<BaseJsonObjectData> {

    /**
     * Kept as text as sent; parse it before doing arithmetic.
     */
    public String kbcount;// K币余额

    public static BaseJsonObjectData parse(String json) {
        return BeanParseUtil.parse(json, BaseJsonObjectData.class);
    }
}
