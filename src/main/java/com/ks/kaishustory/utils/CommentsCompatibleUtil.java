/*
 * Builds the rows of a multi-type comment list. A server Comment becomes an ITEM_TYPE_COMMENT row
 * by copying its fields one for one, while a title row uses a type chosen by the caller and reuses
 * the comment and head-image fields for its title text and icon.
 */
package com.ks.kaishustory.utils;

import com.ks.kaishustory.bean.Comment;
import com.ks.kaishustory.bean.CommentMsgItem;
import com.ks.kaishustory.bean.CommentsCompatible;

import java.util.ArrayList;

/**
 * 把各种评论转成多类型评论列表的一行。
 */
public class CommentsCompatibleUtil {

    /** 普通评论行 */
    public static final int ITEM_TYPE_COMMENT = 100;

    public static CommentsCompatible transformViewModule(Comment comment) {
        // A null comment gives a null row, so callers adding rows to a list must check for it.
        if (comment == null) {
            return null;
        }
        CommentsCompatible item = new CommentsCompatible();
        item.setItemType(ITEM_TYPE_COMMENT);
        item.setCommentId(comment.storycommentid);
        item.setComment(comment.comment);
        item.setHeadImgUrl(comment.headimgurl);
        // The time arrives as a string; it is trimmed and parsed, so " 123 " gives 123, and null
        // or non-numeric text gives 0.
        item.setCreateTime(parseTime(comment.createtime));
        item.setType(comment.type);
        item.setDuration(comment.duration);
        item.setDelStatus(comment.delstatus);
        item.setIstop(comment.istop);
        item.setIsboutique(comment.isboutique);
        item.setCurrentMsg(comment.isCurrentMsg);
        item.setSendFaild(comment.isSendFaild);
        item.setUserId(comment.userid);
        item.setNickName(comment.nickname);
        item.setLikeCount(comment.likecount);
        item.setLiked(comment.islike);
        item.setMedias(comment.medias);
        // A null reply list becomes a new empty list, so rows built here never carry a null reply
        // list.
        item.setReplyList(comment.replylist == null ? new ArrayList<CommentMsgItem>() : comment.replylist);
        return item;
    }

    /**
     * 标题行：title 显示的标题，iconUrl 标题前的图标 (可为 null)。
     */
    public static CommentsCompatible addViewModuleTitle(int itemType, String title, String iconUrl) {
        CommentsCompatible item = new CommentsCompatible();
        item.setItemType(itemType);
        // The title text goes in the comment field and the icon URL goes in the head-image field.
        item.setComment(title);
        item.setHeadImgUrl(iconUrl);
        return item;
    }

    private static long parseTime(String time) {
        try {
            return time == null ? 0 : Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
