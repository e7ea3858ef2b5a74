package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果: one page of stories, the total number of matching stories, and the matching albums
 * (albumhPage).
 */
public class SearchResultBean implements Serializable {

    public List<StoryBean> list;
    /**
     * Counts all matching stories, so it can exceed the list.size() of this page.
     */
    private int total;
    private List<AblumBean> albumhPage;

    public List<StoryBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setAlbumhPage(List<AblumBean> albumhPage) {
        this.albumhPage = albumhPage;
    }

    /**
     * Albums count as present when albumhPage holds any; its items are not read here.
     */
    public boolean isAlbumHasMore() {
        // A null list and an empty list both give false.
        return albumhPage != null && !albumhPage.isEmpty();
    }
}
