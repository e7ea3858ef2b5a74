/*
 * Video-product detail page that plugs a video header into the shared product-detail base page and
 * ties the page to the video player's lifecycle. The static launchers put the product bean into an
 * Intent, and optionally a bought-order flag, an icon URL or a scroll-to-middle flag. Pausing the
 * activity tells the player listener to pause. Back navigation first stops any short voice clip
 * and then goes through canBackPressed, which either leaves fullscreen or releases the players for
 * the view's key. A comment-voice event taps the player's start button while a video is playing.
 */
package com.ks.kaishustory.pages.vipproduct;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.WrapProduct;
import com.ks.kaishustory.event.PlayCommentVioceEvent;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.video.CustomManager;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

import org.greenrobot.eventbus.Subscribe;

/**
 * 商品的详情页面 Activity Container
 *
 */
public class VideoProductDetailActivity extends BaseProductDetailActivity {

    /**
     * Playback position read from the player in canBackPressed just before the players for the
     * view's key are released.
     */
    private int mCurrentPositionWhenPlaying;

    @Override
    protected void initHeaderContentView() {
        mWrapper.initVideoHeaderView(this);

    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    /**
     * Returns without launching when the bean is null. Only the product bean goes into the Intent;
     * the StoryBean and source arguments are not put into it.
     */
    public static void startActivity(Context context, CommonProductsBean productsBean, StoryBean model, String source) {
        if (productsBean == null) {
            return;
        }

        Intent intent = new Intent(context, VideoProductDetailActivity.class);
        intent.putExtra("key_detail_data", productsBean);
        context.startActivity(intent);
    }

    /**
     * The source code is stored in the shared mSourceCode field before launch, and onDestroy later
     * passes it to the back-point recorder. The two extra flags mark the page as opened from the
     * bought-order list.
     */
    public static void startActivityOrderBuyed(Context context, CommonProductsBean productsBean, String iconUrl, String sourceCode) {
        if (productsBean == null) {
            return;
        }
        mSourceCode = sourceCode;
        Intent intent = new Intent(context, VideoProductDetailActivity.class);
        intent.putExtra("key_detail_data", productsBean);
        //来自已购买订单列表
        intent.putExtra("key_is_from_buyed_order", true);
        intent.putExtra("key_buyed_iconurl", iconUrl);
        context.startActivity(intent);
    }

    /**
     * Same launch as startActivity, plus the isNeedToMid flag.
     */
    public static void startActivityToMiddle(Context context, CommonProductsBean productsBean, StoryBean model, String source) {
        if (productsBean == null) {
            return;
        }

        Intent intent = new Intent(context, VideoProductDetailActivity.class);
        intent.putExtra("key_detail_data", productsBean);
        intent.putExtra("isNeedToMid",true);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleName() {
        return "";
    }

    /**
     * Unlike onBackPressed, the boolean from canBackPressed is ignored here, so this only stops
     * the voice and exits fullscreen or releases the player.
     */
    protected void customBack() {
        if (ShortVoicePlayManager.isPlaying) {
            ShortVoicePlayManager.stopPlayVoice();
        }
        canBackPressed();
    }

    @Override
    protected void updateHeaderInfo(CommonProductsBean bean) {
        mWrapper.updateVideoHeader(bean);
    }

    @Override
    public void refreshppFecycleView(WrapProduct wrapProduct) {
        if (isFinishing()) {
            return;
        }
    }

    @Subscribe
    public void onEvent(PlayCommentVioceEvent event) {
        // Acts only when the player views exist, the player reports a playing state, its current
        // state is not 5, and the page is in front. The tap then runs the player's own
        // start-button handling.
        if (event != null && checkNullVideoView() && mWrapper.getVideoView().getVideoPlayer().isInPlayingState() && mWrapper.getVideoView().getVideoPlayer().getCurrentState() != 5) {//播放语音
            if (isFront) {
                mWrapper.getVideoView().getVideoPlayer().getStartButton().performClick();
            }
        }
    }

    /**
     * The three null checks run in this order, so each getter is called only on a non-null result.
     */
    private boolean checkNullVideoView() {
        if (mWrapper == null || mWrapper.getVideoView() == null || mWrapper.getVideoView().getVideoPlayer() == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Returns early when the wrapper, video view or player is missing, so no player call is
        // made on a half-built page.
        if (!checkNullVideoView()) return;
        if (mWrapper.getVideoView().getVideoPlayer().isInPlayingState()) {
            GSYMediaPlayerListener gsyMediaPlayerListener = CustomManager.getCustomManager(mWrapper.getVideoView().getKey()).listener();
            if (gsyMediaPlayerListener != null) {
                gsyMediaPlayerListener.onVideoPause();
            }
        }
    }

    @Override
    protected String getUmPageName() {
        return "微课视频商品详情";
    }

    @Override
    public void onBackPressed() {//系统返回键，返回键逻辑交给全屏播放器处理，onBackPressed事件会在全屏播放结束后执行之后的代码
        if (ShortVoicePlayManager.isPlaying) {
            ShortVoicePlayManager.stopPlayVoice();
        }
        // super.onBackPressed runs only when canBackPressed returns true, so a back press that
        // only leaves fullscreen keeps the page open.
        if (VideoProductDetailActivity.this.canBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 全屏时先退出全屏，否则释放视频播放器资源
     */
    private boolean canBackPressed() {
        // With no wrapper, video view or key there is nothing to release, and the method returns
        // true.
        if (mWrapper != null && mWrapper.getVideoView() != null && !TextUtils.isEmpty(mWrapper.getVideoView().getKey())) {
            try {
                // If the player for this key was in fullscreen, backFromWindowFull returns true
                // and the method returns false. The back press is then used up by leaving
                // fullscreen.
                if (getContext() != null && CustomManager.backFromWindowFull(getContext(), mWrapper.getVideoView().getKey())) {
                    return false;
                }
                if ((mWrapper.getVideoView() != null) && (mWrapper.getVideoView().getVideoPlayer() != null)) {
                    mCurrentPositionWhenPlaying = mWrapper.getVideoView().getVideoPlayer().getCurrentPositionWhenPlaying();
                }
                // The position is read before release because the player's state is gone after
                // releaseAllVideos.
                CustomManager.releaseAllVideos(mWrapper.getVideoView().getKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception during the fullscreen check or the release is printed and still gives
            // true, so the page can still close.
            return true;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalysisBehaviorPointRecoder.mama_detail_back(mSourceCode);
    }

}
