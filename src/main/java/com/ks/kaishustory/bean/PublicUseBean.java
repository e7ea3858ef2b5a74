/*
 * Generic response wrapper. parse passes only the raw class, so no type argument for T reaches the
 * parser. errcode and errmsg are not serialized, and isOK is true only when errcode is 0.
 */
package com.ks.kaishustory.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PublicUseBean<T> implements Serializable {

    public T result;

    @JSONField(serialize = false)
    public int errcode;

    @JSONField(serialize = false)
    public String errmsg;

    public static PublicUseBean parse(String json) {
        return (PublicUseBean) BeanParseUtil.parse(json, PublicUseBean.class);
    }

    @JSONField(serialize = false)
    public boolean isOK(){
        if (errcode == 0){
            return true;
        }
        return false;
    }

}
