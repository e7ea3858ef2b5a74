package com.ks.kaishustory.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the story home list, made from one layout; its view type is the layout.
 */
public class StoryCustomShowItem implements MultiItemEntity, Serializable {

    public int layout;
    public int itemType;
    public boolean bCainiLike;// 猜你喜欢
    public int page;// 所在页, 0 为第一页
    public StoryLayoutItem layoutItem;

    /**
     * One row per layout, in the order sent; null layouts are skipped. Missing data gives an
     * empty list.
     */
    public static List<StoryCustomShowItem> create(DayRecommendData data, int page) {
        List<StoryCustomShowItem> items = new ArrayList<>();
        if (data == null || data.list == null) {
            return items;
        }
        for (StoryLayoutItem layoutItem : data.list) {
            if (layoutItem == null) {
                continue;
            }
            StoryCustomShowItem item = new StoryCustomShowItem();
            item.layoutItem = layoutItem;
            item.layout = layoutItem.layout;
            item.itemType = layoutItem.layout;
            item.bCainiLike = layoutItem.cainilike;
            item.page = page;
            items.add(item);
        }
        return items;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
