package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

/**
 * Stand-in for GSYVideoPlayer's fullscreen player base (com.shuyu.gsyvideoplayer). Fullscreen is
 * a new player of the same class (its (Context, Boolean) constructor) over the activity's content,
 * with the params cloned; the manager then plays through it and comes back to this player on
 * leaving. Also keeps the app's cast-screen flags; the casting itself is the subclass's.
 */
public abstract class GSYBaseVideoPlayer extends GSYVideoControlView {

    protected boolean mLockLand;
    protected boolean mActionBar;
    protected boolean mStatusBar;
    protected int mOrientationBeforeFull = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    protected boolean mEnableLandscapeCastScreen;
    protected boolean mEnablePortraitCastScreen;
    protected boolean mIsCasting;
    protected String mCastScreenDeviceName;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 全屏播放器的 view id */
    protected int getFullId() {
        return GSYVideoManager.FULLSCREEN_ID;
    }

    /** 全屏时锁定横屏 */
    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    /**
     * 进入全屏
     *
     * @param actionBar 是否隐藏 ActionBar
     * @param statusBar 是否隐藏状态栏
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (activity == null) {
            return null;
        }
        ViewGroup vp = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        removeFullWindow(vp);
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, Boolean.TRUE);
        } catch (Exception e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context, Boolean) constructor for fullscreen", e);
        }
        full.setId(getFullId());
        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundColor(Color.BLACK);
        frame.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        vp.addView(frame, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mActionBar = actionBar;
        mStatusBar = statusBar;
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (actionBar) {
            showActionBar(activity, false);
        }
        if (mLockLand) {
            mOrientationBeforeFull = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFullscreenLayout();
            }
        };
        full.getBackButton().setVisibility(VISIBLE);
        full.getBackButton().setOnClickListener(back);
        full.getFullscreenButton().setOnClickListener(back);

        getGSYVideoManager().setLastListener(this);
        getGSYVideoManager().setListener(full);
        cloneParams(this, full);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, full);
        }
        return full;
    }

    /** 退出全屏，回到这个播放器 */
    protected void clearFullscreenLayout() {
        Activity activity = CommonUtil.scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        ViewGroup vp = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        GSYBaseVideoPlayer full = getFullWindowPlayer();
        getGSYVideoManager().setListener(this);
        getGSYVideoManager().setLastListener(null);
        if (full != null) {
            cloneParams(full, this);
        }
        removeFullWindow(vp);
        if (mStatusBar) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (mActionBar) {
            showActionBar(activity, true);
        }
        if (mLockLand) {
            activity.setRequestedOrientation(mOrientationBeforeFull);
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, this);
        }
    }

    private void removeFullWindow(ViewGroup vp) {
        View full = vp == null ? null : vp.findViewById(getFullId());
        if (full != null && full.getParent() instanceof View) {
            vp.removeView((View) full.getParent());
        }
    }

    private static void showActionBar(Activity activity, boolean show) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            if (show) {
                ((AppCompatActivity) activity).getSupportActionBar().show();
            } else {
                ((AppCompatActivity) activity).getSupportActionBar().hide();
            }
        } else if (activity.getActionBar() != null) {
            if (show) {
                activity.getActionBar().show();
            } else {
                activity.getActionBar().hide();
            }
        }
    }

    @Override
    public void onBackFullscreen() {
        clearFullscreenLayout();
    }

    /** 全屏与非全屏播放器之间同步参数和状态 */
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mOriginUrl = from.mOriginUrl;
        to.mUrl = from.mUrl;
        to.mTitle = from.mTitle;
        to.mCache = from.mCache;
        to.mMapHeadData = from.mMapHeadData;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mPlayTag = from.mPlayTag;
        to.mPlayPosition = from.mPlayPosition;
        to.mSeekOnStart = from.mSeekOnStart;
        to.mStartAfterPrepared = from.mStartAfterPrepared;
        to.mPauseBeforePrepared = from.mPauseBeforePrepared;
        to.mCurrentPosition = from.mCurrentPosition;
        to.mNeedShowWifiTip = from.mNeedShowWifiTip;
        to.mDismissControlTime = from.mDismissControlTime;
        to.mLockLand = from.mLockLand;
        to.mEnableLandscapeCastScreen = from.mEnableLandscapeCastScreen;
        to.mEnablePortraitCastScreen = from.mEnablePortraitCastScreen;
        to.mTitleTextView.setText(from.mTitle);
        to.setStateAndUi(from.mCurrentState);
    }

    /** 全屏中的播放器，没有时 null */
    public GSYBaseVideoPlayer getFullWindowPlayer() {
        Activity activity = CommonUtil.scanForActivity(getContext());
        if (activity == null) {
            return null;
        }
        View full = activity.findViewById(getFullId());
        return full instanceof GSYBaseVideoPlayer ? (GSYBaseVideoPlayer) full : null;
    }

    /** 正在显示的播放器：全屏中时是全屏的那个 */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        GSYBaseVideoPlayer full = getFullWindowPlayer();
        return full != null && full != this ? full : this;
    }

    @Override
    public void onClick(View v) {
        if (v == mFullscreenButton && !mIfCurrentIsFullscreen) {
            startWindowFullscreen(getContext(), true, true);
            return;
        }
        super.onClick(v);
    }

    /** 投屏：由子类选好设备后发起 */
    public void castScreenMethod() {
    }

    public void setIsCasting(boolean isCasting) {
        mIsCasting = isCasting;
    }

    public boolean isCastScreen() {
        return mIsCasting;
    }

    public void setCastScreenDeviceName(String name) {
        mCastScreenDeviceName = name;
    }

    public String getCastScreenDeviceName() {
        return mCastScreenDeviceName;
    }

    /** 按横竖屏投屏开关显示投屏按钮（子类的按钮） */
    public void setCastScreenIconDisplay() {
    }

    /** 横屏（全屏）时可投屏 */
    public void setEnableLanscapeCastScreen(boolean enableCastScreen) {
        mEnableLandscapeCastScreen = enableCastScreen;
    }

    /** 竖屏时可投屏 */
    public void setEnablePortraitCastScreen(boolean enableCastScreen) {
        mEnablePortraitCastScreen = enableCastScreen;
    }

    /** 显示或隐藏投屏中的界面（子类的界面） */
    public void setLayoutCastScreenDisplay(boolean display) {
    }
}
