package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A row of the 微课 home list: either a group header (isHeader, layoutItemList) or one entry of
 * that group, copied from its CusQinziRowLayoutItem.
 */
public class QinziCustomShowItem implements Serializable {

    public boolean isHeader;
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
}
