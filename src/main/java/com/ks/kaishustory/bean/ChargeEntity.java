/*
 * Holds one page of VIP products with the banners above it, the page number and whether another
 * page can be loaded. It only stores what its setters receive; lists are kept by reference, so a
 * caller changing a list it passed in also changes this entity.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the VIP product list, with the banners shown above it.
 */
public class ChargeEntity implements Serializable {

    private List<CommonProductsBean> list;
    private List<AdBanner> banners;
    private int page;
    private boolean canLoadMore;

    public List<CommonProductsBean> getList() {
        return list;
    }

    public void setList(List<CommonProductsBean> list) {
        this.list = list;
    }

    public List<AdBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<AdBanner> banners) {
        this.banners = banners;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isCanLoadMore() {
        return canLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }
}
