/*
 * Binds the training-camp post list. It has title rows for the current item and for the total,
 * post rows with their nested replies and critiques, and a no-data row. Post and current rows
 * share one layout and one binding path. The two content and display modes passed in at
 * construction decide whether a post shows its content name and whether the only-mine checkbox
 * appears. Tapping reply on a post, or tapping a nested reply, posts a CampCommentReplayEvent with
 * a target item and the post's data index; the checkbox posts CampClickOnlyMeEvent.
 */
package com.ks.kaishustory.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.trainingcamp.CampCommentItemData;
import com.ks.kaishustory.bean.trainingcamp.CampCommentMsgItem;
import com.ks.kaishustory.event.CampClickOnlyMeEvent;
import com.ks.kaishustory.event.CampCommentReplayEvent;
import com.ks.kaishustory.utils.BusProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 训练营的打卡/讨论/作业列表: 标题行(101 当前, 103 总数), 帖子(带点评和回复), 空数据行(105)。
 * 点帖子的"回复"或某条回复, 发 CampCommentReplayEvent 给页面去回复(自己的回复则是删除)。
 */
public class CourseCommentWithReplayRecyclerAdapter extends BaseMultiItemQuickAdapter<CampCommentItemData, BaseViewHolder> {

    public static final int TYPE_POST = 0;
    public static final int TYPE_CURRENT_TITLE = 101;
    /**
     * Current-item rows reuse the post layout and fall through to bindPost in convert.
     */
    public static final int TYPE_CURRENT = 102;
    public static final int TYPE_COUNT_TITLE = 103;
    public static final int TYPE_NODATA = 105;

    private final int mContentType;
    /**
     * A value of 2 hides the only-mine checkbox on the total title.
     */
    private final int mShowType;

    public CourseCommentWithReplayRecyclerAdapter(int contentType, int showType) {
        super(new ArrayList<CampCommentItemData>());
        mContentType = contentType;
        mShowType = showType;
        addItemType(TYPE_POST, R.layout.item_camp_post);
        addItemType(TYPE_CURRENT, R.layout.item_camp_post);
        addItemType(TYPE_CURRENT_TITLE, R.layout.item_camp_list_title);
        addItemType(TYPE_COUNT_TITLE, R.layout.item_camp_list_title);
        addItemType(TYPE_NODATA, R.layout.item_camp_nodata);
    }

    @Override
    protected void convert(BaseViewHolder helper, final CampCommentItemData item) {
        switch (item.getItemType()) {
            case TYPE_CURRENT_TITLE:
            case TYPE_COUNT_TITLE:
                helper.setText(R.id.tv_camp_list_title, item.itemTitle == null ? "" : item.itemTitle);
                // 总数标题上可以只看自己的(我的作业页只有自己的, 不用)
                boolean onlyMe = item.getItemType() == TYPE_COUNT_TITLE && mShowType != 2;
                helper.setGone(R.id.cb_camp_only_me, onlyMe);
                // The old listener is removed before the new one is attached, so a recycled holder
                // keeps only this binding's listener.
                helper.setOnCheckedChangeListener(R.id.cb_camp_only_me, null);
                helper.setOnCheckedChangeListener(R.id.cb_camp_only_me, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        BusProvider.getInstance().post(new CampClickOnlyMeEvent(isChecked));
                    }
                });
                break;
            case TYPE_NODATA:
                helper.setText(R.id.tv_camp_nodata, item.nodataText == null ? "" : item.nodataText);
                break;
            default:
                bindPost(helper, item);
                break;
        }
    }

    private void bindPost(BaseViewHolder helper, final CampCommentItemData item) {
        // The index comes from the data list via indexOf rather than the holder, so header rows do
        // not shift it; it is -1 if the item is not in the list.
        final int position = getData().indexOf(item);
        helper.setText(R.id.tv_post_nickname, item.nickname == null ? "" : item.nickname);
        helper.setText(R.id.tv_post_content, item.comment == null ? "" : item.comment);
        // The content name is shown only when the content type is 3.
        helper.setText(R.id.tv_post_name, mContentType == 3 && item.contentName != null ? item.contentName : "");
        helper.setOnClickListener(R.id.tv_post_reply, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CampCommentMsgItem target = new CampCommentMsgItem();
                target.commentId = item.commentId;
                target.originNickname = item.nickname;
                BusProvider.getInstance().post(new CampCommentReplayEvent(target, position));
            }
        });
        LinearLayout replies = helper.getView(R.id.ll_post_replies);
        // The reply container is rebuilt on every bind because holders are recycled and would
        // otherwise keep the previous post's rows.
        replies.removeAllViews();
        List<CampCommentMsgItem> all = new ArrayList<>();
        if (item.commentList != null) {
            all.addAll(item.commentList);
        }
        // Entries in commentList always come first; replyList entries follow only when
        // showReplayList is set.
        if (item.replyList != null && item.showReplayList) {
            all.addAll(item.replyList);
        }
        for (final CampCommentMsgItem msg : all) {
            TextView row = (TextView) LayoutInflater.from(helper.getConvertView().getContext())
                    .inflate(R.layout.item_camp_post_reply, replies, false);
            String who = msg.nickname == null ? "" : msg.nickname;
            if (msg.originNickname != null && msg.originNickname.length() > 0) {
                who += " 回复 " + msg.originNickname;
            }
            // A row reads like "A 回复 B: text", and entries with commentType 1 get " [点评]"
            // appended.
            row.setText(who + ": " + (msg.comment == null ? "" : msg.comment) + (msg.commentType == 1 ? " [点评]" : ""));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 回复这条回复: 目标是它, 自己的则由页面弹删除
                    CampCommentMsgItem target = new CampCommentMsgItem();
                    target.commentId = msg.commentId;
                    target.replyId = msg.replyId;
                    target.replyUserId = msg.replyUserId;
                    target.originNickname = msg.nickname;
                    target.isDelete = msg.isDelete;
                    target.index = msg.index;
                    BusProvider.getInstance().post(new CampCommentReplayEvent(target, position));
                }
            });
            replies.addView(row);
        }
    }
}
