/*
 * Shows one course: it fetches the course detail and its comments over HTTP, lists them through a
 * multi-type adapter under a header with the title, update time and download control, and plays
 * the course video in a header player added to a linear layout. When there is no network it
 * instead looks up a downloaded item by id and voice type and plays its local file directly.
 * VideoPlayPolicy holds the parsed section list, the current index and the resume progress; the
 * player callbacks step through it on completion, and the watched percentage is sent to the server
 * in onStop. The static belongProductBean carries the owning product across instances and is
 * cleared in onDestroy. Download state comes from AliyunKsDownManager and is drawn with the header
 * icon and donut progress.
 */
package com.ks.kaishustory.pages.accompany;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.AccomCourseDetailMutiAdapter;
import com.ks.kaishustory.adapter.VideoNameAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.RecycleViewActivityTwinklingRefresh;
import com.ks.kaishustory.bean.CommResult;
import com.ks.kaishustory.bean.CommentMsgItem;
import com.ks.kaishustory.bean.CommentMsgResult;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.CommonProductsResult;
import com.ks.kaishustory.bean.MtsTokenResult;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.accompany.CourseDetailBean;
import com.ks.kaishustory.bean.accompany.MultiCourseResult;
import com.ks.kaishustory.bean.accompany.MutiCourseDescItem;
import com.ks.kaishustory.bean.accompany.VideoName;
import com.ks.kaishustory.constants.GlobalConstant;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.event.CommentChangedEvent;
import com.ks.kaishustory.event.CommentCommitSuccessEvent;
import com.ks.kaishustory.event.DownloadCourseEvent;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.event.PlayCommentVioceEvent;
import com.ks.kaishustory.fresco.FrescoUtils;
import com.ks.kaishustory.listener.SimpleCallBack;
import com.ks.kaishustory.pages.simple.CommentListMutiTypeActivity;
import com.ks.kaishustory.request.AbstractHttpCallBack;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.DateTimeUtil;
import com.ks.kaishustory.utils.HeaderVideoWrapper;
import com.ks.kaishustory.utils.KaishuDownUtils;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.ShareUtils;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.video.CustomManager;
import com.ks.kaishustory.video.MultiSampleVideo;
import com.ks.kaishustory.video.VideoSampleCallBack;
import com.ks.kaishustory.view.VideoHeaderView;
import com.kszhy.http.okhttp.request.RequestCall;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.umeng.socialize.media.UMImage;
import com.zhy.autolayout.AutoLinearLayout;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 课程详情
 */
public class AccomCourseDetailActivity extends RecycleViewActivityTwinklingRefresh<CourseDetailBean>
        implements VideoNameAdapter.VideoItemOnClickListener {
    /**
     * Passed to the video builder as its tag.
     */
    private final String TAG = "AccomCourseDetailActivity";
    @BindView(R.id.appBar)
    AppBarLayout mAppBar;
    /**
     * 课程ID
     */
    private int mStoryId;
    /**
     * Section to open, read from the PARAM_DOWNLOADSECTIONID extra and -1 when absent; a value
     * above 0 picks the starting section and makes the offline lookup use the fragment voice type.
     */
    private int mSectionId;
    /**
     * Intent extra keys written by the startActivity overloads; initView reads the flag, story id
     * and section id back.
     */
    public static final String PARAM_IS_GET_STORY_INFO = "is_need_get_sotry_info";
    public static final String PARAM_STORYID = "mStoryId";
    public static final String PARAM_DOWNLOADSECTIONID = "sectionId";
    public static final String PARAM_DOWNLOADPATH = "localpath";
    /**
     * When true, requestStoryInfo fetches the product that owns the story; only the one-argument
     * startActivity sets this extra.
     */
    private boolean isNeedGetStoryInfo = false;
    /**
     * First layout item with layout == 2 from the detail response; its videoNames JSON holds the
     * section list used for index lookup and the play policy.
     */
    private MutiCourseDescItem mVideoLayoutListItem;
    /**
     * 当前播放的课程的selectionId
     */
    private long mSelectionId;
    /**
     * Voice type paired with mSelectionId: ksVideoPlay sets 100 for a single section and 7 for the
     * whole course, and getURLAndPLAY uses the pair to find a local file, request a play URL and
     * save history.
     */
    private int mSelectionVoiceType;
    /**
     * True while the app bar sits at its full scroll range; the offset listener flips it only on
     * transitions so the title views are touched once per change.
     */
    private boolean mIsExpand;
    /**
     * Header video view built in initVideoView; playback calls go through it after
     * checkNullVideoView confirms the view and player exist.
     */
    private HeaderVideoWrapper videoWrapper;
    /**
     * Builder kept after createView: the seek position, cover and video URL are set on it before
     * startVideoPlay, so the wrapper plays whatever the builder holds at that moment.
     */
    private HeaderVideoWrapper.SimpleBuilder mVideoBuilder;
    /**
     * Set from outside through setFullScreen; when true and mFullVideoPlayer is set,
     * playVideoWithUrl plays in that player instead of the header one.
     */
    private boolean mFullScreen;
    private MultiSampleVideo mFullVideoPlayer;
    @BindView(R.id.linearLayout)
    AutoLinearLayout mLinearLayout;
    /**
     * True between onResume and onPause; a comment voice event only pauses the video while this is
     * true.
     */
    private boolean isFront;
    /**
     * Playback position captured on back press or read in updateCrouseProgress; it feeds the
     * progress percentage and is reset to 0 after the server accepts an update.
     */
    private int mCurrentPositionWhenPlaying;
    /**
     * Duration stored when playback starts; while it is 0, updateCrouseProgress sends nothing.
     */
    private int mVideoDuration;
    private View headerView;
    private TextView mTvCourseTitle;
    private TextView mTvCourseTime;
    private RelativeLayout mDownloadView;
    /**
     * 下载
     */
    private SimpleDraweeView mIvDownLoadVoice;
    private DonutProgress mProgressView;
    /**
     * Set through setShowDialog; while true, header download clicks are ignored and onPause does
     * not pause the video.
     */
    private boolean mShowDownloadDialog;
    /**
     * Static, so it outlives one instance: it can be set before launch through
     * setBelongProductBean or replaced by requestStoryInfo, is read for purchase flags, sharing
     * and analytics, and is cleared in onDestroy.
     */
    private static CommonProductsBean belongProductBean;
    /**
     * -1 until a product is known.
     */
    private int mProductId;
    /**
     * Course info from the detail response; null until it arrives, which disables the header
     * download click and course-level history.
     */
    private StoryBean storyinfo;
    /**
     * Pending one-second comment refresh, disposed in onDestroy.
     */
    private Disposable mDisposable;
    /**
     * In-flight requests held so onStop can cancel them.
     */
    private RequestCall mCourseDetailRequest;
    private RequestCall mCommentRequestCall;
    private View mlayoutReplayContent;
    private EditText mEtEditText;
    /**
     * 评论
     */
    private int mReplyIndex;
    private CommentMsgItem mReplyItem;
    private Unbinder mBind;
    private View vbottom;
    private View mHeaderView;
    /**
     * Tag position handed to the video builder.
     */
    private final int VIDEO_TAG_POSITION = 210;
    private AccomCourseDetailMutiAdapter mAccDetailAdapter;
    private ImageView shareIcon;
    @BindView(R.id.topbar_iv_icon)
    ImageView mIvTitleIcon;
    @BindView(R.id.btn_back)
    ImageView mIvBack;
    @BindView(R.id.llyt_layout_title)
    RelativeLayout mLayoutTitle;
    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.topbar_tv_title)
    TextView mTopbarTitle;
    private ImageView mIvCastScreen;
    private RequestCall mProductInfoCall;
    private final String TITLE_NAME = "课程详情";
    /**
     * Created in initView before any request, since ksVideoPlay and ksRefreshData use it without a
     * null check.
     */
    private AccomCourseDetailActivity.VideoPlayPolicy mVideoPlayPolicy;
    private ArrayList<MutiCourseDescItem> mutiCourseDescItemArrayList;

    /**
     * Builds the adapter once and reuses it; the story id is copied in at creation, so the adapter
     * keeps whatever mStoryId held at the first call.
     */
    @Override
    protected BaseQuickAdapter getAdapter() {
        if (mAccDetailAdapter == null) {
            mAccDetailAdapter = new AccomCourseDetailMutiAdapter(this);
            mAccDetailAdapter.setStoryId(mStoryId);
            mAccDetailAdapter.setEnableLoadMore(true);
            mAccDetailAdapter.setVideoItemOnClickListener(this);
        }
        return mAccDetailAdapter;
    }

    @Override
    protected String getUmPageName() {
        return TITLE_NAME;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mutil_course_detail_layout;
    }

    /**
     * Inflates the header once and caches its views; refreshHeaderView and the download-state
     * methods write into these cached references, so this must run before any response arrives.
     */
    public View initHeaderView() {
        if (mHeaderView == null) {
            mHeaderView = View.inflate(this, R.layout.layout_mutil_course_header_view, null);
            mTvCourseTitle = (TextView) mHeaderView.findViewById(R.id.tv_course_title);
            mTvCourseTime = (TextView) mHeaderView.findViewById(R.id.tv_course_time);
            mDownloadView = (RelativeLayout) mHeaderView.findViewById(R.id.download_view);
            mIvDownLoadVoice = (SimpleDraweeView) mHeaderView.findViewById(R.id.iv_download_icon);
            mProgressView = (DonutProgress) mHeaderView.findViewById(R.id.myprogressbar);
            mIvDownLoadVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Does nothing until storyinfo has loaded or while the download dialog is
                    // shown; a finished download plays, an idle one starts, and one already
                    // downloading is left alone.
                    if (storyinfo != null && !isShowDownloadDialog()) {
                        // changStoryInfo switches the shared storyinfo to the course voice type
                        // first, so the key and path below refer to the whole-course download.
                        StoryBean story = changStoryInfo();
                        String mLocalKey = story.getIdTypeKey();
                        String mLocalPath = story.getPath();
                        if (AliyunKsDownManager.getInstance().isFinish(mLocalKey, mLocalPath)) {
                            //已下载则直接播放
                            getURLAndPLAY(mSelectionId, mSelectionVoiceType);
                        } else if (!AliyunKsDownManager.getInstance().isDownloading(mLocalKey)) {
                            addDownloadTask(story, myFileDownloadListener);
                        }
                    }
                }
            });

        }
        return mHeaderView;
    }


    /**
     * Registers for bus events here; onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
    }

    /**
     * Mutates storyinfo in place and returns that same object, so every caller sees the voice
     * type, icon and product written here; returns null before the detail has loaded.
     */
    private StoryBean changStoryInfo() {
        if (storyinfo == null) {
            return null;
        }
        storyinfo.setAlreadybuy(belongProductBean != null ? belongProductBean.getAlreadybuy() : 1);
        storyinfo.setVoicetype(StoryBean.VOICETYPE_VIDEO_COURSE);
        storyinfo.setIconurl(storyinfo.getCoverurl());
        storyinfo.setAlreadybuy(1);
        storyinfo.setProduct(belongProductBean);
        return storyinfo;
    }

    /**
     * Order matters: intent extras and the product id are read before super.initView, the policy
     * and header exist before the requests, and the requests go last because their callbacks use
     * both.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        mBind = ButterKnife.bind(this);
        mStoryId = getIntent().getIntExtra(PARAM_STORYID, -1);
        mSectionId = getIntent().getIntExtra(PARAM_DOWNLOADSECTIONID, -1);
        isNeedGetStoryInfo = getIntent().getBooleanExtra(PARAM_IS_GET_STORY_INFO, false);
        // Takes the product id from a product set before launch; otherwise it stays -1 until
        // requestStoryInfo answers.
        mProductId = belongProductBean == null ? -1 : belongProductBean.getProductid();
        AnalysisBehaviorPointRecoder.parentingDetailShow(mProductId, belongProductBean != null && belongProductBean.isAlreadybuyed());
        super.initView(savedInstanceState);
        // Pull-to-refresh is off, which is why onRefresh is empty.
        refreshLayout.setEnableRefresh(false);
        mVideoPlayPolicy = new VideoPlayPolicy();
        initToolBarLayout();
        // Header is attached before any data arrives so refreshHeaderView has views to fill.
        getAdapter().addHeaderView(initHeaderView());
        getRecyclerView().setNestedScrollingEnabled(false);
        requestDataOrPlayLocalVideo();
        requestStoryInfo();
    }


    /**
     * Wires the comment entry, share and cast icons, the app bar listener and the title tap, then
     * builds the player so it exists before the data requests.
     */
    private void initToolBarLayout() {
        mlayoutReplayContent = findViewById(R.id.layout_reply_content);
        mEtEditText = (EditText) findViewById(R.id.et_editText);
        // 写评论: 这一课的评论列表, 发布页在它上面打开
        mEtEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment list for the story the adapter currently holds.
                CommentListMutiTypeActivity.startActivity(AccomCourseDetailActivity.this, mAccDetailAdapter.getCommentStory());
            }
        });
        vbottom = findViewById(R.id.layout_bottom);
        shareIcon = (ImageView) findViewById(R.id.topbar_iv_rigit_two);
        mIvCastScreen = (ImageView) findViewById(R.id.iv_cast_screen);
        mIvCastScreen.setVisibility(View.VISIBLE);
        // Swaps the title layout and the plain toolbar title when the bar reaches or leaves its
        // full scroll range; for example, with a range of 300 an offset of -300 shows the title
        // layout, and any other offset shows the toolbar title.
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                boolean changeState = false;
                if (mLayoutTitle == null
                        || Math.abs(verticalOffset) != appBarLayout.getTotalScrollRange()) {
                    if (mIsExpand) {
                        changeState = true;
                        mIsExpand = false;
                    }
                } else {
                    if (!mIsExpand) {
                        changeState = true;
                        mIsExpand = true;
                    }
                }
                if (changeState) {
                    if (mIsExpand) {
                        mLayoutTitle.setVisibility(View.VISIBLE);
                        mTopbarTitle.setVisibility(View.GONE);
                    } else {
                        mLayoutTitle.setVisibility(View.GONE);
                        mTopbarTitle.setVisibility(View.VISIBLE);
                    }
                    mTopbarTitle.setText(getTitleName());
                }
            }
        });
        // Tapping the title layout restores the scroll flags so the bar can expand again.
        mLayoutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableAppBarScrollable(true);
            }
        });
        initVideoView();
    }

    /**
     * Configures the header player with replay, landscape casting (portrait off), the playback
     * callbacks and tag position, then creates the view and adds it to mLinearLayout.
     */
    private void initVideoView() {
        mVideoBuilder = new HeaderVideoWrapper.SimpleBuilder()
                .setContext(this)
                .setReplyEnable(true)
                .enableLandscapeCastScreen(true)
                .enablePortraitCastScreen(false)
                .setGsySampleCallBack(new VideoSampleCallBack(){
                    @Override
                    public void onCastScreen(String key) {
                        // Marks the current section as cast so onVideoItemClick can carry the flag
                        // to the next section.
                        recordCastScreenStatus(true);
                        freshPlayingIcon();
                    }

                    @Override
                    public void onPlay(String url, Object... objects) {
                        //记录视频总时长
                        if (checkNullVideoView()) {
                            // Stored for the progress percentage sent in onStop.
                            mVideoDuration = videoWrapper.getVideoView().getVideoPlayer().getDuration();
                        }
                    }

                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        if (mVideoPlayPolicy == null) {
                            return;
                        }
                        //播放下一节
                        VideoName nextItem = mVideoPlayPolicy.getNextItem();
                        if (nextItem == null) {
                            mVideoPlayPolicy.setVideoPlayIsFinish(true);
                            return;
                        }
                        // The index is advanced before the highlight and play so
                        // getCurrenPlayVideo and the selected row match the item now playing.
                        mVideoPlayPolicy.setCurrentIndex(mVideoPlayPolicy.getCurrentIndex() + 1);
                        selectAndScrollToPosition(mVideoPlayPolicy.getCurrentIndex());
                        ksVideoPlay(null, nextItem);
                    }

                    @Override
                    public void onClickBlank(String url, Object... objects) {

                    }
                })
                .setTagPosition(VIDEO_TAG_POSITION);
        videoWrapper = mVideoBuilder.setTAG(TAG)
                .setNeedAutoPlayVideo(true)
                .createView();
        mLinearLayout.addView(videoWrapper.getVideoView());
    }

    /**
     * Waits one second and then reloads the comment list; the timer's callback runs off the main
     * thread, and errors are only printed.
     */
    private void refreshCommonList() {
        mDisposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        //刷新评论
                        ksRequestCommentData();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected String getTitleName() {
        return TITLE_NAME;
    }

    /**
     * Sets scroll flags on the bar's first child: true allows scroll with exit-until-collapsed,
     * false clears them so the bar stays put; nothing happens without the bar or its child.
     */
    private void enableAppBarScrollable(boolean enabled) {
        if (mAppBar == null) {
            return;
        }
        View appBarChild = mAppBar.getChildAt(0);
        if (appBarChild == null) {
            return;
        }
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) appBarChild.getLayoutParams();
        if (enabled) {
            lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        } else {
            lp.setScrollFlags(0);
        }
        appBarChild.setLayoutParams(lp);
    }

    /**
     * Returns -1 for every fragment tag.
     */
    @Override
    protected int marginBottom(String fragmentTag) {
        return -1;
    }

    /**
     * Offline, looks up a downloaded item keyed by section id and fragment type, or by story id
     * and course type, and plays its file if present, else nothing plays; online, the detail and
     * comment requests start together.
     */
    private void requestDataOrPlayLocalVideo() {
        if (!CommonUtils.isNetworkAvailable()) {
            StoryBean item;
            if (mSectionId > 0) {
                item = getStoryBeanByIdAndType(mSectionId, StoryBean.VOICETYPE_VIDEO_FRAGMENT);
                // Records the id so the progress report in onStop targets it.
                setSelectionId(mSectionId);
            } else {
                item = getStoryBeanByIdAndType(mStoryId, StoryBean.VOICETYPE_VIDEO_COURSE);
                setSelectionId(mStoryId);
            }
            String localfile = isExistLocalFile(item);
            if (localfile != null && !TextUtils.isEmpty(localfile)) {
                playVideoWithUrl(localfile);
            }
        } else {
            //请求详情数据
            ksRequestCourseData();
            //请求评论
            ksRequestCommentData();
        }
    }

    /**
     * Runs only for launches that asked for product info; a non-empty answer replaces the static
     * product and its id.
     */
    private void requestStoryInfo() {
        if (!isNeedGetStoryInfo) {
            return;
        }
        mProductInfoCall = HttpRequestHelper.getProductInfoByStoryId(mStoryId, new AbstractHttpCallBack<CommonProductsResult>() {
            @Override
            public void onSucced(CommonProductsResult result) {
                if (result != null && result.result != null) {
                    belongProductBean = result.result;
                    mProductId = belongProductBean.getProductid();
                }
            }
        });
    }

    /**
     * Left empty because refresh is disabled in initView.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Ignores a tap on the section already playing; otherwise copies its cast flag to the tapped
     * item, moves the index, highlights and plays it. For example, while section 1 is cast,
     * tapping section 3 marks it cast and ksVideoPlay sends it to the cast device.
     */
    @Override
    public void onVideoItemClick(int postion, VideoName item) {
        if (mVideoPlayPolicy != null) {
            VideoName currenPlayItem = mVideoPlayPolicy.getCurrenPlayVideo();
            if (currenPlayItem != null) {
                if (item != null && item.getSelectionId() == currenPlayItem.getSelectionId()) {
                    return;
                } else {
                    boolean isCastScreen = currenPlayItem.isCastScreen();
                    item.setCastScreen(isCastScreen);
                }
            }
            mVideoPlayPolicy.setCurrentIndex(postion);
        }
        selectAndScrollToPosition(postion);
        ksVideoPlay(null, item);

        // mSelectionId already holds the new section here because ksVideoPlay set it.
        AnalysisBehaviorPointRecoder.parentingDetailClickStory(mProductId, mStoryId, mSelectionId);
    }

    /**
     * Cancels pending requests, then sends the watched progress for the current selection.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mCourseDetailRequest != null) {
            mCourseDetailRequest.cancel();
        }
        if (mCommentRequestCall != null) {
            mCommentRequestCall.cancel();
        }
        if (mProductInfoCall != null) {
            mProductInfoCall.cancel();
        }
        updateCrouseProgress(mSelectionId);
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    /**
     * With an item, plays that section seeking to its stored progress with voice type 100; without
     * one, plays the whole course from result with type 7. For example, duration 600 and progress
     * 50 give a seek to 300. Any exception is caught and printed.
     */
    private void ksVideoPlay(MultiCourseResult result, VideoName item) {
        try {
            if (item != null) {
                mVideoBuilder.setNeedAutoSeekToPosition(true);
                mVideoBuilder.setSeekPosition(mVideoPlayPolicy.getStartPlayProgress(item));
                mSelectionId = item.getSelectionId();
                mSelectionVoiceType = 100;
                // A section inherited as cast is sent to the cast device before its URL is
                // resolved.
                if (item.isCastScreen()) {
                    if (checkNullVideoView()) {
                        videoWrapper.getVideoView().getVideoPlayer().castScreenMethod();
                    }
                }
            } else {
                mVideoBuilder.setNeedAutoSeekToPosition(true);
                mVideoBuilder.setSeekPosition(mVideoPlayPolicy.getStartPlayProgress(result));
                mSelectionId = result.result.storyinfo.getStoryid();
                mSelectionVoiceType = 7;
            }
            getURLAndPLAY(mSelectionId, mSelectionVoiceType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a non-empty local file when one exists, otherwise requests a play URL and plays it
     * when it arrives; the listening-history save below runs at once and does not wait for the
     * request.
     */
    private void getURLAndPLAY(long sectionId, int voicetype) {
        StoryBean item = getStoryBeanByIdAndType(sectionId, voicetype);
        String localfile = isExistLocalFile(item);
        if (localfile != null && !TextUtils.isEmpty(localfile)) {
            playVideoWithUrl(localfile);
        } else {
            HttpRequestHelper.getMtstokenForPlay(sectionId, voicetype, new AbstractHttpCallBack<MtsTokenResult>() {
                @Override
                public void onSucced(MtsTokenResult result) {
                    try {
                        if (result != null && result.result != null) {
                            playVideoWithUrl(result.result.url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    ToastUtil.showMessage(error);
                }
            });
        }

        // Course plays save the shared storyinfo; section plays save a bean built from the
        // matching entry in the policy list, stopping at the first match.
        if (voicetype == StoryBean.VOICETYPE_VIDEO_COURSE) {
            StoryBean storyBean = changStoryInfo();
            KSStoryDatabaseHelper.getInstance().saveListnedStory(storyBean);
        } else if (voicetype == StoryBean.VOICETYPE_VIDEO_FRAGMENT && mVideoPlayPolicy != null && mVideoPlayPolicy.mPlayVideoList != null) {
            for (int i = 0; i < mVideoPlayPolicy.mPlayVideoList.size(); i++) {
                if (mVideoPlayPolicy.mPlayVideoList.get(i).getSelectionId() == sectionId) {
                    StoryBean storyBean = AccomDownloadHelper.changeToDownloadBean(storyinfo, mVideoPlayPolicy.mPlayVideoList.get(i), belongProductBean);
                    KSStoryDatabaseHelper.getInstance().saveListnedStory(storyBean);
                    break;
                }
            }
        }
    }

    /**
     * Download items are keyed as id, "@", voice type; for example id 42 and type 100 give
     * "42@100".
     */
    private StoryBean getStoryBeanByIdAndType(long id, long voiceType) {
        String idTypeKey = id + "@" + voiceType;
        return AliyunKsDownManager.getInstance().getItem(idTypeKey);
    }

    /**
     * Routes the share and cast icons bound through ButterKnife; other ids are left to the base
     * class.
     */
    @Override
    @OnClick({R.id.topbar_iv_rigit_two, R.id.iv_cast_screen})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.topbar_iv_rigit_two:
                popShareSheet();
                break;
            case R.id.iv_cast_screen:
                if (checkNullVideoView()) {
                    ((MultiSampleVideo) videoWrapper.getVideoView().getVideoPlayer()).showTVDeviceListDialog();
                }
                break;
        }
    }

    /**
     * True only when the wrapper, its view and its player all exist.
     */
    private boolean checkNullVideoView() {
        if (videoWrapper != null && videoWrapper.getVideoView() != null
                && videoWrapper.getVideoView().getVideoPlayer() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates the cast flag of the current section only; with no section list this is a no-op.
     */
    private void recordCastScreenStatus(boolean is) {
        if (mVideoPlayPolicy != null) {
            VideoName currenPlayVideo = mVideoPlayPolicy.getCurrenPlayVideo();
            if (currenPlayVideo != null) {
                currenPlayVideo.setCastScreen(is);
            }
        }
    }

    /**
     * Returns the local-file prefix plus the path when the file exists and is non-empty; a null
     * item, missing path, missing file or zero-length file all give null.
     */
    private String isExistLocalFile(StoryBean item) {
        if (item != null && item.getPath() != null && !TextUtils.isEmpty(item.getPath())) {
            File file = new File(item.getPath());
            if (file != null && file.exists() && file.length() > 0) {
                return GlobalConstant.LOCAL_FILE + item.getPath();
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Stops whatever the header player's manager is playing first, then plays in the full-screen
     * player if active, else sets the URL on the builder and restarts the header player.
     */
    private void playVideoWithUrl(final String url) {
        if (checkNullVideoView()) {
            GSYMediaPlayerListener mediaPlayerListener = CustomManager.getCustomManager(videoWrapper.getVideoView().getKey()).listener();
            if (mediaPlayerListener != null) {
                mediaPlayerListener.onVideoStop();
            }
        }
        boolean fullScreen = isFullScreen();
        if (fullScreen && mFullVideoPlayer != null) {
            mFullVideoPlayer.setUp(url, false, "");
            mFullVideoPlayer.getStartButton().performClick();
        } else if (mVideoBuilder != null && videoWrapper != null) {
            mVideoBuilder.setVideoUrl(url);
            videoWrapper.startVideoPlay();
        }
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    /**
     * Shows a network hint and returns when offline; storyinfo is stored before ksRefreshData so
     * the download state and history code see it.
     */
    private void ksRequestCourseData() {
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtil.showMessage(getResources().getString(R.string.string_network_error_hint));
            return;
        }
        mCourseDetailRequest = HttpRequestHelper.getCourseDetailRequest(mStoryId, new AbstractHttpCallBack<MultiCourseResult>() {
                    @Override
                    public void onSucced(MultiCourseResult result) {
                        if (result != null && result.result != null) {
                            storyinfo = result.result.storyinfo;
                        }
                        ksRefreshData(result);
                    }
                }

        );
    }

    /**
     * For courses with sections, finds the section layout, picks the start index from mSectionId
     * or the server's last selection, builds the play list and plays the current item; otherwise
     * plays the whole course. Then fills the header and list. Exceptions are caught and printed.
     */
    private void ksRefreshData(MultiCourseResult result) {
        try {
            if (result == null || result.result == null) {
                return;
            }
            if (result.result.storyinfo != null) {
                if (result.result.storyinfo.getHasselection() != 0) {
                    for (MutiCourseDescItem item : result.result.layoutList) {
                        // 视频列表布局
                        if (item != null && item.layout == 2) {
                            mVideoLayoutListItem = item;
                            break;
                        }
                    }
                    if (mVideoLayoutListItem != null) {
                        int postion = 0;
                        // A section opened by id starts from its beginning, so progress 0 is
                        // stored.
                        if (mSectionId > 0) {
                            postion = queryVideoItemIndexById(mVideoLayoutListItem, mSectionId);
                            if (postion >= 0) {
                                mVideoPlayPolicy.setIndexAndProgress(postion, 0, mSectionId);
                            }
                        } else {
                            postion = queryVideoItemIndexById(mVideoLayoutListItem, result.result.storyinfo.getSelectionId());
                            if (postion >= 0) {
                                mVideoPlayPolicy.setIndexAndProgress(postion, result.result.storyinfo.getProgress(), result.result.storyinfo.getSelectionId());
                            }
                        }
                        // The index may be -1 when the section is not found; the policy index then
                        // stays -1, getCurrenPlayVideo returns null and nothing autoplays.
                        selectAndScrollToPosition(postion);
                        mVideoPlayPolicy.initPlayVideoList(mVideoLayoutListItem);
                        VideoName currenPlayVideo = mVideoPlayPolicy.getCurrenPlayVideo();
                        if (currenPlayVideo != null) {
                            ksVideoPlay(null, currenPlayVideo);
                        }
                    } else {
                        ksVideoPlay(result, null);
                        subUpdateDownLoadState(storyinfo);
                    }
                } else {
                    // The header download control is made visible only for courses without
                    // sections.
                    if (mDownloadView != null) {
                        mDownloadView.setVisibility(View.VISIBLE);
                    }
                    ksVideoPlay(result, null);
                    subUpdateDownLoadState(storyinfo);
                }
            }
            refreshHeaderView(result.result);
            //刷新详情列表
            ((AccomCourseDetailMutiAdapter) getAdapter()).setStoryInfo(result.result.storyinfo);
            getAdapter().setNewData(result.result.layoutList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a network hint and returns when offline; otherwise hands the result to the adapter if
     * both exist.
     */
    private void ksRequestCommentData() {
        if (!CommonUtils.isNetworkAvailable()) {
            ToastUtil.showMessage(getResources().getString(R.string.string_network_error_hint));
            return;
        }
        mCommentRequestCall = HttpRequestHelper.ksAccomCourseCommentList(mStoryId, null, "1", "3", "1", new AbstractHttpCallBack<CommentMsgResult>() {
            @Override
            public void onSucced(CommentMsgResult result) {
                if (result != null && mAccDetailAdapter != null) {
                    mAccDetailAdapter.setCommentResult(result);
                }
            }
        });
    }

    /**
     * Fills the title and formatted update time, and puts the cover on the builder for the player;
     * does nothing without story info.
     */
    private void refreshHeaderView(MultiCourseResult.MultiCourseResultData multiCourseResultData) {
        if (multiCourseResultData == null || multiCourseResultData.storyinfo == null) {
            return;
        }
        mTvCourseTitle.setText(multiCourseResultData.storyinfo.getStoryname() != null ? multiCourseResultData.storyinfo.getStoryname() : "");
        mTvCourseTime.setText("更新: " + DateTimeUtil.formatTimeStameToYMDHS(multiCourseResultData.storyinfo.getSaletime(), "yyyy-MM-dd HH:mm"));
        if (multiCourseResultData.storyinfo.getCoverurl() != null) {
            mVideoBuilder.setCoverImageUrl(multiCourseResultData.storyinfo.getCoverurl());
        }
    }

    /**
     * Parses the section JSON on a single-thread executor but blocks on the future, so the caller
     * still waits. Returns the first matching index, or -1 for empty JSON, an empty list, no match
     * or any exception; for example, ids 11, 12, 13 and selectionId 12 give 1.
     */
    private int queryVideoItemIndexById(MutiCourseDescItem mVideoLayoutListItem, long selectionId) {
        try {
            ExecutorService pool = Executors.newSingleThreadExecutor();
            Future<Integer> future = pool.submit(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    if (TextUtils.isEmpty(mVideoLayoutListItem.videoNames)) {
                        return -1;
                    }
                    ArrayList<VideoName> videoNames = (ArrayList<VideoName>) JSON.parseArray(mVideoLayoutListItem.videoNames, VideoName.class);
                    if (videoNames == null || videoNames.size() == 0) {
                        return -1;
                    }
                    for (int i = 0; i < videoNames.size(); i++) {
                        VideoName item = videoNames.get(i);
                        if (item != null && item.getSelectionId() == selectionId) {
                            return i;
                        }
                    }
                    return -1;
                }
            });
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Only marks the selected row in the adapter; no scrolling happens here.
     */
    private void selectAndScrollToPosition(int position) {
        AccomCourseDetailMutiAdapter mAdapter = (AccomCourseDetailMutiAdapter) getAdapter();
        mAdapter.setVideoSelectPosition(position);
    }

    /**
     * Forces the course voice type on item, then shows the state of its download: waiting is
     * checked before finished and downloading, anything else counts as failed, and an unknown key
     * shows not-downloaded. Nothing is drawn while the manager is not ready.
     */
    protected void subUpdateDownLoadState(StoryBean item) {
        if (item == null) {
            return;
        }
        item.setVoicetype(StoryBean.VOICETYPE_VIDEO_COURSE);
        final String key = item.getIdTypeKey();
        final StoryBean storan = AliyunKsDownManager.getInstance().getItem(key);
        if (storan != null) {
            AliyunKsDownManager.getInstance().addFileDownloadListener(myFileDownloadListener);
            if (AliyunKsDownManager.getInstance().isReady()) {
                if (AliyunKsDownManager.getInstance().isWaiting(key)) {
                    updateWait(storan);
                } else if (AliyunKsDownManager.getInstance().isFinish(key, storan.getPath())) {
                    updateDownloaded();
                } else if (AliyunKsDownManager.getInstance().isDownloading(key)) {
                    updateDownloading(storan);
                } else {
                    updateExceptionDownloaded(storan);
                }
            }
        } else {
            updateNotDownloaded();
        }
    }


    /**
     * 开始下载
     */
    protected void addDownloadTask(StoryBean itemBean, final AliyunDownListener myFileDownloadListener) {

        // An empty key or a finished download shows a toast and stops; offline does nothing; on
        // mobile data a confirmation dialog comes first. Only when the download is accepted is the
        // album download queued and the waiting state shown.
        final String uri = itemBean.getIdTypeKey();
        String path = itemBean.getPath();
        if (TextUtils.isEmpty(uri)) {
            ToastUtil.showMessage("下载链接为空");
            return;
        }
        if (AliyunKsDownManager.getInstance().isFinish(uri, path)) {
            ToastUtil.showMessage("你已经下载了");
            return;
        }
        if (CommonUtils.isNetworkAvailable()) {

            if (CommonUtils.is3GConnected()) {
                CommonUtils.show3GDownloadTipDialog(getContext(), new SimpleCallBack() {
                    @Override
                    public void callBack() {
                        if (KaishuDownUtils.goDownloading(itemBean, myFileDownloadListener)) {
                            AccomDownloadHelper.downloadAccomAblum(AccomCourseDetailActivity.belongProductBean);
                            updateWait(itemBean);
                        }
                    }
                });
            } else {
                if (KaishuDownUtils.goDownloading(itemBean, myFileDownloadListener)) {
                    AccomDownloadHelper.downloadAccomAblum(AccomCourseDetailActivity.belongProductBean);
                    updateWait(itemBean);
                }
            }
        }
    }

    /**
     * Shows the finished icon and hides the ring.
     */
    protected void updateDownloaded() {
        mIvDownLoadVoice.setVisibility(View.VISIBLE);
        FrescoUtils.bindFrescoFromResource(mIvDownLoadVoice, R.drawable.can_listen);
        mProgressView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the icon and shows the ring at the manager's current progress.
     */
    protected void updateDownloading(StoryBean itemInfo) {
        int progress = AliyunKsDownManager.getInstance().getProgress(itemInfo.getIdTypeKey(), itemInfo.getPath());
        mIvDownLoadVoice.setVisibility(View.INVISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.setProgress(progress);
    }

    /**
     * Shows the ring at the stored progress so a queued item looks like one in progress.
     */
    protected void updateWait(StoryBean holder) {
        mProgressView.setVisibility(View.VISIBLE);
        int progress = AliyunKsDownManager.getInstance().getProgress(holder.getIdTypeKey(), holder.getPath());
        mProgressView.setProgress(progress);
        mIvDownLoadVoice.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows the retry icon with a toast; the progress is still set on the hidden ring.
     */
    protected void updateExceptionDownloaded(StoryBean itemInfo) {
        int progress = AliyunKsDownManager.getInstance().getProgress(itemInfo.getIdTypeKey(), itemInfo.getPath());
        mIvDownLoadVoice.setVisibility(View.VISIBLE);
        FrescoUtils.bindFrescoFromResource(mIvDownLoadVoice, R.drawable.listen_download);
        mProgressView.setVisibility(View.INVISIBLE);
        mProgressView.setProgress(progress);
        ToastUtil.showMessage("下载异常 点击重试尝试");
    }

    /**
     * Resets the ring to 0 and shows the download icon.
     */
    protected void updateNotDownloaded() {
        mIvDownLoadVoice.setVisibility(View.VISIBLE);
        FrescoUtils.bindFrescoFromResource(mIvDownLoadVoice, R.drawable.story_download_bg);
        mProgressView.setProgress(0);
        mProgressView.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends the watched percentage: 100 once every section has finished (or with no policy), else
     * position over duration; for example 30000 of 120000 gives 25. Nothing is sent with no video
     * view, zero duration, a zero result or no valid story id.
     */
    private void updateCrouseProgress(long selectionId) {
        if (videoWrapper == null || videoWrapper.getVideoView() == null) {
            return;
        }
        float progress = 0.0F;
        if (mVideoPlayPolicy == null || mVideoPlayPolicy.videoPlayIsFinish()) {
            //如果全部播放完成更新课程进度为100
            progress = 100.0F;
        } else {
            // A position captured in canBackPressed takes precedence; the player is read only when
            // none was captured.
            if (mCurrentPositionWhenPlaying == 0) {
                StandardGSYVideoPlayer video = videoWrapper.getVideoView().getVideoPlayer();
                if (video != null) {
                    mCurrentPositionWhenPlaying = video.getCurrentPositionWhenPlaying();
                }
            }

            if (mVideoDuration == 0) {
                return;
            } else {
                progress = mCurrentPositionWhenPlaying * 1.0f / (mVideoDuration * 1.0f) * 100f;
                if (progress == 0.0F) {
                    LogUtil.d("课程进度为0！");
                    return;
                }
            }

            if (mStoryId <= 0) {
                return;
            }
        }

        HttpRequestHelper.updateStoryCourseProgress(mStoryId, selectionId,
                (int) progress, new AbstractHttpCallBack<CommResult>() {
                    @Override
                    public void onSucced(CommResult result) {
                        if (result != null && result.errno == 1) {
                            // After an accepted update the position is cleared so the next report
                            // reads it again.
                            if (mCurrentPositionWhenPlaying > 0) {
                                mCurrentPositionWhenPlaying = 0;
                            }
                        }
                    }
                });
    }

    /**
     * Only progress and completion change the header; the other callbacks do nothing.
     */
    protected AliyunDownListener myFileDownloadListener = new AliyunDownListener() {
        @Override
        public void onKuaiShouPathChanged(String path) {

        }

        @Override
        public void onStarted(String keySign) {
        }

        @Override
        public void onConnecting(String keySign) {
        }

        @Override
        public void onConnected(String keySign, String etag, boolean isContinue,
                                int soFarBytes, int totalBytes) {
        }

        @Override
        public void onProgress(String keySign, int progress) {
            mIvDownLoadVoice.setVisibility(View.INVISIBLE);
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.setProgress(progress);
        }

        @Override
        public void onPAUSE(String keySign) {
        }

        @Override
        public void onRemove(String keySign) {
        }

        @Override
        public void onCompleted(String keySign) {
            mIvDownLoadVoice.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFailed(String keySign, String path, String errMsg) {

        }

        @Override
        public void onFinished(String key) {
        }
    };

    /**
     * On finger up, snaps the bar open when scrolled half its range or less and closed otherwise;
     * for example, range 400 at y -150 gives 0.375 and expands, at y -300 gives 0.75 and
     * collapses.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //防止app bar中间就收起菜单条  50%磁力吸引
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mAppBar != null) {
                int totalScrollRange = mAppBar.getTotalScrollRange();
                float curY = Math.abs(mAppBar.getY());
                if (curY / totalScrollRange <= 0.5f) {
                    mAppBar.setExpanded(true, true);
                } else {
                    mAppBar.setExpanded(false, true);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Play state for the section list: parsed list, current index (-1 until set), resume progress
     * for the server's start section and a finish flag.
     */
    static class VideoPlayPolicy {
        List<VideoName> mPlayVideoList;
        private int mCurrentIndex = -1;
        private int mStartProgress = 0;
        private long mStartSelectionId = 0;
        private boolean mVideoPlayIsFinish = false;

        public VideoPlayPolicy() {
        }

        /**
         * Negative indexes are clamped to 0.
         */
        public void setCurrentIndex(int index) {
            if (index < 0) {
                index = 0;
            }
            mCurrentIndex = index;
        }

        public int getCurrentIndex() {
            return mCurrentIndex;
        }

        /**
         * Parses the JSON again on each call and replaces the list.
         */
        public List<VideoName> initPlayVideoList(MutiCourseDescItem videoLayoutListItem) {
            mPlayVideoList = JSON.parseArray(videoLayoutListItem.videoNames, VideoName.class);
            return mPlayVideoList;
        }

        /**
         * Returns null without a list or when the index is out of range.
         */
        public VideoName getCurrenPlayVideo() {
            VideoName video = null;
            if (mPlayVideoList != null && mCurrentIndex >= 0 && mCurrentIndex < mPlayVideoList.size()) {
                video = mPlayVideoList.get(mCurrentIndex);
            }
            return video;
        }

        /**
         * A negative index is ignored entirely, leaving the previous index and progress.
         */
        public void setIndexAndProgress(int index, int progress, long selectionId) {
            if (index < 0) {
                return;
            }
            setCurrentIndex(index);
            setStartProgress(progress);
            setStartSelectionId(selectionId);
        }

        public void setStartProgress(int progress) {
            mStartProgress = progress;
        }

        /**
         * Returns a seek position as a percentage of the section's duration; finished sections
         * start at 0, the start section uses the server's progress and others their own. For
         * example, duration 200 and progress 40 give 80.
         */
        private int getStartPlayProgress(VideoName setProgressItem) {
            if (setProgressItem == null || setProgressItem.isFinished()) {
                return 0;
            }
            // 起始小节使用接口返回的进度,其余小节使用各自记录的进度
            int progress = setProgressItem.getSelectionId() == mStartSelectionId
                    ? mStartProgress : setProgressItem.getProgress();
            if (progress <= 0) {
                return 0;
            }
            return (int) (setProgressItem.getDuration() * progress * 1.0f / 100);
        }

        /**
         * The same percentage applied to the whole course; missing data gives 0.
         */
        private int getStartPlayProgress(MultiCourseResult result) {
            if (result == null || result.result == null || result.result.storyinfo == null) {
                return 0;
            }
            return (int) (result.result.storyinfo.getDuration() * result.result.storyinfo.getProgress() * 1.0f / 100);
        }

        /**
         * Null at the end of the list, without a list, or before any index is set.
         */
        public VideoName getNextItem() {
            int nextIndex = mCurrentIndex + 1;
            if (mPlayVideoList == null || mCurrentIndex < 0 || mPlayVideoList.size() <= nextIndex) {
                return null;
            }
            return mPlayVideoList.get(nextIndex);
        }

        public void setStartSelectionId(long selectionId) {
            mStartSelectionId = selectionId;
        }

        /**
         * Only ever set to true, when the last section completes, so it stays true for this
         * screen.
         */
        public void setVideoPlayIsFinish(boolean is) {
            mVideoPlayIsFinish = is;
        }

        public boolean videoPlayIsFinish() {
            return mVideoPlayIsFinish;
        }
    }

    public boolean isShowDownloadDialog() {
        return mShowDownloadDialog;
    }

    public void setSelectionId(int i) {
        mSelectionId = i;
    }

    public void setShowDialog(boolean show) {
        mShowDownloadDialog = show;
    }

    public int getProductId() {
        return mProductId;
    }

    /**
     * Empty without a product; product_id and is_buyed always, story_id only when non-zero; null
     * if a put throws.
     */
    public JSONObject getAnalysisData() {
        JSONObject jsonObject = new JSONObject();
        if (belongProductBean == null) {
            return jsonObject;
        }
        try {
            jsonObject.put("product_id", belongProductBean.getProductid() + "");
            jsonObject.put("is_buyed", belongProductBean.isAlreadybuyed() ? "Y" : "N");
            if (mStoryId != 0) {
                jsonObject.put("story_id", mStoryId);
            }
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }


    /**
     * Stops the short voice and releases the video, but its result is ignored, so the screen does
     * not finish here.
     */
    protected void customBack() {
        if (ShortVoicePlayManager.isPlaying) {
            ShortVoicePlayManager.stopPlayVoice();    //停止播放
        }
        canBackPressed();
    }

    /**
     * Returns false when the back press only left window full-screen; otherwise saves the position
     * for the progress report, releases the key's players and returns true, even when an exception
     * was caught.
     */
    private boolean canBackPressed(){
        if (videoWrapper != null) {
            VideoHeaderView videoView = videoWrapper.getVideoView();
            if(videoView != null) {
                if (!TextUtils.isEmpty(videoWrapper.getVideoView().getKey())) {
                    try {
                        if (getContext() != null && CustomManager.backFromWindowFull(getContext(), videoView.getKey())) {
                            return false;
                        }
                        if(videoView.getVideoPlayer() != null) {
                            mCurrentPositionWhenPlaying = videoView.getVideoPlayer().getCurrentPositionWhenPlaying();
                        }
                        CustomManager.releaseAllVideos(videoView.getKey());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (ShortVoicePlayManager.isPlaying) {
            ShortVoicePlayManager.stopPlayVoice();    //停止播放
        }

        // The screen closes only when the back press was not spent leaving full-screen.
        if (canBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Redraws the playing indicator on any playback state event.
     */
    @Subscribe
    public void onEventPlayState(final EXOPlayStateEvent event) {
        freshPlayingIcon();
    }

    /**
     * 处理下载事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownload(DownloadCourseEvent event) {
        // The popup gets the video view's height; after it closes, the header download state is
        // read again.
        final int videoViewHeight = videoWrapper.getVideoView().getHeight();
        AnalysisBehaviorPointRecoder.parentingDetailDownload(mProductId, mStoryId);
        AccomDownloadHelper.popDownload(AccomCourseDetailActivity.this, videoViewHeight, storyinfo, mVideoPlayPolicy, belongProductBean, new SimpleCallBack() {
            @Override
            public void callBack() {
                subUpdateDownLoadState(storyinfo);
            }
        });
    }

    @Subscribe
    public void onEvent(PlayCommentVioceEvent event) {

        // Toggles the video to pause while a comment voice plays, only when the screen is in
        // front, playing and not already in state 5.
        if (event == null) {
            return;
        }
        // 5: 暂停状态
        if (checkNullVideoView() && videoWrapper.getVideoView().getVideoPlayer().isInPlayingState()
                && videoWrapper.getVideoView().getVideoPlayer().getCurrentState() != 5 && isFront) {
            videoWrapper.getVideoView().getVideoPlayer().getStartButton().performClick();
        }
    }

    /**
     * Reloads comments one second after a change.
     */
    @Subscribe
    public void onEvent(CommentChangedEvent event) {
        if (event == null) {
            return;
        }
        refreshCommonList();
    }

    /**
     * Reloads comments only when the commit event carries a comment.
     */
    @Subscribe
    public void onEvent(CommentCommitSuccessEvent event) {
        if (event == null || event.mStoryComment == null) {
            return;
        }
        refreshCommonList();
    }

    /**
     * Unbinds views, leaves the bus, cancels the pending refresh, drops the download listener and
     * clears the static product.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBind != null) {
            mBind.unbind();
            mBind = null;
        }
        BusProvider.getInstance().unregister(this);
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        DownloaderManager.getInstance().removeFileDownloadListener(myFileDownloadListener);
        clearBelongProductBean();
    }

    /**
     * Builds an album or story share URL by content type, replacing BBB with the content id and
     * CCC with the URL-encoded product name; for example type 3 and content id 55 give
     * type=album&id=55. Stops with a toast when the icon URL is empty.
     */
    protected void popShareSheet() {
        if(belongProductBean == null){
            return;
        }
        int contentType = belongProductBean.getContenttype();
        String sharePageUrl;
        //1 3 7 13 -> album
        if (contentType == 1 || contentType == 3 || contentType == 7 || contentType == 13) {
            sharePageUrl = HttpRequestHelper.getH5ShareRequestUrl() + "?type=album&id=BBB&albumName=CCC";
        } else {
            sharePageUrl = HttpRequestHelper.getH5ShareRequestUrl() + "?type=story&id=BBB&storyName=CCC";
        }
        sharePageUrl = sharePageUrl.replace("BBB", belongProductBean.getContentid() + "");
        String storyname = belongProductBean.getProductname();
        try {
            storyname = URLEncoder.encode(belongProductBean.getProductname(), "UTF-8");
            sharePageUrl = sharePageUrl.replace("CCC", storyname);

            // The buy-page URL reuses the encoded name as its title.
            String buySharePageUrl = HttpRequestHelper.getH5VipDeatailShareRequestUrl() + "?type=" + contentType + "&id=" + belongProductBean.getProductid() + "&title=" + storyname;
            if(TextUtils.isEmpty(belongProductBean.getIconurl())){
                ToastUtil.showMessage("分享图片链接为空");
                return;
            }
            UMImage thumbImage = new UMImage(context, belongProductBean.getIconurl());   //网络图片
            String imgUrl = belongProductBean.getProductname() + "";
            String descHint = belongProductBean.getSubhead();
            String umPageName = getTitleName();
            String sourcePageName = (0 != 0)? "parenting-classes" : "vip-story";
            boolean isCourse = false;
            boolean isStory = false;
            // Only content type 7 is marked as a story.
            if(contentType == 7) {
                isStory = true;
            }
            ShareUtils.vipDeatailPopShareSheetAblum(AccomCourseDetailActivity.this, umPageName, sourcePageName, isCourse,
                    isStory, sharePageUrl, imgUrl, descHint, buySharePageUrl, thumbImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the screen as in front for the comment voice handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    /**
     * Static accessors for the product shared across instances.
     */
    public static void clearBelongProductBean() {
        belongProductBean = null;
    }

    public static CommonProductsBean getBelongProductBean() {
        return belongProductBean;
    }

    public static void setBelongProductBean(CommonProductsBean item) {
        belongProductBean = item;
    }

    /**
     * Puts the first int in as the story id and the second as the section id, with no product
     * lookup; a non-activity context needs a new task.
     */
    public static void startActivity(Context context, int selectionId, int parentId, String localPath) {
        Intent intent = new Intent(context, AccomCourseDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PARAM_STORYID, selectionId);
        intent.putExtra(PARAM_DOWNLOADSECTIONID, parentId);
        intent.putExtra(PARAM_DOWNLOADPATH, localPath);
        context.startActivity(intent);
    }

    /**
     * Opens a whole course with no section and asks for a product lookup.
     */
    public static void startActivity(Context context, int storyid) {
        Intent intent = new Intent(context, AccomCourseDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PARAM_STORYID, storyid);
        intent.putExtra(PARAM_DOWNLOADSECTIONID, -1);
        intent.putExtra(PARAM_DOWNLOADPATH, "");
        intent.putExtra(PARAM_IS_GET_STORY_INFO, true);
        context.startActivity(intent);
    }

    /**
     * Marks the screen as hidden, restores bar scrolling, stops the short voice and pauses a
     * playing video unless the download dialog is up.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
        enableAppBarScrollable(true);
        if (ShortVoicePlayManager.isPlaying) {
            ShortVoicePlayManager.stopPlayVoice();    //停止播放
        }

        if (!isShowDownloadDialog() && checkNullVideoView() && videoWrapper.getVideoView().getVideoPlayer().isInPlayingState()) {
            GSYMediaPlayerListener mediaPlayerListener = CustomManager.getCustomManager(videoWrapper.getVideoView().getKey()).listener();
            if (mediaPlayerListener != null) {
                mediaPlayerListener.onVideoPause();
            }
        }
    }
}
