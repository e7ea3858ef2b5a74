package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;

/**
 * Stand-in for GSYVideoPlayer's player controls (com.shuyu.gsyvideoplayer), built in code: a
 * black surface, the thumb layout, the subclass's layout (getLayoutId(), if any) over them, a top
 * bar (back, title), a bottom bar (time, seek bar 0-100, total, fullscreen), a loading spinner and
 * the start button. While playing, the bars hide after the dismiss time; a tap on the surface shows
 * or hides them.
 */
public abstract class GSYVideoControlView extends GSYVideoView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final int PROGRESS_INTERVAL = 300;

    protected ImageView mStartButton;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    /** 子类可设置的播放图标，不播放时显示 */
    protected ImageView mIvPlayerIcon;
    protected TextView mTitleTextView;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected SeekBar mProgressBar;
    protected ProgressBar mLoadingProgressBar;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ViewGroup mTextureViewContainer;
    protected RelativeLayout mThumbImageViewLayout;
    protected View mThumbImageView;

    protected int mDismissControlTime = 2500;
    protected boolean mTouchingProgressBar;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                setProgressAndTime();
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable mDismissControlTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                setControlsVisible(false);
            }
        }
    };

    public GSYVideoControlView(Context context) {
        super(context);
    }

    public GSYVideoControlView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        int pad = CommonUtil.dip2px(context, 8);

        mTextureViewContainer = new FrameLayout(context);
        mTextureViewContainer.setBackgroundColor(Color.BLACK);
        addView(mTextureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mThumbImageViewLayout = new RelativeLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // This stub builds every control in code and inflates the subclass layout on top of them
        // only when getLayoutId() is not 0; the library inflates getLayoutId() itself and takes
        // its controls from that layout by id.
        if (getLayoutId() != 0) {
            View.inflate(context, getLayoutId(), this);
        }

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(pad, pad, pad, pad);
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        mBackButton.setVisibility(mIfCurrentIsFullscreen ? VISIBLE : GONE);
        top.addView(mBackButton);
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setPadding(pad, 0, pad, 0);
        top.addView(mTitleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTopContainer = top;
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setPadding(pad, 0, pad, 0);
        mCurrentTimeTextView = new TextView(context);
        mCurrentTimeTextView.setTextColor(Color.WHITE);
        bottom.addView(mCurrentTimeTextView);
        mProgressBar = new SeekBar(context);
        mProgressBar.setMax(100);
        bottom.addView(mProgressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTotalTimeTextView = new TextView(context);
        mTotalTimeTextView.setTextColor(Color.WHITE);
        bottom.addView(mTotalTimeTextView);
        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        bottom.addView(mFullscreenButton);
        mBottomContainer = bottom;
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mLoadingProgressBar = new ProgressBar(context);
        mLoadingProgressBar.setVisibility(GONE);
        addView(mLoadingProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mStartButton = new ImageView(context);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mStartButton.setOnClickListener(this);
        mFullscreenButton.setOnClickListener(this);
        mTextureViewContainer.setOnClickListener(this);
        mThumbImageViewLayout.setOnClickListener(this);
        mProgressBar.setOnSeekBarChangeListener(this);
        resetProgressAndTime();
    }

    @Override
    protected void setStateAndUi(int state) {
        mCurrentState = state;
        boolean playing = state == CURRENT_STATE_PLAYING;
        boolean preparing = state == CURRENT_STATE_PREPAREING;
        mThumbImageViewLayout.setVisibility(playing || state == CURRENT_STATE_PAUSE ? INVISIBLE : VISIBLE);
        mLoadingProgressBar.setVisibility(preparing ? VISIBLE : GONE);
        mStartButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (mIvPlayerIcon != null) {
            mIvPlayerIcon.setVisibility(playing || preparing ? GONE : VISIBLE);
        }
        setControlsVisible(true);
        mHandler.removeCallbacks(mProgressTask);
        mHandler.removeCallbacks(mDismissControlTask);
        switch (state) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_PREPAREING:
                resetProgressAndTime();
                break;
            case CURRENT_STATE_PLAYING:
                mProgressTask.run();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PAUSE:
                setProgressAndTime();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                mProgressBar.setProgress(100);
                mCurrentTimeTextView.setText(mTotalTimeTextView.getText());
                break;
            default:
                break;
        }
    }

    private void setControlsVisible(boolean visible) {
        int v = visible ? VISIBLE : INVISIBLE;
        mTopContainer.setVisibility(v);
        mBottomContainer.setVisibility(v);
        mStartButton.setVisibility(mCurrentState == CURRENT_STATE_PREPAREING ? GONE : v);
    }

    protected void startDismissControlViewTimer() {
        mHandler.removeCallbacks(mDismissControlTask);
        mHandler.postDelayed(mDismissControlTask, mDismissControlTime);
    }

    private void resetProgressAndTime() {
        mProgressBar.setProgress(0);
        mCurrentTimeTextView.setText(CommonUtil.stringForTime(0));
        mTotalTimeTextView.setText(CommonUtil.stringForTime(0));
    }

    private void setProgressAndTime() {
        if (mTouchingProgressBar) {
            return;
        }
        int position = getCurrentPositionWhenPlaying();
        int duration = getDuration();
        mProgressBar.setProgress(duration > 0 ? (int) (position * 100L / duration) : 0);
        mCurrentTimeTextView.setText(CommonUtil.stringForTime(position));
        mTotalTimeTextView.setText(CommonUtil.stringForTime(duration));
    }

    /** 开始播放：收起非 wifi 的提示，走准备流程 */
    public void startPlayLogic() {
        dismissWifiDialog();
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onClickStartThumb(mOriginUrl, mTitle, this);
        }
        prepareVideo();
        startDismissControlViewTimer();
    }

    /** 非 wifi 时的提示，确认后 startPlayLogic() */
    protected abstract void showWifiDialog();

    /** 收起非 wifi 的提示（开始播放时） */
    protected void dismissWifiDialog() {
    }

    /** 远程地址、非 wifi、且要求提示时先提示 */
    protected boolean isShowNetConfirm() {
        return mNeedShowWifiTip && mOriginUrl != null && !mOriginUrl.startsWith("file") && !mOriginUrl.startsWith("/")
                && !CommonUtil.isWifiConnected(getContext());
    }

    protected void clickStartIcon() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        if (mCurrentState < 0 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR) {
            if (isShowNetConfirm()) {
                showWifiDialog();
                return;
            }
            startButtonLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            onClickPlayerPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onClickPlayerResume();
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            startButtonLogic();
        }
    }

    protected void startButtonLogic() {
        if (mVideoAllCallBack != null) {
            if (mCurrentState == CURRENT_STATE_ERROR) {
                mVideoAllCallBack.onClickStartError(mOriginUrl, mTitle, this);
            } else {
                mVideoAllCallBack.onClickStartIcon(mOriginUrl, mTitle, this);
            }
        }
        prepareVideo();
    }

    /** 点击暂停 */
    protected void onClickPlayerPause() {
        if (mVideoAllCallBack != null) {
            long position = getCurrentPositionWhenPlaying();
            if (mIfCurrentIsFullscreen) {
                mVideoAllCallBack.onClickStopFullscreen(mOriginUrl, mTitle, position, this);
            } else {
                mVideoAllCallBack.onClickStop(mOriginUrl, mTitle, position, this);
            }
        }
        onVideoPause();
    }

    /** 点击继续 */
    protected void onClickPlayerResume() {
        if (mVideoAllCallBack != null) {
            if (mIfCurrentIsFullscreen) {
                mVideoAllCallBack.onClickResumeFullscreen(mOriginUrl, mTitle, this);
            } else {
                mVideoAllCallBack.onClickResume(mOriginUrl, mTitle, this);
            }
        }
        onVideoResume();
    }

    /** 点击空白处：显示或隐藏控制栏 */
    protected void onClickUiToggle() {
        if (mVideoAllCallBack != null) {
            if (mIfCurrentIsFullscreen) {
                mVideoAllCallBack.onClickBlankFullscreen(mOriginUrl, mTitle, this);
            } else {
                mVideoAllCallBack.onClickBlank(mOriginUrl, mTitle, this);
            }
        }
        boolean show = mBottomContainer.getVisibility() != VISIBLE;
        setControlsVisible(show);
        if (show && mCurrentState == CURRENT_STATE_PLAYING) {
            startDismissControlViewTimer();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mTextureViewContainer || v == mThumbImageViewLayout) {
            onClickUiToggle();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            mCurrentTimeTextView.setText(CommonUtil.stringForTime((long) getDuration() * progress / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = true;
        mHandler.removeCallbacks(mDismissControlTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = false;
        if (mVideoAllCallBack != null) {
            if (mIfCurrentIsFullscreen) {
                mVideoAllCallBack.onClickSeekbarFullscreen(mOriginUrl, mTitle, this);
            } else {
                mVideoAllCallBack.onClickSeekbar(mOriginUrl, mTitle, this);
            }
        }
        int duration = getDuration();
        if (isCurrentMediaListener() && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) && duration > 0) {
            getGSYVideoManager().seekTo((long) duration * seekBar.getProgress() / 100);
            setProgressAndTime();
        }
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            startDismissControlViewTimer();
        }
        if (mIfCurrentIsFullscreen) {
            onFullScreenSeekPosition(seekBar, this);
        } else {
            onStopTrackingTouch(mOriginUrl, seekBar, this);
        }
    }

    /** 全屏下拖动进度结束后的钩子 */
    protected void onFullScreenSeekPosition(SeekBar seekBar, GSYVideoControlView videoPlayer) {
    }

    /** 非全屏下拖动进度结束后的钩子 */
    protected void onStopTrackingTouch(String url, SeekBar seekBar, GSYVideoControlView videoPlayer) {
    }

    public void setThumbImageView(View view) {
        mThumbImageView = view;
        mThumbImageViewLayout.removeAllViews();
        mThumbImageViewLayout.addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDismissControlTime(int dismissControlTime) {
        mDismissControlTime = dismissControlTime;
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        boolean set = super.setUp(url, cacheWithPlay, title);
        mTitleTextView.setText(mTitle);
        return set;
    }

    public View getStartButton() {
        return mStartButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mProgressTask);
        mHandler.removeCallbacks(mDismissControlTask);
        super.onDetachedFromWindow();
    }
}
