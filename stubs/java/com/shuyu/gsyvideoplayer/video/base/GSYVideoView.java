/*
 * Runs the player view's state changes against the shared manager and tracks the network type
 * while preparing. Unlike the library view, it inflates no layout, adds no render surface and
 * requests no audio focus, so subclasses only see setStateAndUi calls.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.NetInfoModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer's player view base (com.shuyu.gsyvideoplayer): the play state
 * machine over a video manager (see GSYVideoBaseManager; no engine, nothing is drawn).
 * setUp → normal; start → preparing → (prepared) playing; pause/resume; auto complete; error.
 * The position, duration and seek values live in the manager's ClockMediaPlayer.
 */
public abstract class GSYVideoView extends FrameLayout implements GSYMediaPlayerListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** -1：还没有设置过状态 */
    protected int mCurrentState = -1;
    protected Context mContext;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    protected String mOriginUrl;
    protected String mUrl;
    protected String mTitle = "";
    protected boolean mCache;
    protected Map<String, String> mMapHeadData = new HashMap<>();
    protected VideoAllCallBack mVideoAllCallBack;

    protected NetInfoModule mNetInfoModule;
    protected String mNetSate = "NORMAL";
    protected boolean mNetChanged;

    protected long mSeekOnStart = -1;
    protected boolean mStartAfterPrepared = true;
    protected boolean mPauseBeforePrepared;
    protected long mCurrentPosition;
    protected int mPlayPosition = -22;
    protected String mPlayTag = "";
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mNeedShowWifiTip = true;

    /** 本次播放到达的位置(ms)，暂停、结束、停止时记下，供统计播放时长 */
    protected long mPlayRecordPosition;
    /** 本次开始播放的时间戳(ms) */
    protected long mStartDateStamp;

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only keeps the context in this stub, whereas the library's init also inflates getLayoutId()
     * and looks up the surface container.
     */
    protected void init(Context context) {
        mContext = context;
    }

    /** 子类的布局，0 表示没有 */
    public abstract int getLayoutId();

    protected abstract void setStateAndUi(int state);

    /** 播放所用的视频管理 */
    public GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mCache = cacheWithPlay;
        mOriginUrl = url;
        mUrl = url;
        mTitle = title == null ? "" : title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** 准备前的钩子 */
    protected void onVideoStartPrepare() {
    }

    protected void prepareVideo() {
        onVideoStartPrepare();
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (manager.listener() != null && manager.listener() != this) {
            manager.listener().onCompletion();
        }
        manager.setListener(this);
        manager.setPlayTag(mPlayTag);
        manager.setPlayPosition(mPlayPosition);
        mPauseBeforePrepared = false;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        // Passes only the URL and headers, so the mCache flag from setUp never reaches the
        // manager, unlike the library, whose prepare also takes the cache flag and path.
        manager.prepare(mUrl, mMapHeadData);
        createNetWorkState();
        listenerNetWorkState();
    }

    protected boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener() == this;
    }

    @Override
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
        }
        if (!mStartAfterPrepared || mPauseBeforePrepared) {
            mPauseBeforePrepared = false;
            setStateAndUi(CURRENT_STATE_PAUSE);
            return;
        }
        startAfterPrepared();
    }

    protected void startAfterPrepared() {
        getGSYVideoManager().start();
        if (mSeekOnStart > 0) {
            getGSYVideoManager().seekTo(mSeekOnStart);
            mSeekOnStart = 0;
        }
        mStartDateStamp = System.currentTimeMillis();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    @Override
    public void onAutoCompletion() {
        mPlayRecordPosition = getGSYVideoManager().getCurrentPosition();
        mCurrentPosition = 0;
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        releaseNetWorkState();
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, mPlayRecordPosition, this);
        }
    }

    @Override
    public void onCompletion() {
        if (isInPlayingState()) {
            mPlayRecordPosition = getCurrentPositionWhenPlaying();
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
        releaseNetWorkState();
    }

    @Override
    public void onError(int what, int extra) {
        // Every error code is treated the same here and mNetChanged is not checked, whereas the
        // library's onError first handles a recorded network change.
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
        }
    }

    @Override
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
            return;
        }
        if (mCurrentState == CURRENT_STATE_PLAYING && isCurrentMediaListener()) {
            mCurrentPosition = getGSYVideoManager().getCurrentPosition();
            mPlayRecordPosition = mCurrentPosition;
            getGSYVideoManager().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    @Override
    public void onVideoResume() {
        mPauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE && isCurrentMediaListener()) {
            getGSYVideoManager().start();
            if (mSeekOnStart > 0) {
                getGSYVideoManager().seekTo(mSeekOnStart);
                mSeekOnStart = 0;
            }
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    @Override
    public void onVideoStop() {
        if (isCurrentMediaListener()) {
            if (isInPlayingState()) {
                mPlayRecordPosition = getCurrentPositionWhenPlaying();
            }
            getGSYVideoManager().releaseMediaPlayer();
        }
        mCurrentPosition = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
        releaseNetWorkState();
    }

    public int getCurrentPositionWhenPlaying() {
        int position = 0;
        if ((mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) && isCurrentMediaListener()) {
            position = (int) getGSYVideoManager().getCurrentPosition();
        }
        if (position == 0 && mCurrentPosition > 0) {
            return (int) mCurrentPosition;
        }
        return position;
    }

    public int getDuration() {
        return (int) getGSYVideoManager().getDuration();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isInPlayingState() {
        return mCurrentState >= 0 && mCurrentState != CURRENT_STATE_NORMAL
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_ERROR;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    /** 开始播放时跳到的位置(ms) */
    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    /** 准备好后是否直接播放，否则停在暂停 */
    public void setStartAfterPrepared(boolean startAfterPrepared) {
        mStartAfterPrepared = startAfterPrepared;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
    }

    /** 所在的 Activity，找不到时是 getContext() */
    public Context getActivityContext() {
        Activity activity = CommonUtil.scanForActivity(getContext());
        return activity != null ? activity : getContext();
    }

    protected void createNetWorkState() {
        if (mNetInfoModule == null) {
            mNetInfoModule = new NetInfoModule(getActivityContext().getApplicationContext(), new NetInfoModule.NetChangeListener() {
                @Override
                public void changed(String state) {
                    if (!mNetSate.equals(state)) {
                        mNetChanged = true;
                    }
                    mNetSate = state;
                }
            });
            mNetSate = mNetInfoModule.getCurrentConnectionType();
        }
    }

    protected void listenerNetWorkState() {
        if (mNetInfoModule != null) {
            mNetInfoModule.onHostResume();
        }
    }

    protected void unListenerNetWorkState() {
        if (mNetInfoModule != null) {
            mNetInfoModule.onHostPause();
        }
    }

    protected void releaseNetWorkState() {
        unListenerNetWorkState();
        mNetInfoModule = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listenerNetWorkState();
    }

    @Override
    protected void onDetachedFromWindow() {
        unListenerNetWorkState();
        super.onDetachedFromWindow();
    }
}
