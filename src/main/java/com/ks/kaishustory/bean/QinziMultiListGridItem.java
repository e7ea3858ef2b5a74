package com.ks.kaishustory.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * A grid row of a mixed list holding two or three stories / albums side by side.
 */
public class QinziMultiListGridItem implements MultiItemEntity, Serializable {

    public int itemType;
    public List<StoryAlbumModel> storyAlbumModelList;

    @Override
    public int getItemType() {
        return itemType;
    }
}
