/*
 * A player screen that appears over the lock screen for the story PlayingControlHelper reports as
 * playing. It shows the title, subtitle, cover, a blurred background and a ticking clock, with
 * controls for previous, play/pause, next, play mode and favourite. getData, onNewIntent and the
 * previous/next clicks set storyBean and call updateView, which refreshes every widget and posts
 * delayed messages to mHandler for the clock and the blur. Events from BusProvider drive the rest:
 * a ScreenLockBean reporting not-playing refreshes the play button, and a ScreenLockFinishBean
 * sends the user home. onResume closes the screen whenever the music service is not in the playing
 * state.
 */
package com.ks.kaishustory.storyaudioservice;

import android.content.Context;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.ScreenLockBean;
import com.ks.kaishustory.bean.ScreenLockFinishBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.StringCallbackRequestCall;
import com.ks.kaishustory.utils.BBlurPostprocessor;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.DataUtils;
import com.ks.kaishustory.utils.FavorStoryCacheUtil;
import com.ks.kaishustory.utils.SPUtils;
import com.ks.kaishustory.view.PlayModeDialog;
import com.ks.kaishustory.view.UnderView;
import com.kszhy.http.okhttp.request.RequestCall;
import com.like.LikeButton;

import org.greenrobot.eventbus.Subscribe;

public class LockScreenActivity extends KSAbstractActivity {

    /**
     * Message codes for mHandler: SHOWTIME redraws the clock, SHOWBLUR loads the blurred
     * background, UPDATE_PLAY reloads the playing story and UPDATE refreshes only the play/pause
     * button.
     */
    private static final int SHOWTIME = 1;
    private static final int SHOWBLUR = 2;
    private static final int UPDATE_PLAY = 3;
    private static final int UPDATE = 4;
    
    /**
     * The story on screen. It is read from PlayingControlHelper, and updateView does nothing while
     * it is null.
     */
    private StoryBean storyBean;
    private ConstraintLayout ctlmain;
    private LinearLayout llplay;
    private ImageView ivplaymode;
    private ImageView ivnext;
    private ImageView ivplaystop;
    private ImageView ivprevious;
    private LikeButton ivfavour;
    private UnderView uvmain;
    private TextView tvsubtitle;
    private TextView tvtitle;
    SimpleDraweeView ivcontent;
    private TextView tvdate;
    private TextView tvtime;
    /**
     * Mirrors whether FavorStoryCacheUtil holds the shown story. It chooses between the favourite
     * and cancel requests, and changes only on a successful response.
     */
    private boolean bFavored = false;
    private PlayModeDialog dialog;
    private ConstraintLayout ctlMain;
    private ImageView viewById;
    private SimpleDraweeView bg_main;
    /**
     * Set true after a previous/next click so that the next updateView call keeps the selected
     * play button instead of reading the service state. That call then resets it to false.
     */
    private boolean isPlaying = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_lockscreen;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getUmPageName() {
        return null;
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected boolean isSwipteBackEnable() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ctlmain = (ConstraintLayout) findViewById(R.id.ctl_main);
        llplay = (LinearLayout) findViewById(R.id.ll_play);
        ivplaymode = (ImageView) findViewById(R.id.iv_play_mode);
        ivnext = (ImageView) findViewById(R.id.iv_next);
        ivplaystop = (ImageView) findViewById(R.id.iv_play_stop);
        ivprevious = (ImageView) findViewById(R.id.iv_previous);
        ivfavour = (LikeButton) findViewById(R.id.iv_favour);
        tvsubtitle = (TextView) findViewById(R.id.tv_content_subtitle);
        tvtitle = (TextView) findViewById(R.id.tv_content_title);
        ivcontent = (SimpleDraweeView) findViewById(R.id.iv_content);
        tvdate = (TextView) findViewById(R.id.tv_date);
        tvtime = (TextView) findViewById(R.id.tv_time);
        bg_main = (SimpleDraweeView) findViewById(R.id.bg_main);
        // The activity itself handles these clicks in onClick. freshFirstAndLastButtonState later
        // removes or restores the previous/next listeners.
        ivnext.setOnClickListener(this);
        ivplaystop.setOnClickListener(this);
        ivprevious.setOnClickListener(this);
        ivplaymode.setOnClickListener(this);
        // Both like and unlike go to addToMyFaver, which decides by bFavored and not by the
        // button's own state.
        ivfavour.setOnLikeListener(new com.like.OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                addToMyFaver(likeButton);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                addToMyFaver(likeButton);
            }
        });
    }

    /**
     * Runs only when the user is logged in and the network is up; otherwise it returns without a
     * request. It uses the story currently playing rather than storyBean. onError is not
     * overridden, so a failed request leaves bFavored, the cache and the button unchanged by this
     * code.
     */
    private void addToMyFaver(final LikeButton likeButton){
        if (isCanFaver()){
            final StoryBean nowStoryBean = PlayingControlHelper.getPlayingStory();
            if (nowStoryBean == null){
                return;
            }
            if(!bFavored){
                HttpRequestHelper.favoriteStory(nowStoryBean.getStoryid(), new StringCallbackRequestCall() {
                    @Override
                    public PublicUseBean onResponse(RequestCall call, String response, int id) {
                        FavorStoryCacheUtil.cacheInFavorStoryList(nowStoryBean.getStoryid());
                        likeButton.setLiked(true);
                        bFavored = true;
                        return null;
                    }
                });
            }else{
                HttpRequestHelper.favoriteStoryCancel(nowStoryBean.getStoryid(), new StringCallbackRequestCall() {
                    @Override
                    public PublicUseBean onResponse(RequestCall call, String response, int id) {
                        FavorStoryCacheUtil.removeFavorStoryList(nowStoryBean.getStoryid());
                        likeButton.setLiked(false);
                        bFavored = false;
                        return null;
                    }
                });
            }
        }
    }

    private boolean isCanFaver() {
        if (!KaishuApplication.isLogined()){
            return false;
        }
        return CommonUtils.isNetworkAvailable();
    }

    /**
     * While playback is reported as not playing, refreshes the play/pause button 500 ms later
     * through an UPDATE message.
     */
    @Subscribe
    public void onEventStatusChange(ScreenLockBean screenLockBean) {
        if(screenLockBean.isPlaying){
            return;
        }
        mHandler.sendEmptyMessageDelayed(UPDATE, 500);
    }

    /**
     * An overload of finish taking the bus event. It launches the home screen with a MAIN/HOME
     * intent, then calls the no-argument Activity.finish to close this screen.
     */
    @Subscribe
    public void finish(ScreenLockFinishBean screenLockFinishBean){
        Intent home = new Intent();
        home.addCategory(Intent.CATEGORY_HOME);
        home.setAction(Intent.ACTION_MAIN);
        startActivity(home);
        finish();
    }


    /**
     * A reused instance gets a new intent instead of onCreate, so the playing story is reloaded
     * here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        storyBean = PlayingControlHelper.getPlayingStory();
        updateView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // extractPre moves to the previous story and returns it, and play starts it. isPlaying
            // is set after updateView, so it affects the following updateView call.
            case R.id.iv_previous:
                storyBean = PlayingControlHelper.extractPre();
                PlayingControlHelper.play(context);
                updateView();
                ivplaystop.setSelected(true);
                isPlaying = true;
                break;
            case R.id.iv_play_stop:
                storyBean = PlayingControlHelper.getPlayingStory();
                if (storyBean != null) {
                    // Three cases: playing pauses, paused resumes, and any other state (for
                    // example stopped) starts the story afresh from its id and voice type. The
                    // button's selected state shows playing.
                    if (MusicServiceUtil.getCurrentPlayState() == PlaybackState.STATE_PLAYING) {
                        MusicServiceUtil.pausePlay(context);
                        ivplaystop.setSelected(false);
                    }else if (MusicServiceUtil.getCurrentPlayState() == PlaybackState.STATE_PAUSED) {
                        MusicServiceUtil.reStart();
                        ivplaystop.setSelected(true);
                    } else {
                        MusicServiceUtil.play(storyBean.getStoryid(), storyBean.getVoicetype());
                        ivplaystop.setSelected(true);
                    }
                }
                break;
            case R.id.iv_next:
                storyBean = PlayingControlHelper.extractNext();
                PlayingControlHelper.play(context);
                updateView();
                ivplaystop.setSelected(true);
                isPlaying = true;
                break;
            case R.id.iv_play_mode:
                // The play mode decides whether previous/next may be disabled, so the buttons are
                // refreshed after each change.
                choicePlayMode();
                freshFirstAndLastButtonState();
                break;
        }
    }

    // 播放模式依次切换：顺序播放 -> 列表循环 -> 单曲循环 -> 顺序播放
    private void choicePlayMode() {
        // A playMode matching none of the three constants is left unchanged.
        if(PlayingControlHelper.MODE_LIST_ONE.equals(PlayingControlHelper.playMode)){
            playmodeToLoop();
        }else if(PlayingControlHelper.MODE_REPEAT_LIST.equals(PlayingControlHelper.playMode)){
            playmodeToRepeatOne();
        }else if(PlayingControlHelper.MODE_REPEAT_ONE.equals(PlayingControlHelper.playMode)){
            playmodeToSequence();
        }
    }

    /**
     * Each playmodeTo method sets the shared static playMode, stores it with SPUtils under
     * "PLAY_MODE" and shows the matching icon.
     */
    private void playmodeToSequence() {
        PlayingControlHelper.playMode = PlayingControlHelper.MODE_LIST_ONE;
        SPUtils.put("PLAY_MODE", PlayingControlHelper.playMode);
        ivplaymode.setImageResource(R.mipmap.icon_playmode_sequence);
    }

    private void playmodeToRepeatOne() {
        PlayingControlHelper.playMode = PlayingControlHelper.MODE_REPEAT_ONE;
        SPUtils.put("PLAY_MODE", PlayingControlHelper.playMode);
        ivplaymode.setImageResource(R.mipmap.icon_playmode_repeat_one);
    }

    private void playmodeToLoop() {
        PlayingControlHelper.playMode = PlayingControlHelper.MODE_REPEAT_LIST;
        SPUtils.put("PLAY_MODE", PlayingControlHelper.playMode);
        ivplaymode.setImageResource(R.mipmap.icon_playmode_repeat);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // These flags let the window appear above the keyguard and ask the system to dismiss the
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
        // Registering lets the @Subscribe methods receive bus events. onDestroy unregisters.
        BusProvider.getInstance().register(this);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any state other than playing, such as paused or stopped, closes the screen. finish does
        // not return early, so updateView still runs below.
        if (MusicServiceUtil.getCurrentPlayState() != PlaybackState.STATE_PLAYING) {
            finish();
        }
        updateView();
    }


    /**
     * Requires storyBean to be non-null. Each call posts a SHOWTIME message after 1 s and a
     * SHOWBLUR message after 2 s.
     */
    private void updateView(){
        if (storyBean != null) {
            tvtitle.setText(storyBean.getStoryname());
            tvsubtitle.setText(storyBean.getSubhead());
            ivcontent.setImageURI(storyBean.getCoverurl());
            tvtime.setText(DataUtils.getDayOfTime());
            tvdate.setText(DataUtils.getDay());
            initFavour();
            if (!isPlaying) {
                freshOnlyControlButtonState();
            } else {
                isPlaying = false;
            }
            freshFirstAndLastButtonState();
            freshPlayMode();
            mHandler.sendEmptyMessageDelayed(SHOWTIME, 1000);
            mHandler.sendEmptyMessageDelayed(SHOWBLUR, 2000);
        }
    }

    /**
     * Bound to the main looper, so handleMessage can touch views directly.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOWTIME) {
                // Each SHOWTIME message reposts itself, so the clock updates every second until
                // onDestroy clears the queue.
                tvtime.setText(DataUtils.getDayOfTime());
                mHandler.sendEmptyMessageDelayed(SHOWTIME, 1000);
            } else if (msg.what == SHOWBLUR){
                dealWithBlur();
            } else if(msg.what == UPDATE_PLAY){
                getData();
            } else if(msg.what == UPDATE){
                freshOnlyControlButtonState();
            }
        }
    };

    /**
     * Builds a Fresco image request whose BBlurPostprocessor blurs the decoded image before
     * display. Passing the view's old controller lets Fresco reuse it. Any exception is printed,
     * not thrown.
     */
    public static void blur(Context ctx, SimpleDraweeView draweeView, Uri uri) {
        try {
            BBlurPostprocessor postprocessor = new BBlurPostprocessor(ctx, 10, 4);
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setPostprocessor(postprocessor)
                    .build();
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(draweeView.getController());
            draweeView.setController((PipelineDraweeController) controller.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Prefers the cover URL and falls back to the icon URL; with neither, the background is left
     * as it was. A null playing story throws inside the try block and is only printed.
     */
    private void dealWithBlur() {
        StoryBean playingStory = PlayingControlHelper.getPlayingStory();
        try {
            if (!TextUtils.isEmpty(playingStory.getCoverurl())) {
                blur(context, bg_main, Uri.parse(playingStory.getCoverurl()));
            } else if (!TextUtils.isEmpty(playingStory.getIconurl())) {
                blur(context, bg_main, Uri.parse(playingStory.getIconurl()));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getData() {
        storyBean = PlayingControlHelper.getPlayingStory();
        updateView();
    }
    /**
     * With more than one story, sequential mode disables next on the last story and previous on
     * the first, for example item 5 of 5 greys out only next. Both repeat modes enable both
     * buttons. A list of exactly one disables both. A null or empty list leaves the buttons
     * untouched.
     */
    public void freshFirstAndLastButtonState() {
        if (PlayingControlHelper.getPlayingList() != null && PlayingControlHelper.getPlayingList().size() > 1) {
            if (PlayingControlHelper.MODE_LIST_ONE.equals(PlayingControlHelper.playMode)) {
                if (PlayingControlHelper.isLastStory()) {
                    ivnext.setImageResource(R.mipmap.ic_next_off);
                    // A null listener makes the greyed-out button ignore taps. The enabling
                    // branches restore this activity as the listener.
                    ivnext.setOnClickListener(null);
                } else {
                    ivnext.setImageResource(R.mipmap.ic_next);
                    ivnext.setOnClickListener(this);
                }
                if (PlayingControlHelper.isFirstStory()) {
                    ivprevious.setImageResource(R.mipmap.ic_previous_off);
                    ivprevious.setOnClickListener(null);
                } else {
                    ivprevious.setImageResource(R.mipmap.ic_previous);
                    ivprevious.setOnClickListener(this);
                }
            } else if (PlayingControlHelper.MODE_REPEAT_LIST.equals(PlayingControlHelper.playMode)) {
                ivnext.setImageResource(R.mipmap.ic_next);
                ivnext.setOnClickListener(this);
                ivprevious.setOnClickListener(this);
                ivprevious.setImageResource(R.mipmap.ic_previous);
            } else if (PlayingControlHelper.MODE_REPEAT_ONE.equals(PlayingControlHelper.playMode)) {
                ivnext.setImageResource(R.mipmap.ic_next);
                ivnext.setOnClickListener(this);
                ivprevious.setOnClickListener(this);
                ivprevious.setImageResource(R.mipmap.ic_previous);
            }
        } else if (PlayingControlHelper.getPlayingList() != null && PlayingControlHelper.getPlayingList().size() == 1) {
            ivnext.setImageResource(R.mipmap.ic_next_off);
            ivnext.setOnClickListener(null);
            ivprevious.setOnClickListener(null);
            ivprevious.setImageResource(R.mipmap.ic_previous_off);
        }
    }

    /**
     * Only paused and stopped show as not playing. Any other state, such as buffering, shows the
     * button selected, as if playing.
     */
    private void freshOnlyControlButtonState(){
        int state = MusicServiceUtil.getCurrentPlayState();
        if (state == PlaybackState.STATE_PLAYING) {
            ivplaystop.setSelected(true);
        } else if (state == PlaybackState.STATE_PAUSED) {
            ivplaystop.setSelected(false);
        } else if (state == PlaybackState.STATE_STOPPED) {
            ivplaystop.setSelected(false);
        } else {
            ivplaystop.setSelected(true);
        }
    }

    private void freshPlayMode(){
        if(PlayingControlHelper.MODE_LIST_ONE.equals(PlayingControlHelper.playMode)){
            ivplaymode.setImageResource(R.mipmap.icon_playmode_sequence);
        }else if(PlayingControlHelper.MODE_REPEAT_LIST.equals(PlayingControlHelper.playMode)){
            ivplaymode.setImageResource(R.mipmap.icon_playmode_repeat);
        }else if(PlayingControlHelper.MODE_REPEAT_ONE.equals(PlayingControlHelper.playMode)){
            ivplaymode.setImageResource(R.mipmap.icon_playmode_repeat_one);
        }
    }

    /**
     * Back and Menu are consumed by returning true, so neither leaves the lock screen. Every other
     * key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Reads only the local favourites cache, without a network call. storyBean must be non-null,
     * which updateView guarantees before calling it.
     */
    private void  initFavour() {
        bFavored = FavorStoryCacheUtil.containInFavorStoryList(storyBean.getStoryid());
        if (bFavored){
            ivfavour.setLiked(true);
        } else {
            ivfavour.setLiked(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        // A null token removes every pending message and callback. This stops the self-repeating
        // SHOWTIME loop and the delayed UPDATE and SHOWBLUR messages from touching views after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
}
