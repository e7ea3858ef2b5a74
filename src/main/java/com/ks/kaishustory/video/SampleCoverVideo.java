/*
 * Video player view that adds three things to the standard player: a cover kept across fullscreen
 * switches, a mobile-network prompt, and casting to a TV device chosen from a dialog. The device
 * dialog leads to castScreenMethod, which either casts the raw URL or first fetches a play token
 * and then calls castScreen. castScreen posts a sticky CastScreenEvent so other attached players
 * hide their cast UI. cloneParams copies the cast state into the new instance on a
 * portrait/landscape switch and points mCurrentSampleCoverVideo at it. Play time is reported on
 * detach, on auto-completion and before a new prepare, and the counter is reset after each report.
 */
package com.ks.kaishustory.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.request.HttpRequestCallBack;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.DialogFactory;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.PlayUtils;
import com.ks.kaishustory.utils.ToastUtils;
import com.ksjgs.app.libmedia.castscreen.CastScreenPlayListener;
import com.ksjgs.app.libmedia.castscreen.KSCastScreenManager;
import com.ksjgs.app.libmedia.event.CastScreenEvent;
import com.ksjgs.app.libmedia.utils.LogUtils;
import com.shuyu.gsyvideoplayer.utils.NetInfoModule;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoControlView;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 带封面的播放器
 */
public class SampleCoverVideo extends StandardGSYVideoPlayer {

    ImageView mCoverImage;
    /**
     * Cover URL and fallback resource saved by loadCoverImage; startWindowFullscreen forwards them
     * to the new fullscreen instance.
     */
    String mCoverOriginUrl;
    int mDefaultRes;
    View mLayoutNetTip;
    View mBtnStillPaly;

    /**
     * 投屏
     */
    protected ImageView mIvCastScreen;
    public View mLayoutCastScreenTip;
    private TextView mTvCastDevice;
    private View mExitCastScreen;
    /**
     * Device picked in the cast dialog; castScreenMethod does nothing until this is set.
     */
    private LelinkServiceInfo mLelinkServiceInfo;

    private View mRlControlLayout ;
    private int mCurrentVideoPlayPosition;

    /**
     * 非wifi下是否允许播放
     */
    private boolean mIsAllowPlayVideoInNet;
    /**
     * The instance that currently owns playback. cloneParams reassigns it to the target player, so
     * callbacks, the sticky event and analytics read state from the visible player rather than
     * from this one.
     */
    private SampleCoverVideo mCurrentSampleCoverVideo;

    public SampleCoverVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SampleCoverVideo(Context context) {
        super(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return 2130968771;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mCoverImage = (ImageView) findViewById(R.id.thumbImage);
        mLayoutNetTip = findViewById(R.id.layout_net_tip);
        mBtnStillPaly = findViewById(R.id.btn_still_play);
        mIvCastScreen = (ImageView) findViewById(R.id.iv_cast_screen);
        mLayoutCastScreenTip = findViewById(R.id.layout_cast_screen_tip);
        mTvCastDevice = (TextView) findViewById(R.id.tv_cast_device);
        mExitCastScreen = findViewById(R.id.exit_cast);
        mRlControlLayout = findViewById(R.id.iv_control_layout);
        mIvPlayerIcon = (ImageView) findViewById(R.id.ll_top_player_icon);
        mIvPlayerIcon.setOnClickListener((view -> clickStartIcon()));
        mIvCastScreen.setOnClickListener((v -> showTVDeviceListDialog()));
        mExitCastScreen.setOnClickListener((this));
        // The cover layout is shown only while nothing is playing: state -1, normal, or error.
        if (mThumbImageViewLayout != null && (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }

        // Pressing "still play" on the mobile-network tip sets the allow flag for this instance.
        // That stops later Wi-Fi losses from pausing again, and then starts playback.
        mBtnStillPaly.setOnClickListener((v -> {
            mIsAllowPlayVideoInNet = true;
            startPlayLogic();
        }));
        createNetWorkState();
        listenerNetWorkState();
        // Stores this instance as the active player until cloneParams replaces it.
        mCurrentSampleCoverVideo = new WeakReference<>(this).get();
    }

    /**
     * 若设置了封面,全屏后需要重新设置封面
     */
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        // The cast assumes the base class builds the fullscreen player as this same class. A null
        // result skips the cover copy and is returned as is.
        SampleCoverVideo sampleCoverVideo = (SampleCoverVideo) gsyBaseVideoPlayer;

        if (sampleCoverVideo != null) {
            sampleCoverVideo.loadCoverImage(mCoverOriginUrl, mDefaultRes);
        }
        return gsyBaseVideoPlayer;
    }

    /**
     * Only records the values. Nothing here loads an image into mCoverImage.
     */
    public void loadCoverImage(String url, int res) {
        this.mCoverOriginUrl = url;
        this.mDefaultRes = res;
    }

    /**
     * Local sources are URLs starting with "file" or "/storage". A remote source shows the network
     * tip in place of the start button, but only while a network is available. A local source does
     * not prompt: it resumes if paused, starts if idle, and does nothing if already playing.
     */
    protected void showWifiDialog() {
        if (!mOriginUrl.startsWith("file") && !mOriginUrl.startsWith("/storage")) {
            if (!NetworkUtils.isAvailable(KaishuApplication.getContext())) {
                return;
            }
            getStartButton().setVisibility(GONE);
            getLayoutNetTip().setVisibility(VISIBLE);
            mIvPlayerIcon.setVisibility(View.GONE);
        } else if (getCurrentState() == CURRENT_STATE_PLAYING) {

        } else if (getCurrentState() == CURRENT_STATE_PAUSE) {
            onVideoResume();
        } else {
            startPlayLogic();
        }
    }

    private View getLayoutNetTip() {
        return mLayoutNetTip;
    }

    /**
     * Undoes showWifiDialog's start-button and tip visibility changes, with null checks because
     * the views may not be bound yet. The player icon hidden there is not restored here.
     */
    protected void dismissWifiDialog() {
        if (getStartButton() != null) getStartButton().setVisibility(VISIBLE);
        if (getLayoutNetTip() != null) getLayoutNetTip().setVisibility(GONE);
    }

    /**
     * Network type from the previous callback. A pause fires only on a change away from WIFI, so
     * it must be updated after each check.
     */
    private String mLastWifiState = "";
    private final String NET_NONE = "NONE";
    private final String NET_WIFI = "WIFI";

    /**
     * Builds the listener only once per instance, then seeds mNetSate with the current connection
     * type.
     */
    protected void createNetWorkState() {
        if (mNetInfoModule == null) {
            mNetInfoModule = new NetInfoModule(getActivityContext().getApplicationContext(), new NetInfoModule.NetChangeListener() {
                @Override
                public void changed(String state) {
                    // mNetChanged is set only when the type really differs from the last known
                    // one. Repeated identical callbacks leave it alone.
                    if (!mNetSate.equals(state)) {
                        mNetChanged = true;
                    }
                    mNetSate = state;
                    // 网络视频从 wifi 切到移动网络时暂停并提示
                    if (mOriginUrl != null && !mOriginUrl.startsWith("file") && !mOriginUrl.startsWith("/storage")
                            && NET_WIFI.equals(mLastWifiState) && !NET_WIFI.equals(state) && !NET_NONE.equals(state)
                            && !mIsAllowPlayVideoInNet && getCurrentState() == CURRENT_STATE_PLAYING) {
                        onVideoPause();
                        showWifiDialog();
                    }
                    mLastWifiState = state;
                }
            });
            mNetSate = mNetInfoModule.getCurrentConnectionType();
        }
    }

    @Override
    public void castScreenMethod() {
        if (mVideoAllCallBack != null){
            long courseId = mVideoAllCallBack.onReturnCourseId(mOriginUrl, new Object[]{mTitle, mCurrentSampleCoverVideo});
            int courseType = mVideoAllCallBack.onGetType();
            if (mLelinkServiceInfo != null){
                if (courseId <= 0){
                    castScreen(mOriginUrl, mLelinkServiceInfo);
                    return;
                }

                if (courseType <= 0){
                    asyncRequestPlayToken(courseId, 6, mLelinkServiceInfo);
                }else {
                    asyncRequestPlayToken(courseId, courseType, mLelinkServiceInfo);
                }

            }
        }
    }

    /**
     * The request runs asynchronously, so the cast starts only from onSuccess. Any failure, from
     * the network or the parsing, only shows a toast.
     */
    private void asyncRequestPlayToken(final long courseId, int courseType, LelinkServiceInfo lelinkServiceInfo) {
        HttpRequestHelper.getMtstokenForPlay(courseId, courseType, new HttpRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                /** 解析json串token和episodeId */
                try {
                    JSONObject obj = new JSONObject(result);
                    // getString throws if "token" is absent, which lands in the catch. optLong
                    // instead yields 0 when "episodeId" is missing.
                    String mtsToken = obj.getString("token");
                    long episodeId = obj.optLong("episodeId");

                    // Combines the original URL, course id, episode id and token into the address
                    // sent to the device.
                    String videoUrlwithToken = PlayUtils.getCastScreenPlayUrl(mOriginUrl, courseId,episodeId , mtsToken);

                    castScreen(videoUrlwithToken, lelinkServiceInfo);
                } catch (Exception e) {
                    ToastUtils.showToast("播放失败，请重试");
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String reason, int errorType) {
                ToastUtils.showToast("播放失败，请重试");
            }
        });

    }

    /** 开始发起投送 */
    private void castScreen(String videoUrlWithToken, LelinkServiceInfo lelinkServiceInfo) {
        // The listener is installed on the manager singleton, so it replaces any listener set by
        // another player. Only onLoading and onPositionUpdate act.
        KSCastScreenManager.getInstance().setPlayListener(new CastScreenPlayListener() {
            @Override
            public void onPlayStart(KSCastScreenManager.VideoType videoType) {

            }

            @Override
            public void onPlayPause(KSCastScreenManager.VideoType videoType) {

            }

            @Override
            public void onPlayStop(KSCastScreenManager.VideoType videoType) {

            }

            @Override
            public void onCompletion(KSCastScreenManager.VideoType videoType) {

            }

            @Override
            public void onError(KSCastScreenManager.VideoType videoType, int i, int i1) {

            }

            @Override
            public void onInfo(KSCastScreenManager.VideoType videoType, int i, int i1) {

            }

            @Override
            public void onLoading(KSCastScreenManager.VideoType videoType) {
                if (mCurrentSampleCoverVideo != null){
                    LogUtils.d("cast", "CurrentState = " + mCurrentSampleCoverVideo.mCurrentState);
                }

            }

            @Override
            public void onPositionUpdate(long duration, long position) {
                // The first progress report from the device is what switches this view into
                // casting mode. Starting the cast alone does not.
                if (! isCastScreen()){
                    setIsCasting(true);
                    setLayoutCastScreenDisplay(true);
                }
            }

            @Override
            public void onSeekComplete(KSCastScreenManager.VideoType videoType) {

            }

            @Override
            public void onVolumeChanged(float percent) {

            }
        });
        // Stores the device name for setLayoutCastScreenDisplay to show.
        if (lelinkServiceInfo.getName() != null){
            setCastScreenDeviceName(lelinkServiceInfo.getName());
        }

        // The sticky event carries the active player's position. Every registered player,
        // including ones attached later, compares it with its own and drops its cast UI if it
        // differs.
        if (mCurrentSampleCoverVideo != null){
            CastScreenEvent event = new CastScreenEvent(mCurrentSampleCoverVideo.getPlayPosition());
            BusProvider.getInstance().postSticky(event);
        }

        // The event is posted before the cast starts, so other players clear their cast UI before
        // this one begins casting.
        KSCastScreenManager.getInstance().startCastScreen(102, videoUrlWithToken, lelinkServiceInfo);
        LogUtils.d("cast", "开始投送");
    }

    /**
     * 用于横竖屏状态之间切换播放器数据同步
     * @param from 旧对象
     * @param to 新对象
     */
    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        // Runs when switching between inline and fullscreen. The cast flag and device name move
        // from the old player to the new one, and the cast tip, icon and background are then
        // redrawn from the copied state.
        super.cloneParams(from, to);
        SampleCoverVideo sampleCoverVideo = (SampleCoverVideo) from;

        mCurrentSampleCoverVideo = (SampleCoverVideo) to;
        if (mCurrentSampleCoverVideo != null){
            mCurrentSampleCoverVideo.setIsCasting(sampleCoverVideo.isCastScreen());
            mCurrentSampleCoverVideo.setCastScreenDeviceName(from.getCastScreenDeviceName());
            mCurrentSampleCoverVideo.setLayoutCastScreenDisplay(to.isCastScreen());
            mCurrentSampleCoverVideo.setCastScreenIconDisplay();
            // If the new player is not casting, the callback is told casting has ended, with this
            // (old) instance passed.
            if (! mCurrentSampleCoverVideo.isCastScreen() && mVideoAllCallBack != null){
                mVideoAllCallBack.onCastScreenEnd(mOriginUrl, new Object[]{mTitle, this});
            }
            // The device label uses a different background for inline and for fullscreen layouts.
            if (! mCurrentSampleCoverVideo.isIfCurrentIsFullscreen()){
                mCurrentSampleCoverVideo.mTvCastDevice.setBackgroundResource(2130838295);
            }else {
                mCurrentSampleCoverVideo.mTvCastDevice.setBackgroundResource(2130838296);
            }

        }
    }

    @Override
    public void setCastScreenIconDisplay() {
        super.setCastScreenIconDisplay();
        LogUtil.d("this:" + this);
        if (mIvCastScreen != null){
            // Both flags enabled always shows the icon. A single flag shows it only in its own
            // orientation, for example landscape-only while inline is GONE. Neither flag hides it.
            if (mEnableLandscapeCastScreen == true && mEnablePortraitCastScreen == true) {
                mIvCastScreen.setVisibility(View.VISIBLE);

            } else if (mEnableLandscapeCastScreen == true) {
                if (isIfCurrentIsFullscreen()) {
                    mIvCastScreen.setVisibility(View.VISIBLE);
                } else {
                    mIvCastScreen.setVisibility(View.GONE);
                }
            } else if (mEnablePortraitCastScreen == true) {
                if (isIfCurrentIsFullscreen()) {
                    mIvCastScreen.setVisibility(View.GONE);
                } else {
                    mIvCastScreen.setVisibility(View.VISIBLE);
                }
            } else {
                mIvCastScreen.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setEnableLanscapeCastScreen(boolean enableCastScreen) {
        super.setEnableLanscapeCastScreen(enableCastScreen);
        // Can only make the icon visible, and only when fullscreen. Disabling leaves the current
        // visibility as it is.
        if (isIfCurrentIsFullscreen() && mEnableLandscapeCastScreen == true) {
            mIvCastScreen.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setEnablePortraitCastScreen(boolean enableCastScreen) {
        super.setEnablePortraitCastScreen(enableCastScreen);
        // Portrait counterpart: shows the icon only when not fullscreen, and never hides it.
        if (! isIfCurrentIsFullscreen() && mEnablePortraitCastScreen == true) {
            mIvCastScreen.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setLayoutCastScreenDisplay(boolean display) {
        LogUtil.d("投屏UI控制: " + display);
        // Cast mode swaps the normal control layout for the cast tip and changes the cast icon
        // image. Leaving cast mode reverses both.
        if (display){
            mLayoutCastScreenTip.setVisibility(View.VISIBLE);
            mRlControlLayout.setVisibility(View.GONE);
            mIvCastScreen.setImageResource(2130838176);
            // The label shows the name last set through setCastScreenDeviceName, so that name must
            // be set before this call.
            mTvCastDevice.setText(getCastScreenDeviceName());
        }else {
            mLayoutCastScreenTip.setVisibility(View.GONE);
            mRlControlLayout.setVisibility(View.VISIBLE);
            mIvCastScreen.setImageResource(2130838177);
        }
    }

    public void showTVDeviceListDialog() {
        DialogFactory.showCastScreenDialog(this.mContext, new DialogFactory.DialogBtnClickListener<LelinkServiceInfo>() {
            @Override
            public void clickLeft() {

            }

            @Override
            public void clickRight(LelinkServiceInfo lelinkServiceInfo) {
                mLelinkServiceInfo = lelinkServiceInfo;
                castScreenMethod();
            }
        });
    }

    public View getExitCastScreen() {
        return mExitCastScreen;
    }

    public View getLayoutCastScreenTip() {
        return mLayoutCastScreenTip;
    }

    public View getRlControlLayout() {
        return mRlControlLayout;
    }

    public ImageView getIvCastScreen() {
        return mIvCastScreen;
    }

    public TextView getTvCastDevice() {
        return mTvCastDevice;
    }

    @Override
    protected void onClickPlayerResume() {
        super.onClickPlayerResume();
    }

    @Override
    protected void onClickPlayerPause() {
        super.onClickPlayerPause();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first. Only the exit-cast button is handled here.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.exit_cast) {
            // Leaving a cast hides the tip, stops the device, and turns off the bridge mute. It
            // then clears the flag and finally tells the callback casting ended.
            setLayoutCastScreenDisplay(false);
            KSCastScreenManager.getInstance().stop();
            getGSYVideoManager().setBridgeNeedMute(false);
            setIsCasting(false);
            if (mVideoAllCallBack != null){
                mVideoAllCallBack.onCastScreenEnd(mOriginUrl, new Object[]{mTitle, this});
            }
        }
    }

    /** 停止播放时拿到播放时长 */
    public void AnalysisPoint() {
        // Reports only when some play time has accumulated, so a second call after a report does
        // nothing.
        if (mPlayRecordPosition > 0) {
            recordDataPoint();
        }
    }

    /**
     * Without a callback it reports with course id 0, an empty type and audition 0. A null or
     * empty content type becomes "preview". The recorded position is divided by 1000 before
     * reporting.
     */
    private void recordDataPoint() {
        long courseId = 0;
        String courseType = "";
        int isAudition = 0;
        try {
            if (mVideoAllCallBack != null) {
                courseId = mVideoAllCallBack.onReturnCourseId(mOriginUrl, new Object[]{mTitle, mCurrentSampleCoverVideo});
                courseType = mVideoAllCallBack.onGetContentType();
                isAudition = mVideoAllCallBack.isAudition();
                if (null == courseType || TextUtils.isEmpty(courseType)) {
                    courseType = "preview";
                }
            }
            AnalysisBehaviorPointRecoder.globalVideoPlaytime(mStartDateStamp, courseId, mPlayRecordPosition / 1000, courseType, isAudition);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reset is in finally, so a failed report still clears the counter and the same
            // span is never sent twice.
            mPlayRecordPosition = 0;
        }
    }

    @Override
    protected void onVideoStartPrepare() {
        // Before a new video prepares, the previous span is flushed. Unlike AnalysisPoint, this
        // call has no zero check.
        recordDataPoint();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Play time is reported first, then the event-bus subscription is dropped. The cast
        // manager singleton is released before the base class tears the view down.
        AnalysisPoint();
        BusProvider.getInstance().unregister(this);
        LogUtil.d("event", "onDetachedFromWindow :url  " + mOriginUrl);
        KSCastScreenManager.getInstance().release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        LogUtil.e("onAutoCompletion");

        // Reports play time after the base completion handling finishes.
        AnalysisPoint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtil.d("event", "onAttachedToWindow :url  " + mOriginUrl);
        // Registers for CastScreenEvent while attached. Because the event is sticky, an event
        // already posted is delivered right away.
        BusProvider.getInstance().register(this);
    }

    /**
     * 监听投屏界面是不否需要显示
     * @param event 若参数为 null，则表示当前未投屏
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventCastScreen(CastScreenEvent event) {
        // 监听到投屏事件有值
        if (event != null) {
            // 如果这个视频的监听者视频的不是自己，则关闭自己的投屏 ui
            if (mPlayPosition != event.mPlayPosition) {
                // A player whose position differs from the caster's leaves cast mode and removes
                // the sticky event so it is not delivered again.
                setLayoutCastScreenDisplay(false);
                setIsCasting(false);
                // 移除 sticky，
                BusProvider.getInstance().removeStickyEvent(event);
            }
        }
    }

    /**
     * 全屏下滑动停止，将投屏播放跳转到对应位置
     *
     * @param seekBar     进度条
     * @param videoPlayer 视频播放器的实例
     */
    @Override
    protected void onFullScreenSeekPosition(SeekBar seekBar, GSYVideoControlView videoPlayer) {
        // The seek bar progress is treated as a percentage of the duration, which is converted
        // from milliseconds to seconds. Example: progress 40 on a 120000 ms video gives 120 s and
        // a seek to 48.
        int progress = seekBar.getProgress();
        if (videoPlayer != null && videoPlayer.getGSYVideoManager() != null) {
            if (videoPlayer.getGSYVideoManager().getMediaPlayer() != null) {
                long duration = videoPlayer.getGSYVideoManager().getMediaPlayer().getDuration() / 1000;
                KSCastScreenManager.getInstance().seekTo((int) (progress * 0.01f * duration));
            }
        }
    }

    /**
     * 滑动停止，将投屏播放跳转到对应位置
     *
     * @param url         播放地址
     * @param seekBar     进度条
     * @param videoPlayer 视频播放器的实例
     */
    @Override
    protected void onStopTrackingTouch(String url, SeekBar seekBar, GSYVideoControlView videoPlayer) {
        // Same percentage-to-seconds seek as the fullscreen handler, applied when a drag ends in
        // the inline player. Without a media player no seek is sent.
        int progress = seekBar.getProgress();
        if (videoPlayer != null && videoPlayer.getGSYVideoManager() != null) {
            if (videoPlayer.getGSYVideoManager().getMediaPlayer() != null) {
                long duration = videoPlayer.getGSYVideoManager().getMediaPlayer().getDuration() / 1000;
                KSCastScreenManager.getInstance().seekTo((int) (progress * 0.01f * duration));
            }
        }
    }
}
