package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 标签下的更多专辑 / 训练营: one page of albums or camps, whether more follow, and the page.
 */
public class TagAblumListEntity implements Serializable {

    public List<AblumBean> ablumlist;
    public List<StoryAblumCampMultiForQinzi> camplist;
    /**
     * Load further pages only while this is true. page is the page this answer holds.
     */
    public boolean cancontinued;// 是否还有下一页
    public int page;

    public List<StoryAblumCampMultiForQinzi> getCampList() {
        return camplist;
    }
}
