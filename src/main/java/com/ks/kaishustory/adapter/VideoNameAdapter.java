/*
 * Lists the sections of a course, marks the row at mSelectPosition as selected with its own name
 * colour, and shows each section's progress. A tap hands the row's position and item to the
 * listener set with setVideoItemOnClickListener.
 */
package com.ks.kaishustory.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.accompany.VideoName;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程的小节列表: 正在播的一节标出来, 点一节交给 VideoItemOnClickListener
 */
public class VideoNameAdapter extends BaseQuickAdapter<VideoName, BaseViewHolder> {

    public interface VideoItemOnClickListener {
        void onVideoItemClick(int postion, VideoName item);
    }

    private VideoItemOnClickListener mListener;
    /**
     * -1 means no row is selected.
     */
    private int mSelectPosition = -1;

    public VideoNameAdapter(List<VideoName> data) {
        // A null list is replaced by an empty one, so getData is never null here.
        super(R.layout.item_accom_video_name, data == null ? new ArrayList<VideoName>() : data);
    }

    public void setVideoItemOnClickListener(VideoItemOnClickListener listener) {
        mListener = listener;
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final VideoName item) {
        // The position comes from indexOf, so items that are equal map to the first match.
        final int position = getData().indexOf(item);
        helper.setText(R.id.tv_video_name, item.getName() == null ? "" : item.getName());
        // "Finished" wins. Otherwise a positive progress shows a percentage, e.g. 40 gives
        // "已学40%", and zero or less shows nothing.
        helper.setText(R.id.tv_video_progress, item.isFinished() ? "已学完" : item.getProgress() > 0 ? "已学" + item.getProgress() + "%" : "");
        helper.getConvertView().setSelected(position == mSelectPosition);
        // The selected row uses one colour and every other row the second.
        helper.setTextColor(R.id.tv_video_name, position == mSelectPosition ? 0xFFFF6B4B : 0xFF333333);
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing; the position passed is the one captured
                // when the row was bound.
                if (mListener != null) {
                    mListener.onVideoItemClick(position, item);
                }
            }
        });
    }
}
