/*
 * Splits the multi-type comment page into a View that draws results and a Presenter that runs the
 * requests. The page calls Presenter methods, and answers come back through View callbacks:
 * refreshCommentData for a page of rows, or status callbacks that take a result or a success flag.
 */
package com.ks.kaishustory.pages.simple.viewmodel;

import android.support.v7.widget.RecyclerView;

import com.ks.kaishustory.bean.CommentMsgItem;
import com.ks.kaishustory.bean.CommentsCompatible;
import com.ks.kaishustory.bean.CommentsCompatibleViewModule;

import java.util.List;

/**
 * 多类型留言列表(CommentListMutiTypeActivity): 页面和它的 Presenter。
 */
public interface CommentListMutiTypeContract {

    interface View {

        /** 读 Intent 里的参数 */
        void initIntentData();

        /** 一页留言到了(第一页带标题行) */
        void refreshCommentData(CommentsCompatibleViewModule viewModule);

        void endRefreshView();

        /** 发表的留言(失败时为 null) */
        void doCommentStatus(CommentsCompatible comment);

        /** 留言列表没拿到 */
        void getCommentFailed();

        /**
         * isSuc is false when the delete request failed.
         */
        void deleteReplyStatus(boolean isSuc);

        /**
         * success is true even when no kept row matched the reply, in which case the reply is not
         * stored.
         */
        void doReplyMsgStatus(boolean success);

        /** 从消息进来时那条留言的 id, 否则为空 */
        String getStoryCommentId();
    }

    interface Presenter {

        /**
         * Results reach the View only after this call and until unSubscribe, so call it before the
         * first request.
         */
        void subscribe();

        /** 页面关了: 之后到的结果不再告诉页面 */
        void unSubscribe();

        /**
         * A pageNo of 1 or less restarts the list; higher pages append.
         */
        void getCommentList(String storyCommentId, int storyId, String groupType, int pageNo);

        void doCommentText(int storyId, String storyName, String groupType, String content);

        /** 回复第 index 行留言(data 是列表的数据), 成功后回复加在那一行下面 */
        void replyComment(int index, CommentMsgItem replyItem, List<CommentsCompatible> data);

        /** 删自己的回复, 成功后从那一行拿掉 */
        void deleteReply(int index, CommentMsgItem replyItem);

        /** 点赞或取消, 成功后刷新列表 */
        void likeComment(CommentsCompatible comment, RecyclerView.Adapter adapter);
    }
}
