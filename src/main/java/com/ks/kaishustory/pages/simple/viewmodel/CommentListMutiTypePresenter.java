/*
 * Keeps the multi-type comment list's rows and runs its requests. getCommentList parses the JSON
 * page into a view module, turns each comment into a row via toRow, and appends the rows to mRows,
 * clearing it first for page 1 or lower. Posting a comment appends a row, and reply and
 * delete-reply edit the matching row's reply list in place. Every success handler returns early
 * unless subscribe() has been called and unSubscribe() has not been called since; the like failure
 * toast is shown regardless.
 */
package com.ks.kaishustory.pages.simple.viewmodel;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.Comment;
import com.ks.kaishustory.bean.CommentMsgItem;
import com.ks.kaishustory.bean.CommentsCompatible;
import com.ks.kaishustory.bean.CommentsCompatibleViewModule;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.StringJsonRequstCallback;
import com.ks.kaishustory.utils.CommentsCompatibleUtil;
import com.ks.kaishustory.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型留言列表的数据: 一页留言变成列表的行(第一页先是标题行 106, 从消息进来的那条是 102,
 * 其余 100), 发表、回复、删回复、点赞。行都记在这里, 回复的增删直接改那一行。
 */
public class CommentListMutiTypePresenter implements CommentListMutiTypeContract.Presenter {

    /**
     * Set by toRow when the parsed comment's isCurrentMsg is true.
     */
    public static final int TYPE_CURRENT_MSG = 102;
    /**
     * Type of the heading row that only the first page gets.
     */
    public static final int TYPE_TITLE = 106;
    /**
     * Rows asked for per page, sent as a string with each list request.
     */
    static final int PAGE_SIZE = 20;

    private final CommentListMutiTypeContract.View mView;
    /**
     * Every row handed to the View across pages, plus posted comments. row() searches it to find
     * the comment a reply belongs to.
     */
    private final List<CommentsCompatible> mRows = new ArrayList<>();
    private boolean mSubscribed;

    public CommentListMutiTypePresenter(CommentListMutiTypeContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {
        mSubscribed = true;
    }

    @Override
    public void unSubscribe() {
        mSubscribed = false;
    }

    @Override
    public void getCommentList(String storyCommentId, int storyId, String groupType, final int pageNo) {
        HttpRequestHelper.storyCommentList(KaishuApplication.getMasterUserId(), storyId, storyCommentId, String.valueOf(pageNo),
                String.valueOf(PAGE_SIZE), groupType, new StringJsonRequstCallback() {
                    @Override
                    public void onSuccess(int i, String s) {
                        if (!mSubscribed) {
                            return;
                        }
                        // Expected shape is data with storyinfo, totalcount, more and commentlist.
                        // storyinfo and each list entry are re-parsed from their string form into
                        // beans.
                        JSONObject data = JSON.parseObject(s).getJSONObject("data");
                        CommentsCompatibleViewModule module = new CommentsCompatibleViewModule();
                        module.setStoryInfo(JSON.parseObject(data.getString("storyinfo"), StoryBean.class));
                        module.setTotalCount(data.getIntValue("totalcount"));
                        module.setMore(data.getBooleanValue("more"));
                        List<CommentsCompatible> rows = new ArrayList<>();
                        // Page 1 or lower starts over: kept rows are dropped and the title row
                        // leads. For example, page 1 with 3 comments gives 4 rows, and page 2 with
                        // 3 comments gives 3.
                        if (pageNo <= 1) {
                            mRows.clear();
                            rows.add(CommentsCompatibleUtil.addViewModuleTitle(TYPE_TITLE, "全部留言", null));
                        }
                        JSONArray list = data.getJSONArray("commentlist");
                        // A missing commentlist gives no comment rows, so page 1 then holds only
                        // the title row.
                        for (int k = 0; list != null && k < list.size(); k++) {
                            rows.add(toRow(JSON.parseObject(list.getString(k), Comment.class)));
                        }
                        // mRows keeps the same row objects the module carries, so reply edits made
                        // through row() change those objects.
                        mRows.addAll(rows);
                        module.setCommonList(rows);
                        mView.refreshCommentData(module);
                    }

                    @Override
                    protected void onWrong(int i, String s) {
                        if (mSubscribed) {
                            mView.getCommentFailed();
                        }
                    }
                });
    }

    /** 一条留言成为一行 */
    static CommentsCompatible toRow(Comment comment) {
        CommentsCompatible row = CommentsCompatibleUtil.transformViewModule(comment);
        if (comment.isCurrentMsg) {
            row.setItemType(TYPE_CURRENT_MSG);
        }
        return row;
    }

    @Override
    public void doCommentText(int storyId, String storyName, String groupType, String content) {
        HttpRequestHelper.doCommendText(storyId, storyName, groupType, content, new StringJsonRequstCallback() {
            @Override
            public void onSuccess(int i, String s) {
                if (!mSubscribed) {
                    return;
                }
                JSONObject data = JSON.parseObject(s).getJSONObject("data");
                // The new comment comes from data.comment and is appended to the end of mRows.
                CommentsCompatible row = toRow(JSON.parseObject(data.getString("comment"), Comment.class));
                mRows.add(row);
                mView.doCommentStatus(row);
            }

            @Override
            protected void onWrong(int i, String s) {
                if (mSubscribed) {
                    ToastUtil.showMessage(s);
                    // null tells the View the post failed, after the server message has been
                    // toasted.
                    mView.doCommentStatus(null);
                }
            }
        });
    }

    @Override
    public void replyComment(final int index, final CommentMsgItem replyItem, final List<CommentsCompatible> data) {
        HttpRequestHelper.replyComment(replyItem, new StringJsonRequstCallback() {
            @Override
            public void onSuccess(int i, String s) {
                if (!mSubscribed) {
                    return;
                }
                // Uses the given row when index is in range and its comment id matches the
                // reply's; otherwise it searches mRows. For example, index 5 on a 3-row list falls
                // back to row(id).
                CommentsCompatible row = data != null && index >= 0 && index < data.size()
                        && data.get(index).getCommentId() == replyItem.storycommentid ? data.get(index) : row(replyItem.storycommentid);
                // With no matching row the reply is not stored, yet the View is still told the
                // reply succeeded.
                if (row != null) {
                    JSONObject reply = JSON.parseObject(s).getJSONObject("data");
                    row.getReplyList().add(JSON.parseObject(reply.getString("reply"), CommentMsgItem.class));
                }
                mView.doReplyMsgStatus(true);
            }

            @Override
            protected void onWrong(int i, String s) {
                if (mSubscribed) {
                    ToastUtil.showMessage(s);
                    mView.doReplyMsgStatus(false);
                }
            }
        });
    }

    @Override
    public void deleteReply(int index, final CommentMsgItem replyItem) {
        HttpRequestHelper.deleteCommentReply(replyItem.replyid, replyItem.storycommentid, new StringJsonRequstCallback() {
            @Override
            public void onSuccess(int i, String s) {
                if (!mSubscribed) {
                    return;
                }
                CommentsCompatible row = row(replyItem.storycommentid);
                if (row != null) {
                    // Walks backwards so a removal does not shift entries still to be checked.
                    // Every reply with that id is removed.
                    for (int k = row.getReplyList().size() - 1; k >= 0; k--) {
                        if (row.getReplyList().get(k).replyid == replyItem.replyid) {
                            row.getReplyList().remove(k);
                        }
                    }
                }
                mView.deleteReplyStatus(true);
            }

            @Override
            protected void onWrong(int i, String s) {
                if (mSubscribed) {
                    mView.deleteReplyStatus(false);
                }
            }
        });
    }

    @Override
    public void likeComment(final CommentsCompatible comment, final RecyclerView.Adapter adapter) {
        HttpRequestHelper.likeStoryComment(comment.getCommentId(), !comment.isLiked(), new StringJsonRequstCallback() {
            @Override
            public void onSuccess(int i, String s) {
                if (!mSubscribed) {
                    return;
                }
                // The count and state come from data.like in the answer rather than a local
                // toggle, and then the whole adapter redraws.
                JSONObject like = JSON.parseObject(s).getJSONObject("data").getJSONObject("like");
                comment.setLikeCount(like.getIntValue("likecount"));
                comment.setLiked(like.getBooleanValue("islike"));
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onWrong(int i, String s) {
                ToastUtil.showMessage(s);
            }
        });
    }

    /**
     * Returns the first row with this comment id and a non-null reply list. Rows without a reply
     * list are skipped, so null means no kept row can take the reply.
     */
    private CommentsCompatible row(long commentId) {
        for (CommentsCompatible row : mRows) {
            if (row.getCommentId() == commentId && row.getReplyList() != null) {
                return row;
            }
        }
        return null;
    }
}
