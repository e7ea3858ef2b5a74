/*
 * Player screen for whatever story PlayingControlHelper reports as playing. onCreate wires the
 * buttons and shows the product link only when a product id extra is present. It then registers as
 * a MusicServiceUtil playback callback and on the event bus, and draws the screen with
 * updateStory; onDestroy undoes both registrations. Service callbacks redraw the story when one
 * begins or completes, and update the play button and progress as state and position change. The
 * heart posts a FavourBean, then redraws from the favourite cache.
 */
package com.ks.kaishustory.pages.storyplayer;

import android.content.Context;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.FavourBean;
import com.ks.kaishustory.bean.NotifyStoryPlayingBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.storyaudioservice.Callback;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.FavorStoryCacheUtil;
import com.like.LikeButton;
import com.like.OnLikeListener;

import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

/**
 * 故事播放页: the story that PlayingControlHelper holds as current, with play/pause, previous,
 * next, the play progress and its favourite (a tap posts FavourBean; the heart shows the saved
 * state, again when NotifyStoryPlayingBean says it changed). Opened from a product (showFromProduct) it offers the way back
 * to that product.
 */
public class StoryPlayerActivity extends AppCompatActivity implements View.OnClickListener, Callback {

    /**
     * Set by showFromProduct and read in onCreate to decide whether the product link appears.
     */
    private static final String EXTRA_PRODUCT_ID = "productId";

    private TextView titleTv;
    private SimpleDraweeView coverIv;
    private TextView nameTv;
    private ImageView playCtrlBtn;
    private ImageView preBtn;
    private ImageView nextBtn;
    private TextView currentTimeTv;
    private TextView lengthTv;
    private ProgressBar progressBar;
    private LikeButton favourBtn;

    public static void show(Context context) {
        Intent intent = new Intent(context, StoryPlayerActivity.class);
        // A context that is not an activity has no task to start into, so the player gets a new
        // one.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The list playing belongs to this product.
     */
    public static void showFromProduct(Context context, String productId) {
        Intent intent = new Intent(context, StoryPlayerActivity.class);
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_player);
        titleTv = (TextView) findViewById(R.id.bar_title);
        coverIv = (SimpleDraweeView) findViewById(R.id.mIconIv);
        nameTv = (TextView) findViewById(R.id.mNameTv);
        playCtrlBtn = (ImageView) findViewById(R.id.mPlayCtrlBtn);
        preBtn = (ImageView) findViewById(R.id.mPreBtn);
        nextBtn = (ImageView) findViewById(R.id.mNextBtn);
        currentTimeTv = (TextView) findViewById(R.id.mCurrentTimeTV);
        lengthTv = (TextView) findViewById(R.id.mLengthTv);
        progressBar = (ProgressBar) findViewById(R.id.myprogressbar);
        favourBtn = (LikeButton) findViewById(R.id.iv_favour);
        findViewById(R.id.iv_actionbar_back).setOnClickListener(this);
        playCtrlBtn.setOnClickListener(this);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        favourBtn.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                postFavour(true);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                postFavour(false);
            }
        });

        View productBtn = findViewById(R.id.tv_commodity_info);
        // show() sets no id, so the link stays hidden. Otherwise the id must be a decimal integer,
        // because the click parses it with Integer.parseInt.
        final String productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        if (TextUtils.isEmpty(productId)) {
            productBtn.setVisibility(View.GONE);
        } else {
            productBtn.setVisibility(View.VISIBLE);
            productBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipProductDetailActivity.startActivity(StoryPlayerActivity.this, new CommonProductsBean(Integer.parseInt(productId)), null, "player");
                }
            });
        }
        MusicServiceUtil.addPlayingCallback(this);
        // This registration delivers NotifyStoryPlayingBean to onEventFavourChange until
        // onDestroy.
        BusProvider.getInstance().register(this);
        // May finish the activity at once when nothing is playing.
        updateStory();
    }

    @Override
    protected void onDestroy() {
        MusicServiceUtil.removePlayingCallBack(this);
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /** Asks to collect (or uncollect) the playing story; the heart keeps the saved state until that changes. */
    private void postFavour(boolean favour) {
        FavourBean bean = new FavourBean();
        bean.isfavour = favour;
        BusProvider.getInstance().post(bean);
        // Redraws from the cache at once. If the FavourBean handler has not updated the cache yet,
        // the heart reverts until a NotifyStoryPlayingBean triggers another redraw.
        updateFavour();
    }

    private void updateFavour() {
        StoryBean story = PlayingControlHelper.getPlayingStory();
        // Shows unliked when nothing is playing; otherwise liked only if the story id is in the
        // cached favourite list.
        favourBtn.setLiked(story != null && FavorStoryCacheUtil.containInFavorStoryList(story.getStoryid()));
    }

    /**
     * Any NotifyStoryPlayingBean, whatever it carries, only re-reads the favourite state.
     */
    @Subscribe
    public void onEventFavourChange(NotifyStoryPlayingBean bean) {
        updateFavour();
    }

    /** Shows the current story and its position; with nothing to play the screen closes. */
    private void updateStory() {
        StoryBean story = PlayingControlHelper.getPlayingStory();
        // With no playing story the screen closes instead of drawing empty fields. This check also
        // runs on each begin and completion callback.
        if (story == null) {
            finish();
            return;
        }
        titleTv.setText(PlayingControlHelper.getTitle());
        nameTv.setText(story.getStoryname());
        // Prefers the cover image and falls back to the icon when the cover URL is empty.
        coverIv.setImageURI(TextUtils.isEmpty(story.getCoverurl()) ? story.getIconurl() : story.getCoverurl());
        // Previous is disabled only when the story is first and the mode is MODE_LIST_ONE. A first
        // story in another mode, or a later story in MODE_LIST_ONE, keeps it enabled; next uses
        // the same rule with the last story.
        preBtn.setEnabled(!PlayingControlHelper.isFirstStory() || !PlayingControlHelper.MODE_LIST_ONE.equals(PlayingControlHelper.playMode));
        nextBtn.setEnabled(!PlayingControlHelper.isLastStory() || !PlayingControlHelper.MODE_LIST_ONE.equals(PlayingControlHelper.playMode));
        updateFavour();
        updatePlayState(MusicServiceUtil.getCurrentPlayState());
        // Passes null as the play id, which onProgress does not read, so the current position
        // shows without waiting for the next tick.
        onProgress(null, MusicServiceUtil.getCurrentPlayState(), MusicServiceUtil.getCurrentPosition(), MusicServiceUtil.getDuration());
    }

    private void updatePlayState(int playStatus) {
        // Buffering counts as playing, so the button shows pause while audio loads.
        boolean playing = playStatus == PlaybackState.STATE_PLAYING || playStatus == PlaybackState.STATE_BUFFERING;
        playCtrlBtn.setImageResource(playing ? R.drawable.detail_icon_pause_small : R.drawable.detail_icon_play_small);
        playCtrlBtn.setContentDescription(playing ? "暂停" : "播放");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_actionbar_back) {
            finish();
        } else if (id == R.id.mPlayCtrlBtn) {
            StoryBean story = PlayingControlHelper.getPlayingStory();
            // In STATE_NONE there is nothing to toggle, so the current story is started with
            // play(this) instead.
            if (story != null && MusicServiceUtil.getCurrentPlayState() == PlaybackState.STATE_NONE) {
                PlayingControlHelper.play(this);
            } else {
                PlayingControlHelper.playOrPause(story, PlayingControlHelper.isAblum(), PlayingControlHelper.getAblumBean());
            }
            updatePlayState(MusicServiceUtil.getCurrentPlayState());
        } else if (id == R.id.mPreBtn) {
            // The helper moves to the previous story first, then play starts it and the screen
            // redraws.
            PlayingControlHelper.extractPre();
            PlayingControlHelper.play(this);
            updateStory();
        } else if (id == R.id.mNextBtn) {
            PlayingControlHelper.extractNext();
            PlayingControlHelper.play(this);
            updateStory();
        }
    }

    static String formatTime(long ms) {
        // Whole seconds shown as mm:ss, with minutes not capped at 59. For example, 125400 ms
        // gives "02:05" and 3725000 ms gives "62:05".
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onPlayBegin(String playId, int playStatus) {
        updateStory();
    }

    @Override
    public void onPlaybackStatusChanged(String playId, int playStatus, int errorCode) {
        updatePlayState(playStatus);
    }

    @Override
    public void onProgress(String playId, int playStatus, long count, long max) {
        currentTimeTv.setText(formatTime(count));
        // A max of 0 or less leaves the length text and bar unchanged and updates only the elapsed
        // time.
        if (max > 0) {
            lengthTv.setText(formatTime(max));
            // The bar counts whole seconds. For example, 600000 ms gives max 600, and a position
            // of 90500 ms gives progress 90.
            progressBar.setMax((int) (max / 1000));
            progressBar.setProgress((int) (count / 1000));
        }
    }

    @Override
    public void onCompletion(String playId, int playStatus, String lastId) {
        // Redraws with whatever story the helper now reports, or closes the screen when there is
        // none.
        updateStory();
    }

    @Override
    public void onPlayOver() {
        updatePlayState(PlaybackState.STATE_STOPPED);
    }

    @Override
    public void onError(String playId, int errorCode, String exception) {
        // An error shows the play icon, since STATE_ERROR is not a playing state.
        updatePlayState(PlaybackState.STATE_ERROR);
    }
}
