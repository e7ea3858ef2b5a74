package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's collected products; code is the request status.
 */
public class CollectionsBean implements Serializable {

    /**
     * A String, not an int like errcode elsewhere; compare it as text.
     */
    public String code;
    public Result result;

    public static class Result implements Serializable {

        public List<CommonProductsBean> list;
    }
}
