/*
 * Response wrapper parsed from JSON by parse. result carries the story list, while errcode and
 * errmsg are left out of fastjson serialization. isOK reports success only when errcode is 0.
 */
package com.ks.kaishustory.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class ProductListBean implements Serializable {

    public List<StoryBean> result;

    @JSONField(serialize = false)
    public int errcode;

    @JSONField(serialize = false)
    public String errmsg;

    public static ProductListBean parse(String json) {
        return (ProductListBean) BeanParseUtil.parse(json, ProductListBean.class);
    }

    @JSONField(serialize = false)
    public boolean isOK(){
        if (errcode == 0){
            return true;
        }
        return false;
    }

}
