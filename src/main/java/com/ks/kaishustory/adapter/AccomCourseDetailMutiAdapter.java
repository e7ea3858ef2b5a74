/*
 * Renders a course detail as a list of description blocks; a block with layout 2 instead holds a
 * nested list of sections parsed from its JSON videoNames plus a download button, and comments sit
 * in a footer added on first use. The nested VideoNameAdapter is kept in a field so the page can
 * move the highlighted section without rebinding, and the chosen position is stored so a later
 * bind applies it too. Story id and story info feed the comment page link; the download button
 * only posts DownloadCourseEvent for the page to handle.
 */
package com.ks.kaishustory.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommentMsgItem;
import com.ks.kaishustory.bean.CommentMsgResult;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.accompany.MutiCourseDescItem;
import com.ks.kaishustory.bean.accompany.VideoName;
import com.ks.kaishustory.event.DownloadCourseEvent;
import com.ks.kaishustory.pages.simple.CommentListMutiTypeActivity;
import com.ks.kaishustory.utils.BusProvider;

/**
 * 伴读课详情的列表: 课程介绍的段落, 小节目录(layout 2, 可下载), 最后是评论
 */
public class AccomCourseDetailMutiAdapter extends BaseQuickAdapter<MutiCourseDescItem, BaseViewHolder> {

    public static final int LAYOUT_SECTIONS = 2;

    private final Context mContext;
    private int mStoryId;
    private StoryBean mStoryInfo;
    private VideoNameAdapter.VideoItemOnClickListener mVideoListener;
    /**
     * -1 until the page marks a playing section; kept so a newly built section adapter starts with
     * the same highlight.
     */
    private int mVideoSelectPosition = -1;
    /**
     * Created on the first layout-2 bind; null before that, which setVideoSelectPosition
     * tolerates.
     */
    private VideoNameAdapter mVideoNameAdapter;
    private View mCommentView;

    public AccomCourseDetailMutiAdapter(Context context) {
        super(R.layout.item_accom_course_desc);
        mContext = context;
    }

    public void setStoryId(int storyId) {
        mStoryId = storyId;
    }

    public void setStoryInfo(StoryBean storyInfo) {
        mStoryInfo = storyInfo;
    }

    public void setVideoItemOnClickListener(VideoNameAdapter.VideoItemOnClickListener listener) {
        mVideoListener = listener;
    }

    /** 标出正在播的一节 */
    public void setVideoSelectPosition(int position) {
        mVideoSelectPosition = position;
        if (mVideoNameAdapter != null) {
            mVideoNameAdapter.setSelectPosition(position);
        }
    }

    /** 评论放在列表最后, 点开是这一课的全部评论 */
    public void setCommentResult(CommentMsgResult result) {
        // The footer is inflated and added only once; later calls just refresh its title and rows.
        if (mCommentView == null) {
            mCommentView = LayoutInflater.from(mContext).inflate(R.layout.layout_accom_course_comments, null);
            mCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The story is read when tapped, not when the footer was made, so story info
                    // set later is used.
                    CommentListMutiTypeActivity.startActivity(mContext, CommentListMutiTypeActivity.REPLY_TYPE_COMPLEX, getCommentStory());
                }
            });
            addFooterView(mCommentView);
        }
        ((TextView) mCommentView.findViewById(R.id.tv_accom_comment_title)).setText("评论(" + result.total + ")");
        LinearLayout list = (LinearLayout) mCommentView.findViewById(R.id.ll_accom_comments);
        // Rows of an earlier result are cleared first; a null list leaves only the title.
        list.removeAllViews();
        if (result.list != null) {
            for (CommentMsgItem item : result.list) {
                TextView row = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_camp_post_reply, list, false);
                row.setText((item.replynickname == null ? "" : item.replynickname) + ": " + (item.comment == null ? "" : item.comment));
                list.addView(row);
            }
        }
    }

    /** 评论所属的这一课: 详情到了用详情里的, 否则只有 id */
    public StoryBean getCommentStory() {
        // Falls back to a bare bean holding just the id while details have not arrived, so the
        // comment page can still open.
        if (mStoryInfo != null) {
            return mStoryInfo;
        }
        StoryBean story = new StoryBean();
        story.setStoryid(mStoryId);
        return story;
    }

    @Override
    protected void convert(BaseViewHolder helper, MutiCourseDescItem item) {
        helper.setText(R.id.tv_accom_desc_title, item.title == null ? "" : item.title);
        helper.setText(R.id.tv_accom_desc_content, item.content == null ? "" : item.content);
        // setGone with true makes the view visible, so text blocks show their content and hide the
        // section list and download button, and layout-2 blocks do the reverse.
        helper.setGone(R.id.tv_accom_desc_content, item.layout != LAYOUT_SECTIONS);
        helper.setGone(R.id.rv_accom_sections, item.layout == LAYOUT_SECTIONS);
        helper.setGone(R.id.tv_accom_download, item.layout == LAYOUT_SECTIONS);
        if (item.layout != LAYOUT_SECTIONS) {
            return;
        }
        RecyclerView sections = helper.getView(R.id.rv_accom_sections);
        // A new section adapter is built when none exists or when this recycled row's list holds a
        // different one; otherwise the kept adapter only swaps in the reparsed names.
        if (mVideoNameAdapter == null || sections.getAdapter() != mVideoNameAdapter) {
            mVideoNameAdapter = new VideoNameAdapter(JSON.parseArray(item.videoNames, VideoName.class));
            mVideoNameAdapter.setVideoItemOnClickListener(mVideoListener);
            sections.setLayoutManager(new LinearLayoutManager(mContext));
            sections.setAdapter(mVideoNameAdapter);
        } else {
            mVideoNameAdapter.setNewData(JSON.parseArray(item.videoNames, VideoName.class));
        }
        // The stored highlight is applied after every bind, since a new or refreshed adapter would
        // otherwise not carry it.
        mVideoNameAdapter.setSelectPosition(mVideoSelectPosition);
        helper.setOnClickListener(R.id.tv_accom_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new DownloadCourseEvent());
            }
        });
    }
}
