package com.ks.kaishustory.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the story home list: the title row of a layout (itemType ITEM_TITLE), or one entry of
 * that layout (itemType is the layout's display style, content the entry). A layout without
 * entries that shows one thing itself (as the "guess you like" rows do) is a single entry row.
 */
public class StoryCustomShowItem implements MultiItemEntity, Serializable {

    public static final int ITEM_TITLE = 20001;

    public int layout;
    public int itemType;
    public boolean bCainiLike;// 猜你喜欢
    public int page;// 所在页, 0 为第一页
    public StoryLayoutItem layoutItem;
    public StoryLayoutItem content;// 条目, null for the title row

    /**
     * Per layout, in the order sent: a title row, then one row per entry; null layouts and
     * entries are skipped. Missing data gives an empty list.
     */
    public static List<StoryCustomShowItem> create(DayRecommendData data, int page) {
        List<StoryCustomShowItem> items = new ArrayList<>();
        // Null data or a null list gives an empty, mutable list, never null.
        if (data == null || data.list == null) {
            return items;
        }
        // E.g. layout A with 2 entries and layout B with its own story give 4 rows: A's title, A's
        // two entries, B.
        for (StoryLayoutItem layoutItem : data.list) {
            if (layoutItem == null) {
                continue;
            }
            // A layout with no list but its own album, product or story becomes one row, with
            // itself as content and no title row.
            if (layoutItem.list == null && (layoutItem.ablum != null || layoutItem.product != null || layoutItem.story != null)) {
                items.add(row(layoutItem, layoutItem.layout, layoutItem, page));
                continue;
            }
            // Otherwise a title row comes first even when list is null, so a layout with nothing
            // in it gives a lone title.
            items.add(row(layoutItem, ITEM_TITLE, null, page));
            if (layoutItem.list != null) {
                for (StoryLayoutItem entry : layoutItem.list) {
                    if (entry != null) {
                        items.add(row(layoutItem, layoutItem.layout, entry, page));
                    }
                }
            }
        }
        return items;
    }

    private static StoryCustomShowItem row(StoryLayoutItem layoutItem, int itemType, StoryLayoutItem content, int page) {
        StoryCustomShowItem item = new StoryCustomShowItem();
        item.layoutItem = layoutItem;
        // Every row, the title included, carries the layout's own layout value and cainilike flag.
        item.layout = layoutItem.layout;
        item.itemType = itemType;
        item.bCainiLike = layoutItem.cainilike;
        item.page = page;
        item.content = content;
        return item;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
