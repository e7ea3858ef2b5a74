/*
 * Binds a two-type comment list: a title row that can carry a total count, and comment rows with
 * avatar, tag, time, text or voice, like button and a nested reply list. The total count is stored
 * separately from the data, and changing it redraws every row. Row, reply and like taps create no
 * screens here. Row and reply taps post a CommentReplyEvent carrying a CommentMsgItem built by
 * target(). Likes go to the presenter, which receives this adapter so it can refresh. The page
 * must add innerItemListner to the outer RecyclerView so taps on nested replies reach the reply
 * rather than the row.
 */
package com.ks.kaishustory.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommentMsgItem;
import com.ks.kaishustory.bean.CommentsCompatible;
import com.ks.kaishustory.event.CommentReplyEvent;
import com.ks.kaishustory.pages.simple.viewmodel.CommentListMutiTypeContract;
import com.ks.kaishustory.utils.BusProvider;

/**
 * 多类型留言列表: 标题行(106, 带留言总数)和留言行(头像、昵称、时间、文字/语音/图片/视频、点赞、
 * 回复)。点留言或回复发 CommentReplyEvent; 点赞交给 Presenter。
 * innerItemListner 加在外面的列表上: 点在一行的回复上时由那条回复处理, 不当作点了整行。
 */
public class CommentsCompatibleAdapter extends BaseQuickAdapter<CommentsCompatible, BaseViewHolder> {

    /**
     * Data items whose getItemType() equals this use the title layout; every other value maps to
     * view type 0, the comment layout.
     */
    static final int TYPE_TITLE = 106;

    private final String mFrom;
    private Context mPageContext;
    private CommentListMutiTypeContract.Presenter mPresenter;
    /**
     * -1 means no total is known yet, so the title row shows no count.
     */
    private int mTotalCount = -1;
    private GestureDetector mTapDetector;

    public final RecyclerView.OnItemTouchListener innerItemListner = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (mTapDetector == null) {
                mTapDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener());
            }
            // Only an up event that the detector reports as handled goes on; all other events
            // return false and reach the rows as normal.
            if (!mTapDetector.onTouchEvent(e) || e.getActionMasked() != MotionEvent.ACTION_UP) {
                return false;
            }
            View row = rv.findChildViewUnder(e.getX(), e.getY());
            RecyclerView inner = row == null ? null : (RecyclerView) row.findViewById(R.id.rvInner);
            if (inner == null || inner.getVisibility() != View.VISIBLE) {
                return false;
            }
            // Touch coordinates are in the outer list's space, so the row's and inner list's
            // offsets are subtracted: a touch at y=500 over a row at top 400 whose inner list sits
            // at 80 becomes y=20 inside the inner list.
            View reply = inner.findChildViewUnder(e.getX() - row.getLeft() - inner.getLeft(), e.getY() - row.getTop() - inner.getTop());
            if (reply == null) {
                return false;
            }
            // Returning true intercepts the gesture, so the reply handles the tap and the outer
            // row's click listener does not fire.
            reply.performClick();
            return true;
        }
    };

    /** from: 用在哪里(打点用), 如 "comment_list" */
    public CommentsCompatibleAdapter(String from) {
        super(R.layout.item_comments_compatible);
        mFrom = from;
    }

    public void setContext(Context context) {
        mPageContext = context;
    }

    public void setPresenter(CommentListMutiTypeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /** 标题行上显示的留言总数 */
    public void setCommentTotalCount(int totalCount) {
        mTotalCount = totalCount;
        // Redraws all rows, not just the title, because the title's position is not tracked here.
        notifyDataSetChanged();
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getData().get(position).getItemType() == TYPE_TITLE ? TYPE_TITLE : 0;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return createBaseViewHolder(parent, R.layout.item_comment_title);
        }
        BaseViewHolder holder = createBaseViewHolder(parent, R.layout.item_comments_compatible);
        // The layout manager is set once when the holder is created, so each bind only has to swap
        // the inner adapter.
        RecyclerView inner = holder.getView(R.id.rvInner);
        inner.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        return holder;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final CommentsCompatible item) {
        if (item.getItemType() == TYPE_TITLE) {
            // With mTotalCount 12 the title reads the item's comment text followed by "(12)"; with
            // the default -1 only the text is shown.
            helper.setText(R.id.comment_title, item.getComment() + (mTotalCount >= 0 ? "(" + mTotalCount + ")" : ""));
            return;
        }
        // Subtracting header rows turns the adapter position into the data index that travels in
        // the reply target.
        final int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        if (!TextUtils.isEmpty(item.getHeadImgUrl())) {
            ((SimpleDraweeView) helper.getView(R.id.comment_head)).setImageURI(item.getHeadImgUrl());
        }
        // Only one tag is shown, in priority order: send failed, then current message, then pinned
        // (istop 1), then featured (isboutique 1); an empty tag hides the label.
        String tag = item.isSendFaild() ? "发送失败" : item.isCurrentMsg() ? "当前留言"
                : item.getIstop() == 1 ? "置顶" : item.getIsboutique() == 1 ? "精华" : "";
        // setGone keeps a view visible when passed true. The text row stays for every type except
        // 2, and for type 2 only when the comment is non-empty and not a link. The voice row shows
        // only for type 2. The like button is hidden on failed sends.
        helper.setText(R.id.comment_name, item.getNickName())
                .setText(R.id.comment_tag, tag)
                .setGone(R.id.comment_tag, !tag.isEmpty())
                .setText(R.id.comment_time, item.getCreateTime() > 0
                        ? CommentRecyclerAdapter.formatTime(String.valueOf(item.getCreateTime())) : "")
                .setText(R.id.comment_text, item.getComment() + media(item))
                .setGone(R.id.comment_text, item.getType() != 2 || !TextUtils.isEmpty(item.getComment())
                        && !item.getComment().startsWith("http"))
                .setText(R.id.comment_voice, "▶ " + item.getDuration() + "''")
                .setGone(R.id.comment_voice, item.getType() == 2)
                .setText(R.id.comment_like, (item.isLiked() ? "已赞 " : "赞 ") + item.getLikeCount())
                .setGone(R.id.comment_like, !item.isSendFaild());
        helper.getView(R.id.comment_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentRecyclerAdapter.playOrStop(CommentRecyclerAdapter.voiceUrl(item.getMedias(), item.getComment()));
            }
        });
        helper.getView(R.id.comment_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    mPresenter.likeComment(item, CommentsCompatibleAdapter.this);
                }
            }
        });
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.isSendFaild()) {
                    // An index of -1 and no reply mark the event as a reply to the comment itself
                    // rather than to one of its replies.
                    BusProvider.getInstance().post(new CommentReplyEvent(target(item, position, -1, null), v));
                }
            }
        });
        RecyclerView inner = helper.getView(R.id.rvInner);
        // The nested list is hidden when there are no replies, but an adapter is still set so a
        // recycled holder never shows another comment's replies.
        inner.setVisibility(item.getReplyList() == null || item.getReplyList().isEmpty() ? View.GONE : View.VISIBLE);
        inner.setAdapter(new CommentRecyclerAdapter.ReplyAdapter(item.getReplyList(), new CommentRecyclerAdapter.ReplyAdapter.OnReplyClick() {
            @Override
            public void onClick(CommentMsgItem reply, int index, View v) {
                BusProvider.getInstance().post(new CommentReplyEvent(target(item, position, index, reply), v));
            }
        }));
    }

    /** 图片、视频留言在文字后注明 */
    private static String media(CommentsCompatible item) {
        // A null media list counts as zero, so a picture or video comment with no media gets no
        // suffix.
        int count = item.getMedias() == null ? 0 : item.getMedias().size();
        if (item.getType() == 3 && count > 0) {
            // For example, a type 3 comment with two media entries gets " [图片2张]" appended to its
            // text.
            return " [图片" + count + "张]";
        }
        return item.getType() == 4 && count > 0 ? " [视频]" : "";
    }

    private static CommentMsgItem target(CommentsCompatible item, int commentIndex, int index, CommentMsgItem reply) {
        CommentMsgItem target = new CommentMsgItem();
        // The comment id is cast to int to fit the storycommentid field.
        target.storycommentid = (int) item.getCommentId();
        target.commentIndex = commentIndex;
        target.index = index;
        if (reply != null) {
            target.storyId = reply.storyId;
            target.replyid = reply.replyid;
            target.replyuserid = reply.replyuserid;
            target.replynickname = reply.replynickname;
            // The person being replied to is the reply's author, so replynickname fills both the
            // reply and the origin name.
            target.originnickname = reply.replynickname;
            target.isDelete = reply.isDelete;
        }
        return target;
    }
}
