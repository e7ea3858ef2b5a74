package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.model.GSYVideoModel;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GSYVideoPlayer's list player (com.shuyu.gsyvideoplayer): plays a list of videos in
 * order, going on to the next when one completes.
 */
public class ListGSYVideoPlayer extends StandardGSYVideoPlayer {

    protected List<GSYVideoModel> mUriList = new ArrayList<>();
    protected int mListIndex;

    public ListGSYVideoPlayer(Context context) {
        super(context);
    }

    public ListGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ListGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean setUp(List<GSYVideoModel> url, boolean cacheWithPlay, int position) {
        mUriList = url;
        mListIndex = position;
        GSYVideoModel model = url.get(position);
        return setUp(model.getUrl(), cacheWithPlay, model.getTitle());
    }

    /** 播放下一个；没有下一个时 false */
    public boolean playNext() {
        if (mListIndex + 1 >= mUriList.size()) {
            return false;
        }
        mListIndex++;
        GSYVideoModel model = mUriList.get(mListIndex);
        setUp(model.getUrl(), mCache, model.getTitle());
        startPlayLogic();
        return true;
    }

    @Override
    public void onAutoCompletion() {
        if (playNext()) {
            return;
        }
        super.onAutoCompletion();
    }

    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        if (from instanceof ListGSYVideoPlayer && to instanceof ListGSYVideoPlayer) {
            ((ListGSYVideoPlayer) to).mUriList = ((ListGSYVideoPlayer) from).mUriList;
            ((ListGSYVideoPlayer) to).mListIndex = ((ListGSYVideoPlayer) from).mListIndex;
        }
    }
}
