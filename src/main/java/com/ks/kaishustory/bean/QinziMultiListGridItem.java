package com.ks.kaishustory.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * A grid row of a mixed list holding two or three stories / albums side by side. It is a row of
 * the 微课 lists (a QinziCustomShowItem) so that one adapter shows both kinds.
 */
public class QinziMultiListGridItem extends QinziCustomShowItem implements MultiItemEntity, Serializable {

    public int itemType;
    public List<StoryAlbumModel> storyAlbumModelList;

    @Override
    public int getItemType() {
        // Overrides the parent, so isHeader and layout do not pick the view type; set itemType
        // explicitly.
        return itemType;
    }
}
