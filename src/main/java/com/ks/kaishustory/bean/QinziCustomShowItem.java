package com.ks.kaishustory.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * A row of the 微课 home list: either a group header (isHeader, layoutItemList) or one entry of
 * that group, copied from its CusQinziRowLayoutItem. Its item type is ITEM_HEADER for a header,
 * else the entry's layout.
 */
public class QinziCustomShowItem implements MultiItemEntity, Serializable {

    /**
     * Negative, to keep it apart from the entry layouts that serve as item types.
     */
    public static final int ITEM_HEADER = -1;

    public boolean isHeader;
    /**
     * Set only on header rows; entry rows copy the entry's fields below instead.
     */
    public MmkwLayoutItemListData.MmkwLayoutItemResultData.MmkwLayoutItemList layoutItemList;

    public int tagType;
    public String year;
    public String HomeTagJumpUtil_tagid;
    public String HomeTagJumpUtil_intro;
    public int layout;
    public int showIndex;
    public String title;
    public List<StoryBean> sections;
    public List<StoryBean> bookItems;
    public List<StoryBean> periodizedbooks;
    public StoryBean playvoice;
    public StoryBean playvoicebook;
    public String playvoicebookthumbnailurl;
    public String playvoicethumbnailurl;

    @Override
    public int getItemType() {
        // A header ignores layout, so its type is ITEM_HEADER; an entry's view follows its layout.
        return isHeader ? ITEM_HEADER : layout;
    }
}
