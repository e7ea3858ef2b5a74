package com.ks.kaishustory.bean.trainingcamp;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * A post in a camp (discussion, clock-in or homework) with its comments and replies, or one of
 * the title and placeholder rows of the list, told apart by itemType (101 current title, 102
 * current post, 103 count title, 105 no data).
 */
public class CampCommentItemData implements Serializable, MultiItemEntity {

    /**
     * Picks the row type: 101, 102, 103 or 105 as listed above. A row that never set it reads 0.
     */
    public int itemType;
    public int commentId;
    public long campId;
    public long stageId;
    public long contentId;
    public String productId;
    public String contentName;
    public String nickname;// 发帖人
    public String comment;// 帖子的文字
    public int contentType;// 1 讨论 2 打卡 3 作业
    public String campTitle;
    public String taskContent;// 作业内容
    public String userPic;
    public int readStatus;
    public int commentCount;
    /**
     * Comments and replies share one item class, and commentType on each item tells them apart.
     */
    public List<CampCommentMsgItem> commentList;// 点评
    public List<CampCommentMsgItem> replyList;// 回复
    public boolean showReplayList;
    public boolean isShowBottomLine;
    public String itemTitle;
    public int totalCount;
    public String nodataText;

    /**
     * The multi-type adapter picks the row layout from this value.
     */
    @Override
    public int getItemType() {
        return itemType;
    }
}
