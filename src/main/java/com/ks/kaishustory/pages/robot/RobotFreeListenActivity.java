/*
 * Robot FM page for one channel. It loads the channel's stories into a list whose touches are
 * consumed, and its like, play and next buttons act on the first story. The channel id comes from
 * the launch intent. Resume and an FM auto-refresh bus event reload the list, while the next
 * button fetches a new pair and drops stories already shown. After each load, a background task
 * reads the first story's favorite state from the local cache, and the play button's frame
 * animation is synced to the robot's state. Play taps reach the robot as bus events.
 */
package com.ks.kaishustory.pages.robot;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.ChannelListBean;
import com.ks.kaishustory.bean.EmptyContent;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.robot.DibblingEventData;
import com.ks.kaishustory.bean.robot.RobotDeviceUtil;
import com.ks.kaishustory.dao.CacheDao;
import com.ks.kaishustory.event.StoryFavoriteEvent;
import com.ks.kaishustory.event.robot.DibblingEvent;
import com.ks.kaishustory.event.robot.RobotFMAutoRefreshEvent;
import com.ks.kaishustory.event.robot.RobotPauseControlEvent;
import com.ks.kaishustory.pages.broadcastingstation.adapter.FadeItemAnimator;
import com.ks.kaishustory.request.ExceptionInfo;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsResponseCallback;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ToastUtils;
import com.ks.kaishustory.view.frame_animation.FrameImageView;
import com.sobot.chat.utils.FastClickChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RobotFreeListenActivity extends KSAbstractActivity implements View.OnClickListener {

    /**
     * Holds the most recent favorite-state lookup so that onDestroy can cancel it.
     */
    private MyAsyncTask myAsyncTask;

    public SimpleDraweeView mIvBg;

    public View mRootBg;

    private RecyclerView mRecyclerView;

    private FreeLisenStoryRecyclerAdapter adapter;

    private static final String KEY_CHANNEL_ID = "key_channel_id";

    /**
     * Read from the launch intent in setContentViewBefore. It is used by both list requests and by
     * the play event.
     */
    private int mChannelId;
    private FadeItemAnimator itemDecoration;
    private ImageView mIvLIke;
    /**
     * Favorite state of the first listed story. MyAsyncTask sets it from the local cache, and the
     * favorite callbacks flip it. addToMyLove uses it to choose between adding and cancelling.
     */
    private boolean mCurretStoryLiked;
    private ImageView mIvNext;

    private FrameImageView mIvPlay;
    /**
     * Drops taps on the next button that come within 1000 ms of the previous accepted one.
     */
    private FastClickChecker fastClickChecker;

    public static void startActivity(Context context, int channelId) {
        // Ids below 1 are ignored and no page opens; for example, 0 returns at once.
        if (channelId < 1) {
            return;
        }
        Intent intent = new Intent(context, RobotFreeListenActivity.class);
        intent.putExtra(KEY_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }

    @Override
    protected void setContentViewBefore() {
        // The id is read before super, so it is set before the base class continues creating the
        // page. The extra must be present, as startActivity puts it there.
        mChannelId = getIntent().getExtras().getInt(KEY_CHANNEL_ID);
        super.setContentViewBefore();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_free_lisen;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        return null;
    }

    @Override
    protected void initView(Bundle data) {
        BusProvider.getInstance().register(this);
        mIvBg = (SimpleDraweeView) findViewById(R.id.game_list_iv_bg);
        // A Fresco aspect ratio is width over height, so the background is drawn about 1.2 times
        // as tall as it is wide.
        mIvBg.setAspectRatio(0.833f);
        mRootBg = findViewById(R.id.root_bg);

        // A res URI whose path is the drawable id lets Fresco load the local resource, and
        // auto-play runs it if it is animated.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.main))
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        mIvBg.setController(controller);
        mIvLIke = findViewById(R.id.iv_like);
        mIvLIke.setOnClickListener(this);
        mIvPlay = findViewById(R.id.audio_play_bt);
        mIvPlay.setOnClickListener(this);
        // The play button starts with the static image, and refreshPlayControlUI switches it once
        // a list has loaded.
        mIvPlay.setImageDrawable(getResources().getDrawable(R.mipmap.robot_broadcast_pause));

        mIvNext = findViewById(R.id.audio_next_bt);
        mIvNext.setOnClickListener(this);

        fastClickChecker = new FastClickChecker();
        fastClickChecker.setTimeSpan(1000);
        fastClickChecker.setView(mIvNext);

        initRecyclerView();
    }

    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.freeList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        adapter = new FreeLisenStoryRecyclerAdapter();
        itemDecoration = new FadeItemAnimator();
        mRecyclerView.setItemAnimator(itemDecoration);
        mRecyclerView.setAdapter(adapter);
        // Only page 1 of stories is ever requested, so loading more is turned off.
        adapter.setEnableLoadMore(false);

        mRecyclerView.addOnItemTouchListener(adapter.innerItemListner);
        // Returning true consumes every touch on the list, so the RecyclerView's own onTouchEvent,
        // which does the scrolling, never runs.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads with the cache flag on; the bus refresh event reloads with it off.
        getInitDefaultList(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute, so a pending lookup will not set the icon
        // after the page is destroyed.
        BusProvider.getInstance().unregister(this);
        if (myAsyncTask != null)
            myAsyncTask.cancel(true);
        if (mIvPlay != null)
            mIvPlay.clearAnimation();
    }

    @Override
    protected String getUmPageName() {
        return "故事机凯叔电台";
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // All three buttons do nothing until the list holds at least one story.
        if (adapter == null || adapter.getData().isEmpty()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_like:
                List<StoryBean> beans = adapter.getData();
                if (beans != null && !beans.isEmpty()) {
                    // Only the first story, the one the buttons act on, is favorited.
                    StoryBean storyBean = beans.get(0);
                    addToMyLove(storyBean);
                }
                break;
            case R.id.audio_play_bt:
                dealWithPlayControlLisentoheart(adapter.getData());
                break;
            case R.id.audio_next_bt:
                // A tap within 1000 ms of the last accepted one is dropped; any other tap fetches
                // a fresh pair.
                if (fastClickChecker != null && !fastClickChecker.isFastClick(mIvNext)){
                    getFreeListenListByHandChange();
                }
                break;
        }
    }

    private void addToMyLove(StoryBean item) {
        if (item == null) {
            return;
        }
        //判断当前收藏状态，false 没有收藏 ，需要新增收藏
        if (!mCurretStoryLiked) {
            // The state, the icon, the bean's flag and the favorite event change only after the
            // server succeeds; a failure only shows a toast and leaves everything as it was.
            HttpRequestHelper.favoriteStory(item.getStoryid(), new KsResponseCallback<EmptyContent>() {
                @Override
                public void onFail(ExceptionInfo error) {
                    ToastUtils.showLoadFailNet();
                }

                @Override
                public void onSuccess(EmptyContent result) {
                    ToastUtils.showFavoriteOk();
                    mCurretStoryLiked = true;
                    mIvLIke.setImageResource(R.mipmap.card_suyuan);
                    item.setIsfavorite(1);
                    // The event's second argument is false for an add and true for a cancel, as in
                    // the branch below.
                    EventBus.getDefault().post(new StoryFavoriteEvent(item, false));
                }
            });


        } else {
            HttpRequestHelper.favoriteStoryCancel(item.getStoryid(), new KsResponseCallback<EmptyContent>() {
                @Override
                public void onFail(ExceptionInfo error) {
                    ToastUtils.showLoadFailNet();
                }

                @Override
                public void onSuccess(EmptyContent result) {
                    ToastUtils.showFavoriteRemoved();
                    mCurretStoryLiked = false;
                    mIvLIke.setImageResource(R.mipmap.audio_play_nolike);
                    item.setIsfavorite(0);
                    EventBus.getDefault().post(new StoryFavoriteEvent(item, true));
                }
            });
        }

    }

    private void checkLickStatus(StoryBean item) {
        if (item == null) {
            return;
        }
        // Each call starts a new lookup, and the field keeps only the newest one, which is the one
        // onDestroy cancels.
        myAsyncTask = new MyAsyncTask(new WeakReference<>(this), item);
        myAsyncTask.execute();
    }

    @Subscribe
    public void onEventFMDataUpdate(RobotFMAutoRefreshEvent fmAutoRefreshEvent) {
        getInitDefaultList(false);
    }

    /**
     * Picks one of three actions from the robot state and the first story. If the FM is playing,
     * it posts a pause-control event and stops the animation. If the robot is paused on that same
     * story id, it posts the pause-control event and starts the animation. Otherwise it asks for
     * this channel.
     */
    private void dealWithPlayControlLisentoheart(List<StoryBean> dates) {
        if (dates == null || dates.isEmpty()) {
            return;
        }
        //电台在播放中
        if (RobotDeviceUtil.isRobotPlaying() && RobotDeviceUtil.isCurrentFM()) {
            //当前运行播放页面是FM
            Log.e("lzm", "fm--11111");
            // The animation stops at once here, without waiting for the next list load.
            BusProvider.getInstance().post(new RobotPauseControlEvent());
            stopPlayAnimation();
            return;
        } else if (!RobotDeviceUtil.isRobotPlaying() && RobotDeviceUtil.getPlayingId() == dates.get(0).getStoryid()) {
            //机器人暂停 橙色MatchId是当前在FM列表点开的音频
            Log.e("lzm", "fm--22222");
            BusProvider.getInstance().post(new RobotPauseControlEvent());
            startPlayAnimation();
        } else {
            //机器人暂停，需要播放当前的列表
            Log.e("lzm", "fm--3333");
            // Sends a dibbling event carrying this channel id, index -1 and isNeedToPlayer false,
            // then starts the animation without waiting for any reply.
            DibblingEventData dibblingEventData = new DibblingEventData();
            dibblingEventData.isNeedToPlayer = false;
            dibblingEventData.id = mChannelId;
            dibblingEventData.index = -1;
            BusProvider.getInstance().post(new DibblingEvent(dibblingEventData));
            startPlayAnimation();
        }

    }

    private void refreshPlayControlUI() {
        // The animation runs only when the robot is playing and its current source is the FM; a
        // paused robot or any other source shows the static image.
        if (RobotDeviceUtil.isRobotPlaying() && RobotDeviceUtil.isCurrentFM()) {
            startPlayAnimation();
        } else {
            stopPlayAnimation();
        }
    }

    private void getInitDefaultList(boolean fromCache) {
        // Requests page 1 of the channel. The anonymous class's initializer runs at construction,
        // passing fromCache to setIsUseCache and turning on failure toasts.
        HttpRequestHelper.getNormalChannelListData(mChannelId, 1, new KsResponseCallback<List<StoryBean>>() {
            {
                setIsUseCache(fromCache);
                setIsShowFailToast(true);
            }

            @Override
            public void onSuccess(List<StoryBean> result) {
                // A null or empty result keeps the current list and button states.
                if (result == null || result.isEmpty()) {
                    return;
                }
                adapter.replaceData(result);
                // The favorite icon and the play button are synced to the new first story.
                checkLickStatus(result.get(0));
                refreshPlayControlUI();
            }
        });
    }

    private void getFreeListenListByHandChange() {
        // Each accepted tap sends a new request, and only the first returned channel's story list
        // is used.
        HttpRequestHelper.getSleepyChannelListData(1, mChannelId, "", "1", new KsResponseCallback<List<ChannelListBean>>() {
            @Override
            public void onSuccess(List<ChannelListBean> result) {
                if (result == null || result.isEmpty()) {
                    return;
                }
                ChannelListBean channelListBean = result.get(0);
                if (channelListBean == null || channelListBean.getStoryList() == null || channelListBean.getStoryList().isEmpty()) {
                    return;
                }
                // The stories are filtered against those already shown. An empty result ends here,
                // so the list stays as it was.
                List<StoryBean> dates = getNoRepeatList(channelListBean.getStoryList());
                if (dates == null || dates.isEmpty()) {
                    return;
                }
                adapter.replaceData(dates);
                checkLickStatus(dates.get(0));
                refreshPlayControlUI();
            }
        });
    }

    /**
     * When the server sends exactly two stories, this returns those not already shown. With
     * nothing shown, it returns the remote list as is, and for any other size it returns the
     * current list unchanged. Example: with shown ids 5 and 7, remote 7 and 9 gives [9], while
     * remote 5 and 7 gives an empty list.
     */
    private List<StoryBean> getNoRepeatList(List<StoryBean> remoteList) {
        List<StoryBean> storyBeans = remoteList;
        if (adapter == null || adapter.getData() == null || adapter.getData().isEmpty()) {
            return storyBeans;
        }
        if (remoteList.size() != 2) {
            return adapter.getData();
        }
        StoryBean remoteBean1 = remoteList.get(0);
        StoryBean remoteBean2 = remoteList.get(1);
        List<StoryBean> storyBeanList = new ArrayList<>();
        boolean hasAddFirst = false;
        boolean hasAddSecond = false;
        List<StoryBean> currentFreeDatas = adapter.getData();
        // Stories are matched by id, so a remote story that equals any shown one is left out.
        for (StoryBean itemBean : currentFreeDatas) {
            if (itemBean.getStoryid() == remoteBean1.getStoryid()) {
                hasAddFirst = true;
            }
            if (itemBean.getStoryid() == remoteBean2.getStoryid()) {
                hasAddSecond = true;
            }
        }
        if (hasAddFirst == false) {
            storyBeanList.add(remoteBean1);
        }
        if (hasAddSecond == false) {
            storyBeanList.add(remoteBean2);
        }
        return storyBeanList;
    }

    /**
     * Reads the favorite flag from the local cache off the main thread and applies it on the main
     * thread. The weak reference lets the page be collected while the lookup runs.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<RobotFreeListenActivity> activityWeakReference;
        private StoryBean item;

        private MyAsyncTask(WeakReference<RobotFreeListenActivity> value, @NonNull StoryBean item) {
            activityWeakReference = value;
            this.item = item;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return CacheDao.getInstance().isStoryFavorite(item);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // If the page has already been collected, the result is dropped.
            RobotFreeListenActivity homePageActivity = activityWeakReference.get();
            if (homePageActivity != null) {
                // A null result counts as not favorited.
                if (aBoolean == null) {
                    aBoolean = false;
                }
                if (aBoolean) {
                    homePageActivity.mCurretStoryLiked = true;
                    homePageActivity.mIvLIke.setImageResource(R.mipmap.card_suyuan);
                } else {
                    homePageActivity.mCurretStoryLiked = false;
                    homePageActivity.mIvLIke.setImageResource(R.mipmap.audio_play_nolike);
                }
            }
        }
    }

    protected void startPlayAnimation() {
        if (mIvPlay != null) {
            mIvPlay.clearAnimation();
            // Frame ids come from the audio_anim array. The frames loop with a total duration of
            // 1150 ms until clearAnimation is called.
            mIvPlay.setResources(getRes());
            mIvPlay.setOneShot(false);
            mIvPlay.setTotalDuration(1150);
            mIvPlay.startAnimation();
        }
    }

    protected void stopPlayAnimation() {
        if (mIvPlay != null) {
            mIvPlay.clearAnimation();
            // Clearing first stops the frame loop before the static image is shown.
            mIvPlay.setImageDrawable(getResources().getDrawable(R.mipmap.robot_broadcast_pause));
        }
    }

    private int[] getRes() {
        int[] animationIds = null;
        Resources resources = getResources();
        if (resources == null) {
            return new int[0];
        }
        // Each entry of audio_anim becomes a resource id, or -1 where an entry is not a resource,
        // and the typed array is recycled after reading. With no Resources, an empty array is
        // returned instead.
        TypedArray arrayDate = resources.obtainTypedArray(R.array.audio_anim);
        int length = arrayDate.length();
        animationIds = new int[length];
        for (int i = 0; i < length; i++) {
            animationIds[i] = arrayDate.getResourceId(i, -1);
        }
        arrayDate.recycle();
        return animationIds;
    }
}
