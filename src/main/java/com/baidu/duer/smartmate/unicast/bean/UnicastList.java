/*
 * One page of unicast items parsed by Gson, with the current page number and the page count read
 * from the total_page key.
 */
package com.baidu.duer.smartmate.unicast.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnicastList {
    /**
     * Null when the list key is absent; the setter keeps the given reference.
     */
    List<UnicastItem> list;
    int page;
    @SerializedName("total_page")
    int totalPage;

    public List<UnicastItem> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setList(List<UnicastItem> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
