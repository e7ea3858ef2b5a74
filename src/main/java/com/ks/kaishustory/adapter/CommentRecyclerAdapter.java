/*
 * Shows story comments with their replies and handles liking, deleting and reply taps for each
 * one. The holder binds a comment's tag, time, text or voice, like count and delete button, and
 * gives its nested RecyclerView a fresh ReplyAdapter. Likes and deletes go to the server and
 * change the row's data in place on success, while deleting a comment that failed to send stays
 * local. Reply taps are not handled here: they post a CommentReplyEvent carrying a target item
 * built from the comment and the optional reply, and the page decides what to do.
 */
package com.ks.kaishustory.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.BaseResult;
import com.ks.kaishustory.bean.Comment;
import com.ks.kaishustory.bean.CommentMsgItem;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.CommentDeleteClickEvent;
import com.ks.kaishustory.event.CommentReplyEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.StringJsonRequstCallback;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 故事/专题的留言列表: 头像、昵称、时间、文字或语音、点赞、自己的可删除, 下面是回复。
 * 点留言或回复发 CommentReplyEvent(回复它; 自己的回复由页面弹删除), 删掉留言后告诉 IRemoveClearListener。
 */
public class CommentRecyclerAdapter extends RecyclerArrayAdapter<Comment> {

    public interface IRemoveClearListener {
        /** isClearAll: 整个列表要重新加载; 否则少了一条(isCurrentMsg: 删的是当前消息的留言) */
        void removed(boolean isClearAll, boolean isCurrentMsg);
    }

    /**
     * Gives the story id to reply targets; if never set, targets carry 0.
     */
    private StoryBean mStory;
    private IRemoveClearListener mClearListener;
    /**
     * 0 means no count, so the current comment's tag then shows without a number.
     */
    private int mListSize;

    public CommentRecyclerAdapter(Context context) {
        super(context);
    }

    public void setStoryData(StoryBean story) {
        mStory = story;
    }

    public void setClearListener(IRemoveClearListener listener) {
        mClearListener = listener;
    }

    /** 从消息进来时的留言总数, 显示在当前消息的留言上 */
    public void setListSize(int size) {
        // A full redraw, since the count appears on whichever row is the current message.
        mListSize = size;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(parent);
    }

    /**
     * Takes epoch milliseconds as text and formats them in the device's time zone; any failure,
     * such as null or non-numeric input, yields an empty time instead of breaking the row.
     */
    static String formatTime(String millis) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(millis)));
        } catch (Exception e) {
            return "";
        }
    }

    /** 语音的地址: 有媒体时是第一个, 否则是留言内容 */
    static String voiceUrl(List<String> medias, String comment) {
        // E.g. medias holding a.mp3 and b.mp3 gives a.mp3; null or empty medias falls back to the
        // comment text.
        return medias != null && !medias.isEmpty() ? medias.get(0) : comment;
    }

    static void playOrStop(String url) {
        // A tap while any voice plays only stops it, even one started from another row; the next
        // tap starts this one. An empty URL plays nothing.
        if (ShortVoicePlayManager.isPlaying) {
            ShortVoicePlayManager.stopPlayVoice();
        } else if (!TextUtils.isEmpty(url)) {
            ShortVoicePlayManager.playVoice(url, null);
        }
    }

    private void like(final Comment comment) {
        // Sends the opposite of the current like state; the row changes only when the server's
        // answer carries like data, so any other answer leaves the old count.
        HttpRequestHelper.likeStoryComment(comment.storycommentid, !comment.islike, new StringJsonRequstCallback() {
            @Override
            public void onSuccess(int i, String s) {
                // The anonymous TypeReference keeps the generic type so fastjson can build a
                // LikeState inside the BaseResult.
                BaseResult<LikeState> result = JSON.parseObject(s, new com.alibaba.fastjson.TypeReference<BaseResult<LikeState>>() {
                });
                if (result != null && result.getData() != null && result.getData().like != null) {
                    comment.likecount = result.getData().like.likecount;
                    comment.islike = result.getData().like.islike;
                    notifyDataSetChanged();
                }
            }

            @Override
            protected void onWrong(int i, String s) {
                ToastUtil.showMessage(s);
            }
        });
    }

    private void delete(final Comment comment) {
        // Posted first, whether or not the delete later succeeds.
        BusProvider.getInstance().post(new CommentDeleteClickEvent());
        if (comment.isSendFaild) {
            // 没发出去的只在本地
            remove(comment);
            return;
        }
        // The row goes only after the server confirms; on failure its message is shown and the
        // comment stays.
        HttpRequestHelper.deleteStoryComment(comment.storycommentid, new StringJsonRequstCallback() {
            @Override
            public void onSuccess(int i, String s) {
                remove(comment);
                if (mClearListener != null) {
                    // isClearAll is false here because exactly one comment went away.
                    mClearListener.removed(false, comment.isCurrentMsg);
                }
            }

            @Override
            protected void onWrong(int i, String s) {
                ToastUtil.showMessage(s);
            }
        });
    }

    /** 点赞的结果 */
    public static class LikeState {
        public State like;

        public static class State {
            public int likecount;
            public boolean islike;
        }
    }

    /**
     * Binds one comment row; listeners are set again on every bind so a recycled view acts on the
     * comment it now shows.
     */
    private class CommentHolder extends BaseViewHolder<Comment> {

        private final SimpleDraweeView head;
        private final TextView name;
        private final TextView tag;
        private final TextView time;
        private final TextView text;
        private final TextView voice;
        private final TextView likeView;
        private final TextView deleteView;
        private final RecyclerView replies;

        CommentHolder(ViewGroup parent) {
            super(parent, R.layout.item_story_comment);
            head = $(R.id.comment_head);
            name = $(R.id.comment_name);
            tag = $(R.id.comment_tag);
            time = $(R.id.comment_time);
            text = $(R.id.comment_text);
            voice = $(R.id.comment_voice);
            likeView = $(R.id.comment_like);
            deleteView = $(R.id.comment_delete);
            replies = $(R.id.inner_replay_commentRv);
            replies.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        }

        @Override
        public void setData(final Comment comment) {
            // Taken at bind time and sent as commentIndex in every reply target from this row.
            final int position = getDataPosition();
            if (!TextUtils.isEmpty(comment.headimgurl)) {
                head.setImageURI(comment.headimgurl);
            }
            name.setText(comment.nickname);
            // Tag order: send failed, then current message (with the count when mListSize > 0,
            // e.g. 5 gives 当前留言 · 共5条), then pinned (istop 1), then featured (isboutique 1); with
            // none of these the tag is hidden.
            String tagText = comment.isSendFaild ? "发送失败" : comment.isCurrentMsg
                    ? (mListSize > 0 ? "当前留言 · 共" + mListSize + "条" : "当前留言")
                    : comment.istop == 1 ? "置顶" : comment.isboutique == 1 ? "精华" : "";
            tag.setText(tagText);
            tag.setVisibility(tagText.isEmpty() ? View.GONE : View.VISIBLE);
            time.setText(formatTime(comment.createtime));
            // Type 2 is a voice comment: the duration label replaces the text, e.g. duration 15
            // shows ▶ 15''.
            boolean isVoice = comment.type == 2;
            text.setVisibility(isVoice ? View.GONE : View.VISIBLE);
            text.setText(comment.comment);
            voice.setVisibility(isVoice ? View.VISIBLE : View.GONE);
            voice.setText("▶ " + comment.duration + "''");
            voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playOrStop(voiceUrl(comment.medias, comment.comment));
                }
            });
            likeView.setText((comment.islike ? "已赞 " : "赞 ") + comment.likecount);
            // A comment that failed to send offers no like.
            likeView.setVisibility(comment.isSendFaild ? View.GONE : View.VISIBLE);
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    like(comment);
                }
            });
            // The delete button shows only for delstatus 1.
            deleteView.setVisibility(comment.delstatus == 1 ? View.VISIBLE : View.GONE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(comment);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A comment that failed to send takes no reply.
                    if (!comment.isSendFaild) {
                        BusProvider.getInstance().post(new CommentReplyEvent(target(comment, position, -1, null), v));
                    }
                }
            });
            // A new ReplyAdapter on every bind; a null replylist shows no replies.
            replies.setAdapter(new ReplyAdapter(comment.replylist, new ReplyAdapter.OnReplyClick() {
                @Override
                public void onClick(CommentMsgItem reply, int index, View v) {
                    // The event carries the tapped reply and its position so the page can act on
                    // that reply.
                    BusProvider.getInstance().post(new CommentReplyEvent(target(comment, position, index, reply), v));
                }
            }));
        }
    }

    /** 要回复的: 留言本身(index -1), 或它的第 index 条回复 */
    private CommentMsgItem target(Comment comment, int commentIndex, int index, CommentMsgItem reply) {
        // A fresh item for each tap; fields not set here keep their defaults, so a target for the
        // comment itself carries no reply ids.
        CommentMsgItem item = new CommentMsgItem();
        item.storyId = mStory == null ? 0 : mStory.getStoryid();
        item.storycommentid = comment.storycommentid;
        item.commentIndex = commentIndex;
        item.index = index;
        if (reply != null) {
            item.replyid = reply.replyid;
            item.replyuserid = reply.replyuserid;
            item.replynickname = reply.replynickname;
            // Both nickname fields take the tapped reply's author.
            item.originnickname = reply.replynickname;
            item.isDelete = reply.isDelete;
        }
        return item;
    }

    /** 一条留言下面的回复: "谁 回复 谁: 内容" */
    public static class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public interface OnReplyClick {
            void onClick(CommentMsgItem reply, int index, View v);
        }

        private final List<CommentMsgItem> mReplies;
        private final OnReplyClick mClick;

        public ReplyAdapter(List<CommentMsgItem> replies, OnReplyClick click) {
            mReplies = replies;
            mClick = click;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_reply, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final CommentMsgItem reply = mReplies.get(position);
            // Without originnickname only the author shows, e.g. 小明: 好; with it the line reads 小明
            // 回复 小红: 好.
            String who = TextUtils.isEmpty(reply.originnickname) ? reply.replynickname
                    : reply.replynickname + " 回复 " + reply.originnickname;
            ((TextView) holder.itemView).setText(who + ": " + reply.comment);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so it matches the current list; it is -1
                    // if the row is being removed.
                    mClick.onClick(reply, holder.getAdapterPosition(), v);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null reply list counts as empty.
            return mReplies == null ? 0 : mReplies.size();
        }
    }
}
