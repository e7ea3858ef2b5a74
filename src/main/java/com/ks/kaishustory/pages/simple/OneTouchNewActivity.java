/*
 * Runs a touch-to-discover screen: after a framed intro animation a plane bobs on screen, and
 * tapping it bursts out six round slots filled with random albums or stories fetched from the
 * server. A Handler message chain (401, 402, 403, 404) sequences the intro, the plane's move to
 * its resting spot and the start of the bobbing, while animator end listeners post later steps, so
 * the plane tap, planeSotryComeOut and message 403 form a repeatable loop. Slot views live in
 * parallel six-element lists indexed alike, and each drawee's tag holds the AblumBean or StoryBean
 * that onClick later reads to open an album list or play a single story. Short voice clips, from
 * assets or from a server-supplied pool, accompany each reveal and are stopped on slot taps, audio
 * icon events and destroy.
 */
package com.ks.kaishustory.pages.simple;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnActivity;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.MoyiMoBean;
import com.ks.kaishustory.bean.OneTouchRandomData;
import com.ks.kaishustory.bean.ResponseResult;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.AudioIconClickEvent;
import com.ks.kaishustory.pages.list.SystemAblumListActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.JsonResponseCallback;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.OneTouchVoiceDataUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;

/**
 * 摸一摸活动页
 */
public class OneTouchNewActivity extends BaseCommonAudioColumnActivity {

    ObjectAnimator initPlaneMoveAnimator;

    ObjectAnimator initHandMoveXAnimator;
    ObjectAnimator initHandMoveYAnimator;
    ObjectAnimator initHandRotateAnimator;


    /**
     * Bob animation started by thirdPlaneFlay; kept in a field so a plane tap
     * (secondPlaneFly_changeClick) and onDestroy can end it. Each thirdPlaneFlay call replaces it
     * with a new animator.
     */
    ObjectAnimator thirdPlaneMoveAnimator;


    private SimpleDraweeView moyimo_logo;

    private RecyclerView mRecyclerView;
    /**
     * Plane frame animation started in frameAnim and stopped by message 402; it is only assigned
     * once message 401 has run.
     */
    AnimationDrawable animationDrawable;

    /**
     * Per-slot animated note overlays toggled by setgifYinzhu; overlay n pairs with textViewN and
     * simpleDraweeViewN.
     */
    private SimpleDraweeView img_yinzhu1;
    private SimpleDraweeView img_yinzhu2;
    private SimpleDraweeView img_yinzhu3;
    private SimpleDraweeView img_yinzhu4;
    private SimpleDraweeView img_yinzhu5;
    private SimpleDraweeView img_yinzhu6;


    /**
     * The six bubble containers; initItems collects them into views and starts them at scale 0 so
     * they stay invisible until planeSotryComeOut grows them.
     */
    private View view_ball1;
    private View view_ball2;
    private View view_ball3;
    private View view_ball4;
    private View view_ball5;
    private View view_ball6;

    private SimpleDraweeView kshand;

    private ImageView view_plane_zhezhao;

    private ImageView view_plane;

    private SimpleDraweeView simpleDraweeView1;
    private SimpleDraweeView simpleDraweeView2;
    private SimpleDraweeView simpleDraweeView3;
    private SimpleDraweeView simpleDraweeView4;
    private SimpleDraweeView simpleDraweeView5;
    private SimpleDraweeView simpleDraweeView6;
    /**
     * Same order as views, textViews and flagss, so index i in each list refers to the same slot;
     * addAblumViews relies on this.
     */
    private List<SimpleDraweeView> simpleDraweeViews = new ArrayList<>();


    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;
    private List<TextView> textViews = new ArrayList<>();


    /**
     * Last note overlay and label made visible by setgifYinzhu.
     */
    private View currentYinzhu = null;
    private View currentTextName = null;

    /**
     * Per-slot markers, shown for album entries and hidden for story entries by addAblumViews.
     */
    private List<View> flagss = new ArrayList<>();


    private View view_star;

    private List<View> views = new ArrayList<>();

    /**
     * Drives the intro sequence with messages 401 to 404; created in initContentView, so it is
     * null before that runs.
     */
    private Handler moyimoHandler;

    /**
     * Running total of pixels already scrolled in recyclerViewScroll, so each animator update
     * scrolls only the difference.
     */
    private int sum = 0;
    private MoyiMoBean ablumBeanData;

    /**
     * Total background scroll distance in pixels for recyclerViewScroll; computed in
     * initContentView from the screen width.
     */
    int disdance = 0;


    /**
     * Initial values are replaced in initContentView by 50 dp and -150 dp; planeYMax is the
     * translationY the plane returns to at rest.
     */
    int planeYMax = CommonUtils.dp2px(60);
    int planeYMin = -CommonUtils.dp2px(300);


    /**
     * Bob amplitude for thirdPlaneFlay; reset to 40 dp in initContentView.
     */
    int planeZhenfu = CommonUtils.dp2px(100);

    int screenW = 0;
    int screenH = 0;
    /**
     * Checked by message 404; while false, each 404 gives the plane its click listener and starts
     * the bob.
     */
    boolean bHaveResult = false;


    private Random random = new Random();


    /**
     * Last clip taken from the server voice pool in planeSotryComeOut.
     */
    private String oneVoice;


    @Override
    protected String getUmPageName() {
        return "摸一摸";
    }

    @Override
    protected String getTitleName() {
        return "摸一摸";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_onetouch_new;
    }

    @Override
    protected boolean isSwipteBackEnable() {
        return true;
    }

    @Override
    protected int marginBottom(String pageName) {
        return 0;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        TextView tvTitle = (TextView) findViewById(com.ks.kaishustory.R.id.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText("摸一摸");
        }
        // nextInt(7) yields 0 to 6, so message 401 reads one of the first seven entries of
        // randomSays; that array is a field initializer and is already filled when this runs.
        randomIndex = random.nextInt(7);

        // The handler binds to the looper of the thread running initContentView. Returning false
        // from the callback lets Handler.handleMessage run afterwards, which does nothing by
        // default.
        moyimoHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    // 401, 500 ms after start: play the plane frame animation; frameAnim then
                    // queues 402.
                    case 401:
                        frameAnim(randomSays[randomIndex]);
                        break;
                    // 402, 4 s later: end the frames, drop the overlay, fly the plane and logo in,
                    // and schedule 403 for 5 s later.
                    case 402:
                        animationDrawable.stop();
                        view_plane_zhezhao.setVisibility(View.GONE);

                        initPlaneFly();
                        moyimoHandler.sendEmptyMessageDelayed(403, 5000);
                        logoDismiss();
                        break;
                    // 403: move the plane to its resting spot. The 5 s 404 is a fallback, since
                    // secondPlaneFly also posts 404 as soon as its scale animation ends.
                    case 403:
                        secondPlaneFly();
                        moyimoHandler.sendEmptyMessageDelayed(404, 5000);
                        break;
                    case 404:
                        // Whichever 404 is delivered first removes any still queued, so the bob
                        // and listener are not started twice. Example: the scale end posts 404 at
                        // about 600 ms, which drops the one queued for 5000 ms.
                        moyimoHandler.removeMessages(404);
                        // pageDestroyed keeps a 404 posted after onDestroy's removeMessages, for
                        // example by the scale animator's end listener, from restarting the bob on
                        // a finished page.
                        if (!bHaveResult && !pageDestroyed) {
                            view_plane.setOnClickListener(finlePlaneClickComeOut);
                            thirdPlaneFlay();
                        }
                        break;
                }
                return false;
            }
        });

        screenW = CommonUtils.getScreenW();
        screenH = CommonUtils.getScreenH();

        // Scales a 667-unit width from a 750-wide design to the screen; the int cast applies to
        // wordSpace before the multiply. Example: screenW 1080 gives 667*1080/750 = 960.48, cast
        // to 960, so disdance = 7680 px.
        float wordSpace = 667 * CommonUtils.getScreenW() / 750f;

        disdance = (int) wordSpace * 8;

        // Overrides the field initializers; the plane rests at planeYMax and bobs by planeZhenfu
        // below it.
        planeYMax = CommonUtils.dp2px(50);
        planeYMin = -CommonUtils.dp2px(150);

        planeZhenfu = CommonUtils.dp2px(40);


        img_yinzhu1 = (SimpleDraweeView) findViewById(R.id.img_yinzhu1);
        img_yinzhu2 = (SimpleDraweeView) findViewById(R.id.img_yinzhu2);
        img_yinzhu3 = (SimpleDraweeView) findViewById(R.id.img_yinzhu3);
        img_yinzhu4 = (SimpleDraweeView) findViewById(R.id.img_yinzhu4);
        img_yinzhu5 = (SimpleDraweeView) findViewById(R.id.img_yinzhu5);
        img_yinzhu6= (SimpleDraweeView) findViewById(R.id.img_yinzhu6);

        moyimo_logo = (SimpleDraweeView) findViewById(R.id.moyimo_logo);
        kshand = (SimpleDraweeView) findViewById(R.id.img_kshand);
        view_plane_zhezhao= (ImageView) findViewById(R.id.view_plane_zhezhao);

        // The default square image is shown while loading, for an empty URI and on failure.
        DisplayImageOptions loadingMainImageOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_square)
                .showImageForEmptyUri(R.drawable.icon_default_square)
                .showImageOnFail(R.drawable.icon_default_square).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true).build();
        ImageLoader.getInstance().displayImage("drawable://"+R.drawable.moyimao_palen_top,view_plane_zhezhao,loadingMainImageOption);


        view_plane = (ImageView) findViewById(R.id.view_plane);

        simpleDraweeView1 = (SimpleDraweeView) findViewById(R.id.simpleDraweeView1);
        simpleDraweeView2 = (SimpleDraweeView) findViewById(R.id.simpleDraweeView2);
        simpleDraweeView3 = (SimpleDraweeView) findViewById(R.id.simpleDraweeView3);
        simpleDraweeView4 = (SimpleDraweeView) findViewById(R.id.simpleDraweeView4);
        simpleDraweeView5 = (SimpleDraweeView) findViewById(R.id.simpleDraweeView5);
        simpleDraweeView6 = (SimpleDraweeView) findViewById(R.id.simpleDraweeView6);


        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        textView5 = (TextView) findViewById(R.id.textView5);
        textView6 = (TextView) findViewById(R.id.textView6);


        simpleDraweeViews.add(simpleDraweeView1);
        simpleDraweeViews.add(simpleDraweeView2);
        simpleDraweeViews.add(simpleDraweeView3);
        simpleDraweeViews.add(simpleDraweeView4);
        simpleDraweeViews.add(simpleDraweeView5);
        simpleDraweeViews.add(simpleDraweeView6);


        textViews.add(textView1);
        textViews.add(textView2);
        textViews.add(textView3);
        textViews.add(textView4);
        textViews.add(textView5);
        textViews.add(textView6);


        // flagss uses the same slot order as the drawee and text lists; initItems then builds
        // views in that order too.
        flagss.add(findViewById(R.id.flags1));
        flagss.add(findViewById(R.id.flags2));
        flagss.add(findViewById(R.id.flags3));
        flagss.add(findViewById(R.id.flags4));
        flagss.add(findViewById(R.id.flags5));
        flagss.add(findViewById(R.id.flags6));
        initItems();
        view_star = findViewById(R.id.view_star);
        mRecyclerView = (RecyclerView) findViewById(R.id.mlistView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Eight background images that MyAdapter repeats endlessly.
        MyAdapter myAdapter = new MyAdapter(new int[]{R.drawable.moyimao_bg_1,R.drawable.moyimao_bg_2,R.drawable.moyimao_bg_3,R.drawable.moyimao_bg_4,R.drawable.moyimao_bg_5,R.drawable.moyimao_bg_6,R.drawable.moyimao_bg_7,R.drawable.moyimao_bg_8});
        mRecyclerView.setAdapter(myAdapter);
        // Starting near the end of the Integer.MAX_VALUE count leaves almost every position before
        // it, so scrolling toward lower positions does not run out. Example: position 2147483646
        // mod 8 = 6, so the first item shown is moyimao_bg_7.
        mRecyclerView.scrollToPosition(Integer.MAX_VALUE - 1);

        // Returning true consumes every touch, so the RecyclerView's own touch handling never runs
        // and the background cannot be dragged; the switch cases do nothing.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }

                return true;
            }
        });


        // Hand, plane and logo start hidden; the animations started by message 402 reveal them.
        kshand.setVisibility(View.GONE);
        view_plane.setAlpha(0);
        moyimo_logo.setAlpha(0);
        // Pauses any story the music service is playing when the page opens.
        if (MusicServiceUtil.isPlaying()) {
            MusicServiceUtil.pausePlay(getContext());
        }

        // Starts the message chain: 401 fires after 500 ms.
        moyimoHandler.sendEmptyMessageDelayed(401, 500);

        moyimoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);


        // Fetches random slot contents; a successful response reaches addAblumViews through the
        // callback.
        httpRuest();

        // Fills the voice pool that planeSotryComeOut draws from on every reveal after the first.
        requestVoice();

    }

    /**
     * Removes every queued chain message and flags the page destroyed, then ends the animators
     * held in fields, empties the voice pool and stops any playing clip before the base class
     * tears down.
     */
    public void onDestroy() {
        moyimoHandler.removeMessages(401);
        moyimoHandler.removeMessages(402);
        moyimoHandler.removeMessages(403);
        moyimoHandler.removeMessages(404);
        pageDestroyed = true;


        if (null != initPlaneMoveAnimator) {
            initPlaneMoveAnimator.end();
        }
        if (null != initHandMoveXAnimator) {
            initHandMoveXAnimator.end();
        }
        if (null != initHandMoveYAnimator) {
            initHandMoveYAnimator.end();
        }
        if (null != initHandRotateAnimator) {
            initHandRotateAnimator.end();
        }
        // Ending the bob stops its remaining repeats from updating the plane after destroy.
        if (null != thirdPlaneMoveAnimator) {
            thirdPlaneMoveAnimator.end();
        }


        // Clears the pool requestVoice filled, so a later visit builds it again from its own
        // request.
        OneTouchVoiceDataUtils.clearAllVoices();
        kaishuStutup();
        super.onDestroy();
    }


    /**
     * Swaps in the plane frame-animation resource and plays it; the cast requires that resource to
     * yield an AnimationDrawable. Message 402, queued here for 4000 ms later, stops it.
     */
    private void frameAnim(int index) {
        view_plane.setImageResource(R.drawable.anim_plane_top);
        // 获取AnimationDrawable
        animationDrawable = (AnimationDrawable) view_plane.getDrawable();
        // 开始动画
        animationDrawable.start();
        moyimoHandler.sendEmptyMessageDelayed(402, 4000);
    }

    /**
     * Slides the logo up from 30 dp below while fading it in over 800 ms; the plane does the same
     * from 80 dp below over 1000 ms after a 200 ms delay. Message 402 runs this together with
     * logoDismiss.
     */
    private void initPlaneFly() {
        view_plane.setImageResource(R.drawable.moyimo_plane_top);
        ObjectAnimator animatorImg = ObjectAnimator.ofFloat(moyimo_logo, "translationY", new float[]{CommonUtils.dp2px(30), 0});
        animatorImg.setDuration(800);
        animatorImg.start();
        ObjectAnimator animatorImgAlpha = ObjectAnimator.ofFloat(moyimo_logo, "alpha", new float[]{0.2f, 1f});
        animatorImgAlpha.setDuration(800);
        animatorImgAlpha.start();


        ObjectAnimator animatorTranslationY = ObjectAnimator.ofFloat(view_plane, "translationY", new float[]{CommonUtils.dp2px(80), 0});
        animatorTranslationY.setDuration(1000);
        animatorTranslationY.setStartDelay(200);
        animatorTranslationY.start();
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view_plane, "alpha", new float[]{0.2f, 1f});
        animatorAlpha.setDuration(1000);
        animatorAlpha.setStartDelay(200);
        animatorAlpha.start();
        // The plane's fade ends at 1200 ms (200 delay plus 1000), hiding the hand that logoDismiss
        // shows at 700 ms, so the hand is visible for about half a second.
        animatorAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                kshand.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Fades the logo out over 700 ms while shifting it down 40 px (raw pixels, unlike the dp
     * values elsewhere); the end of the fade shows the hand.
     */
    private void logoDismiss() {
        ObjectAnimator animatorImgAlpha = ObjectAnimator.ofFloat(moyimo_logo, "alpha", new float[]{1f, 0f});
        animatorImgAlpha.setDuration(700);
        animatorImgAlpha.start();
        animatorImgAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                kshand.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ObjectAnimator animatorImg = ObjectAnimator.ofFloat(moyimo_logo, "translationY", new float[]{0, 40});
        animatorImg.setDuration(700);
        animatorImg.start();
    }


    /**
     * Asks the server for random slot content; on failure nothing is filled and the slots keep
     * their layout state.
     */
    private void httpRuest() {

        HttpRequestHelper.ablumRandom(new JsonResponseCallback<MoyiMoBean>() {
            @Override
            public void onDataSuccess(MoyiMoBean ablumBean) {
                ablumBeanData = ablumBean;
                addAblumViews(ablumBeanData.getRandom());
            }

            @Override
            public void onFailed(int errCode, String message) {

            }
        });
    }


    /**
     * Handles one slot for a story tap. isGone true marks the tapped slot and toggles it: visible
     * overlay means pause playback and hide; hidden means check the network or a finished
     * download, show the note GIF and play the story. isGone false hides the slot's overlay and
     * label and drops its GIF controller.
     */
    private void setgifYinzhu(final SimpleDraweeView simpleDraweeView, TextView tagView, boolean isGone, StoryBean storyBean) {

        if (isGone) {
            if (simpleDraweeView.getVisibility() == View.VISIBLE) {
                MusicServiceUtil.pausePlay(getContext());
                simpleDraweeView.setVisibility(View.GONE);
                tagView.setVisibility(View.INVISIBLE);
            } else {


                // Only reached when the overlay is hidden; without a story there is nothing to
                // show or play.
                if (null == storyBean) return;

                // Offline, the story plays only if the download manager holds it and reports that
                // download finished; otherwise a toast is shown and nothing changes.
                if (!CommonUtils.isNetworkAvailableNoTip()) {// 无网络，使用下载的资源

                    StoryBean ablumBean = AliyunKsDownManager.getInstance().getItem(storyBean.getIdTypeKey());
                    if (ablumBean == null) {// 未下载的给提示
                        ToastUtil.showMessage("没有网络连接");
                        return;
                    } else {
                        if (!AliyunKsDownManager.getInstance().isFinish(ablumBean.getIdTypeKey(), ablumBean.getPath())) {
                            ToastUtil.showMessage("没有网络连接");
                            return;
                        }
                    }
                }

                simpleDraweeView.setVisibility(View.VISIBLE);
                tagView.setVisibility(View.VISIBLE);

                currentYinzhu = simpleDraweeView;
                currentTextName = tagView;

                // Fresco loads the GIF from the app's assets and plays it automatically.
                Uri uri = Uri.parse("asset:///" + ("moyimo_yinzhu") + ".gif");
                DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                simpleDraweeView.setController(draweeController);


                if (null != storyBean) // 摸一摸听故事
                {
                    List<StoryBean> storyBeans = new ArrayList<>();
                    AnalysisBehaviorPointRecoder.touch_result_click_story(storyBean.getStoryname());
                    storyBeans.add(storyBean);
                    // Clears any album context so the player gets a standalone one-story list
                    // starting at index 0.
                    PlayingControlHelper.setAblumBean(null);
                    PlayingControlHelper.setTitle(storyBean.getStoryname());
                    PlayingControlHelper.setPlayingList(storyBeans, 0);
                    PlayingControlHelper.play(getContext());
                }


            }
        } else {
            // Dropping the controller stops and releases the GIF on slots that were not tapped.
            tagView.setVisibility(View.INVISIBLE);
            simpleDraweeView.setVisibility(View.GONE);
            simpleDraweeView.setController(null);
        }
    }


    /**
     * 摸一摸背景图的循环列表
     */
    public static class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private int[] listData = null;

        public MyAdapter(int[] data) {
            super();
            this.listData = data;
        }


        /**
         * Reports Integer.MAX_VALUE items so the list behaves as endless; null data gives an empty
         * list.
         */
        @Override
        public int getItemCount() {
            if (listData == null) {
                return 0;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holderView = new MyViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.activity_onetouch_bgitem, parent, false));
            return holderView;
        }

        @Override
        public void onBindViewHolder(final OneTouchNewActivity.MyAdapter.MyViewHolder holder, int position) {
            // Wraps the huge position onto the image array, which must be non-empty or the modulo
            // divides by zero. Example: position 17 with 8 images gives index 1, moyimao_bg_2.
            final int pos = position % listData.length;
            holder.img_bg.setImageResource(listData[pos]);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView img_bg;


            public MyViewHolder(View view) {
                super(view);
                img_bg = (ImageView) view.findViewById(R.id.img_bg);
            }
        }
    }


    @Override
    protected void onPause() {
        // Analytics: records leaving the page each time it pauses.
        AnalysisBehaviorPointRecoder.touch_back();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics: records a page view on each resume.
        AnalysisBehaviorPointRecoder.touch_show();
    }

    /**
     * Flies the star diagonally up and right in two passes (one RESTART repeat), 800 ms each. The
     * 1.414 factor makes vertical travel about √2 times the horizontal. Example: screenW 1080
     * gives X 1880 px and Y about -2658 px.
     */
    private void starFly(int time) {
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view_star, "translationY", new float[]{0, -1.414f * (screenW + 800)});

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view_star, "translationX", new float[]{0, (screenW + 800)});
        animatorY.setRepeatCount(1);
        animatorX.setRepeatCount(1);
        animatorY.setRepeatMode(ObjectAnimator.RESTART);
        animatorX.setRepeatMode(ObjectAnimator.RESTART);
        animatorX.setDuration(800);
        animatorY.setDuration(800);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        // A delay of zero or less starts the flight at once.
        if (time > 0) animatorSet.setStartDelay(time);
        animatorSet.start();
    }


    /**
     * Moves the plane to its resting spot: scale to 0.5 and translationY to planeYMax over 600 ms.
     * Each animator starts from the current value, so there is no jump whether the plane comes
     * from the intro or from a previous reveal.
     */
    private void secondPlaneFly() {
        // As in onDestroy: these intro animators may never have been created.
        if (null != initPlaneMoveAnimator) {
            initPlaneMoveAnimator.end();
        }
        if (null != initHandMoveXAnimator) {
            initHandMoveXAnimator.end();
        }
        if (null != initHandMoveYAnimator) {
            initHandMoveYAnimator.end();
        }
        if (null != initHandRotateAnimator) {
            initHandRotateAnimator.end();
        }


        ObjectAnimator animatorThridPlaneScaleX = ObjectAnimator.ofFloat(view_plane, "scaleX", new float[]{view_plane.getScaleX(), 0.5f});
        animatorThridPlaneScaleX.setDuration(600);
        animatorThridPlaneScaleX.start();

        ObjectAnimator animatorThridPlaneScaleY = ObjectAnimator.ofFloat(view_plane, "scaleY", new float[]{view_plane.getScaleY(), 0.5f});
        animatorThridPlaneScaleY.setDuration(600);
        animatorThridPlaneScaleY.start();

        ObjectAnimator animatorThridPlaneTranslationY = ObjectAnimator.ofFloat(view_plane, "translationY", new float[]{view_plane.getTranslationY(), planeYMax});
        animatorThridPlaneTranslationY.setDuration(600);
        animatorThridPlaneTranslationY.start();
        // Only the scaleY animator carries the listener; its end posts message 404 at once, ahead
        // of the delayed fallback queued by 403.
        animatorThridPlaneScaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moyimoHandler.sendEmptyMessage(404);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Bobs the plane between its current translationY and planeZhenfu below it, 1000 ms per leg;
     * 1000 repeats in REVERSE mode give 1001 legs, about 16.7 minutes. Example: at planeYMax 50 dp
     * with a 40 dp amplitude it swings between 50 dp and 90 dp.
     */
    private void thirdPlaneFlay() {
        thirdPlaneMoveAnimator = ObjectAnimator.
                ofFloat(view_plane,
                        "translationY",
                        new float[]{view_plane.getTranslationY(), view_plane.getTranslationY() + planeZhenfu}
                );
        thirdPlaneMoveAnimator.setDuration(1000);
        thirdPlaneMoveAnimator.setRepeatCount(1000);
        thirdPlaneMoveAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        thirdPlaneMoveAnimator.start();
    }


    /**
     * Collects the six bubble views in slot order and shrinks each to scale 0, so they stay
     * invisible until planeSotryComeOut grows them.
     */
    private void initItems() {

        view_ball1 = findViewById(R.id.view_ball1);
        view_ball2 = findViewById(R.id.view_ball2);
        view_ball3 = findViewById(R.id.view_ball3);
        view_ball4 = findViewById(R.id.view_ball4);
        view_ball5 = findViewById(R.id.view_ball5);
        view_ball6 = findViewById(R.id.view_ball6);

        views.add(view_ball1);
        views.add(view_ball2);
        views.add(view_ball3);
        views.add(view_ball4);
        views.add(view_ball5);
        views.add(view_ball6);

        view_ball1.setScaleX(0);
        view_ball1.setScaleY(0);

        view_ball2.setScaleX(0);
        view_ball2.setScaleY(0);

        view_ball3.setScaleX(0);
        view_ball3.setScaleY(0);

        view_ball4.setScaleX(0);
        view_ball4.setScaleY(0);

        view_ball5.setScaleX(0);
        view_ball5.setScaleY(0);

        view_ball6.setScaleX(0);
        view_ball6.setScaleY(0);

    }


    /**
     * Runs on a plane tap. It stops the bob, shrinks the bubbles to 0 in a staggered order, and
     * returns the plane to planeYMax with rotation 0 over 600 ms. The end of the rotation triggers
     * planeSotryComeOut.
     */
    private void secondPlaneFly_changeClick() {

        // Non-null here because message 404 starts the bob in the same step that installs the tap
        // listener.
        thirdPlaneMoveAnimator.end();

        for (int i = 0; i < views.size(); i++) {
            ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(views.get(i), "scaleX", new float[]{views.get(i).getScaleX(), 0f});
            objectAnimatorScaleX.setDuration(400);

            ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(views.get(i), "scaleY", new float[]{views.get(i).getScaleY(), 0f});
            objectAnimatorScaleY.setDuration(400);
            // Stagger order by slot index is 1, 3, 0, 4, 2, 5 (10 to 200 ms), so the bubbles
            // vanish in a fixed scattered sequence.
            if (i == 1) {
                objectAnimatorScaleX.setStartDelay(10);
                objectAnimatorScaleY.setStartDelay(10);
            } else if (i == 3) {
                objectAnimatorScaleX.setStartDelay(30);
                objectAnimatorScaleY.setStartDelay(30);
            } else if (i == 0) {
                objectAnimatorScaleX.setStartDelay(120);
                objectAnimatorScaleY.setStartDelay(120);

            } else if (i == 4) {
                objectAnimatorScaleX.setStartDelay(140);
                objectAnimatorScaleY.setStartDelay(140);

            } else if (i == 2) {
                objectAnimatorScaleX.setStartDelay(180);
                objectAnimatorScaleY.setStartDelay(180);

            } else if (i == 5) {
                objectAnimatorScaleX.setStartDelay(200);
                objectAnimatorScaleY.setStartDelay(200);

            }
            objectAnimatorScaleX.start();
            objectAnimatorScaleY.start();

        }

        ObjectAnimator animatorThridPlaneTranslationY = ObjectAnimator.ofFloat(view_plane, "translationY", new float[]{view_plane.getTranslationY(), planeYMax});
        animatorThridPlaneTranslationY.setDuration(600);
        animatorThridPlaneTranslationY.start();

        ObjectAnimator animatorObjectAnimator = ObjectAnimator.ofFloat(view_plane, "rotation", new float[]{view_plane.getRotation(), 0});
        animatorObjectAnimator.setDuration(600);
        animatorObjectAnimator.start();
        // Rotation and translation both start together and last 600 ms, so the rotation end marks
        // the plane settled.
        animatorObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                planeSotryComeOut();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Adds every returned string to OneTouchVoiceDataUtils; a null or empty response, or a
     * failure, adds nothing.
     */
    private void requestVoice() {
        HttpRequestHelper.requestOneTouchTips(new JsonResponseCallback<List<String>>() {
            @Override
            public void onDataSuccess(List<String> data) {
                if(data!=null&&data.size()>0){
                    for(int i=0; i<data.size();i++){
                        String voices=data.get(i);
                        OneTouchVoiceDataUtils.addVoice(voices);
                    }
                }
            }

            @Override
            public void onFailed(int errCode, String message) {

            }
        });
    }



    /**
     * Fills slot i from entry i for the six slots. Type 1 shows an album with its flag, type 2 a
     * story without it, and the bean goes into the drawee's tag for onClick. Slots past the list's
     * end are hidden, and a null list changes nothing. Example: 4 entries fill slots 0 to 3 and
     * hide slots 4 and 5.
     */
    private void addAblumViews(List<OneTouchRandomData> oneTouchRandomDatas) {
        if (null != oneTouchRandomDatas) {

            AnalysisBehaviorPointRecoder.touch_result_show();

            for (int i = 0; i < views.size(); i++) {
                if (i < oneTouchRandomDatas.size()) {
                    OneTouchRandomData oneTouchRandomData = oneTouchRandomDatas.get(i);
                    // A null entry, or a null bean below, returns at once, so the later slots keep
                    // their previous state and are not hidden.
                    if (null == oneTouchRandomData) {
                        return;
                    }
                    // Types other than 1 and 2 leave the slot's image, text, tag and flag
                    // unchanged.
                    int type = oneTouchRandomData.getType();
                    if (type == 1) {
                        AblumBean ablumBean = oneTouchRandomData.getAblumvalue();
                        if (null == ablumBean) {
                            return;
                        }

                        if(simpleDraweeViews.get(i).getHierarchy()!=null){
                            // Rounds the slot image to a circle.
                            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                            roundingParams.setRoundAsCircle(true);
                            simpleDraweeViews.get(i).getHierarchy().setRoundingParams(roundingParams);
                        }
                        simpleDraweeViews.get(i).setImageURI(ablumBean.getIconurl());
                        textViews.get(i).setText(ablumBean.getAblumname());
                        simpleDraweeViews.get(i).setTag(ablumBean);
                        flagss.get(i).setVisibility(View.VISIBLE);
                    } else if (type == 2) {
                        StoryBean storyBean = oneTouchRandomData.getStoryvalue();
                        if (null == storyBean) {
                            return;
                        }
                        if(simpleDraweeViews.get(i).getHierarchy()!=null){
                            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                            roundingParams.setRoundAsCircle(true);
                            simpleDraweeViews.get(i).getHierarchy().setRoundingParams(roundingParams);
                        }
                        simpleDraweeViews.get(i).setImageURI(storyBean.getIconurl());
                        textViews.get(i).setText(storyBean.getStoryname());
                        simpleDraweeViews.get(i).setTag(storyBean);
                        flagss.get(i).setVisibility(View.GONE);
                    }

                } else {
                    views.get(i).setVisibility(View.GONE);
                }

            }
        }
    }


    /**
     * Grows each bubble from its current scale through an overshoot (1.1, 1.2, 1.1, 1.07, 1.02) to
     * 1 over 1000 ms, staggered in slot order 1, 3, 0, 4, 2, 5 (10 to 800 ms). Each drawee is made
     * clickable through the activity's onClick. It then plays a voice clip and queues message 403
     * so the plane returns to rest and can be tapped again.
     */
    private void planeSotryComeOut() {

        for (int i = 0; i < views.size(); i++) {
            ObjectAnimator completebjectAnimatorScaleX = ObjectAnimator.ofFloat(views.get(i), "scaleX", new float[]{views.get(i).getScaleX(), 1.1f, 1.2f, 1.1f, 1.07f, 1.02f, 1});
            completebjectAnimatorScaleX.setDuration(1000);

            ObjectAnimator completebjectAnimatorScaleY = ObjectAnimator.ofFloat(views.get(i), "scaleY", new float[]{views.get(i).getScaleY(), 1.1f, 1.2f, 1.1f, 1.07f, 1.02f, 1});
            completebjectAnimatorScaleY.setDuration(1000);
            if (i == 1) {
                completebjectAnimatorScaleX.setStartDelay(10);
                completebjectAnimatorScaleY.setStartDelay(10);
            } else if (i == 3) {
                completebjectAnimatorScaleX.setStartDelay(100);
                completebjectAnimatorScaleY.setStartDelay(100);
            } else if (i == 0) {
                completebjectAnimatorScaleX.setStartDelay(400);
                completebjectAnimatorScaleY.setStartDelay(400);

            } else if (i == 4) {
                completebjectAnimatorScaleX.setStartDelay(500);
                completebjectAnimatorScaleY.setStartDelay(500);

            } else if (i == 2) {
                completebjectAnimatorScaleX.setStartDelay(700);
                completebjectAnimatorScaleY.setStartDelay(700);

            } else if (i == 5) {
                completebjectAnimatorScaleX.setStartDelay(800);
                completebjectAnimatorScaleY.setStartDelay(800);

            }
            completebjectAnimatorScaleX.start();
            completebjectAnimatorScaleY.start();
            // The listener is set on every reveal; onClick ignores a slot that has no tag.
            simpleDraweeViews.get(i).setOnClickListener(this);
        }

        // The first reveal after the page opens plays the bundled arrival clip. Later reveals play
        // one clip from the server pool, skipped when it returns empty.
        if(!firstComeOut){
            firstComeOut=true;
            kaishuSay("moyimo_first_arrival.mp3", false);
        }else{
            try {
                oneVoice = OneTouchVoiceDataUtils.getOneVoice();
                if(!TextUtils.isEmpty(oneVoice)){
                    kaishuSay(oneVoice, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 1900 ms later message 403 sends the plane back to rest, and the 404 that follows re-arms
        // the tap, so plane tap and reveal form a loop.
        moyimoHandler.sendEmptyMessageDelayed(403, 1900);
    }

    /**
     * 播放kaishu的声音
     *
     * @param fileName 网络地址或assets中的文件名
     */
    private void kaishuSay(String fileName, boolean isNet) {
        try {
            if (isNet) {
                ShortVoicePlayManager.playVoice(fileName, null);
            } else {
                ShortVoicePlayManager.playVoice(getAssets().openFd(fileName), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止kaishu的声音
     */
    private void kaishuStutup() {
        // Errors from the player are printed and ignored.
        try {
            ShortVoicePlayManager.stopPlayVoice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles only the six slot drawees, and a tap first stops any voice clip. Album tags open the
     * album list. Story tags pulse that slot's bubble, log the slot index 0 to 5, and leave that
     * slot as the only one that can show a note overlay.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.simpleDraweeView1:
            case R.id.simpleDraweeView2:
            case R.id.simpleDraweeView3:
            case R.id.simpleDraweeView4:
            case R.id.simpleDraweeView5:
            case R.id.simpleDraweeView6:
                // The tag is set by addAblumViews; untagged slots are ignored.
                Object object = view.getTag();
                if (null == object) {
                    return;
                }
                kaishuStutup();
                if (object instanceof AblumBean) {
                    AblumBean ablumBean = (AblumBean) object;
                    if (null != ablumBean) {// 摸一摸专辑
                        AnalysisBehaviorPointRecoder.touch_result_click_ablum(ablumBean.getAblumname());
                        SystemAblumListActivity.startActivity(context,ablumBean);
                    }
                } else if (object instanceof StoryBean) {
                    StoryBean storyBean = (StoryBean) object;

                    if (null != storyBean) {// 摸一摸听故事
                        // Each case passes true only for its own slot, so setgifYinzhu toggles
                        // that slot and clears the other five. Example: tapping simpleDraweeView3
                        // twice starts the story, then pauses it and hides overlay 3.
                        switch (view.getId()) {
                            case R.id.simpleDraweeView1:
                                ViewAnimator.animate(view_ball1).duration(500).scale(1.1f, 1.0f, 0.9f, 1.0f).start();
                                AnalysisBehaviorPointRecoder.moyimo_click_story(0, storyBean.getStoryid());
                                setgifYinzhu(img_yinzhu1, textView1, true, storyBean);
                                setgifYinzhu(img_yinzhu2, textView2, false, storyBean);
                                setgifYinzhu(img_yinzhu3, textView3, false, storyBean);
                                setgifYinzhu(img_yinzhu4, textView4, false, storyBean);
                                setgifYinzhu(img_yinzhu5, textView5, false, storyBean);
                                setgifYinzhu(img_yinzhu6, textView6, false, storyBean);
                                break;
                            case R.id.simpleDraweeView2:
                                ViewAnimator.animate(view_ball2).duration(500).scale(1.1f, 1.0f, 0.9f, 1.0f).start();
                                AnalysisBehaviorPointRecoder.moyimo_click_story(1, storyBean.getStoryid());
                                setgifYinzhu(img_yinzhu1, textView1, false, storyBean);
                                setgifYinzhu(img_yinzhu2, textView2, true, storyBean);
                                setgifYinzhu(img_yinzhu3, textView3, false, storyBean);
                                setgifYinzhu(img_yinzhu4, textView4, false, storyBean);
                                setgifYinzhu(img_yinzhu5, textView5, false, storyBean);
                                setgifYinzhu(img_yinzhu6, textView6, false, storyBean);
                                break;
                            case R.id.simpleDraweeView3:
                                ViewAnimator.animate(view_ball3).duration(500).scale(1.1f, 1.0f, 0.9f, 1.0f).start();
                                AnalysisBehaviorPointRecoder.moyimo_click_story(2, storyBean.getStoryid());
                                setgifYinzhu(img_yinzhu1, textView1, false, storyBean);
                                setgifYinzhu(img_yinzhu2, textView2, false, storyBean);
                                setgifYinzhu(img_yinzhu3, textView3, true, storyBean);
                                setgifYinzhu(img_yinzhu4, textView4, false, storyBean);
                                setgifYinzhu(img_yinzhu5, textView5, false, storyBean);
                                setgifYinzhu(img_yinzhu6, textView6, false, storyBean);
                                break;
                            case R.id.simpleDraweeView4:
                                ViewAnimator.animate(view_ball4).duration(500).scale(1.1f, 1.0f, 0.9f, 1.0f).start();
                                AnalysisBehaviorPointRecoder.moyimo_click_story(3, storyBean.getStoryid());
                                setgifYinzhu(img_yinzhu1, textView1, false, storyBean);
                                setgifYinzhu(img_yinzhu2, textView2, false, storyBean);
                                setgifYinzhu(img_yinzhu3, textView3, false, storyBean);
                                setgifYinzhu(img_yinzhu4, textView4, true, storyBean);
                                setgifYinzhu(img_yinzhu5, textView5, false, storyBean);
                                setgifYinzhu(img_yinzhu6, textView6, false, storyBean);
                                break;
                            case R.id.simpleDraweeView5:
                                ViewAnimator.animate(view_ball5).duration(500).scale(1.1f, 1.0f, 0.9f, 1.0f).start();
                                AnalysisBehaviorPointRecoder.moyimo_click_story(4, storyBean.getStoryid());
                                setgifYinzhu(img_yinzhu1, textView1, false, storyBean);
                                setgifYinzhu(img_yinzhu2, textView2, false, storyBean);
                                setgifYinzhu(img_yinzhu3, textView3, false, storyBean);
                                setgifYinzhu(img_yinzhu4, textView4, false, storyBean);
                                setgifYinzhu(img_yinzhu5, textView5, true, storyBean);
                                setgifYinzhu(img_yinzhu6, textView6, false, storyBean);
                                break;
                            case R.id.simpleDraweeView6:
                                ViewAnimator.animate(view_ball6).duration(500).scale(1.1f, 1.0f, 0.9f, 1.0f).start();
                                AnalysisBehaviorPointRecoder.moyimo_click_story(5, storyBean.getStoryid());
                                setgifYinzhu(img_yinzhu1, textView1, false, storyBean);
                                setgifYinzhu(img_yinzhu2, textView2, false, storyBean);
                                setgifYinzhu(img_yinzhu3, textView3, false, storyBean);
                                setgifYinzhu(img_yinzhu4, textView4, false, storyBean);
                                setgifYinzhu(img_yinzhu5, textView5, false, storyBean);
                                setgifYinzhu(img_yinzhu6, textView6, true, storyBean);
                                break;
                        }

                    }

                }


                break;
        }


    }

    /**
     * Removing itself after one tap stops repeat taps from restarting the reveal while it runs;
     * the next message 404 installs it again.
     */
    private View.OnClickListener finlePlaneClickComeOut = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            secondPlaneFly_changeClick();
            view_plane.setOnClickListener(null);
        }
    };

    /**
     * EventBus subscriber: when an audio icon click event arrives, the current voice clip stops.
     */
    @Subscribe
    public void onEventAudioIconClick(AudioIconClickEvent audioIconClickEvent) {
        kaishuStutup();
    }


    /**
     * Values read by message 401, indexed by randomIndex.
     */
    private int[] randomSays = {1,7,2,3,5,4,6,2,1,3,7,6,4,5,3,7,1,6,4,5,2,7,6,3,5,1,2,4,5,7,1,6,4,2,3,5,3,6,7,1,4};
    private int randomIndex = 0;

    private boolean hadToStoryPlay=false;

    /**
     * Flips to true on the first reveal so that only the first one plays the arrival clip.
     */
    private boolean firstComeOut=false;

    /**
     * Set in onDestroy and checked by message 404.
     */
    private boolean pageDestroyed = false;



    /**
     * Scrolls the background by disdance toward lower positions over 1000 ms after a 600 ms delay,
     * together with the star flight and a sound clip; when the scroll ends, the bob restarts.
     */
    private void recyclerViewScroll(){

        sum = 0;
        ValueAnimator animatorListView = ValueAnimator.ofInt(new int[]{0, -disdance});
        animatorListView.setDuration(1000);
        animatorListView.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator gives an absolute offset; subtracting sum turns it into a per-frame
                // delta. Example: values 0, -120, -300 produce scrollBy calls of 0, -120 and -180.
                int xStart = (int) animation.getAnimatedValue();
                int dx = xStart - sum;
                sum += dx;
                mRecyclerView.scrollBy(dx, 0);
            }
        });
        animatorListView.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                thirdPlaneFlay();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorListView.setStartDelay(600);
        animatorListView.start();
        starFly(600);
        kaishuSay("moyimio_xiuxiuxiu.mp3", false);
    }

}
