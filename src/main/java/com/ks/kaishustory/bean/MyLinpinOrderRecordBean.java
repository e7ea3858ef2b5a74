/*
 * Pairs a total with one page of LingquRecordBean records. Because list covers only the current
 * page, its size can be below totalEffectSize; for example, 25 receivers shown 10 per page gives
 * 10 records with a total of 25.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 礼品卡领取记录: totalEffectSize counts the receivers, list holds the records of this page.
 */
public class MyLinpinOrderRecordBean implements Serializable {

    private int totalEffectSize;
    private List<LingquRecordBean> list;

    public int getTotalEffectSize() {
        return totalEffectSize;
    }

    public void setTotalEffectSize(int totalEffectSize) {
        this.totalEffectSize = totalEffectSize;
    }

    public List<LingquRecordBean> getList() {
        return list;
    }

    public void setList(List<LingquRecordBean> list) {
        this.list = list;
    }
}
