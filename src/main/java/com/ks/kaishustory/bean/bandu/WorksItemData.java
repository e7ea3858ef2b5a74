package com.ks.kaishustory.bean.bandu;

import java.io.Serializable;

/**
 * 我的作品: each item also carries the user's total number of works.
 */
public class WorksItemData implements Serializable {

    private int totalcount;

    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }
}
