/*
 * Shows one training-camp course: a video player pinned above a list, with a header holding the
 * course title, start time, an HTML article, a short "gas station" audio clip with its download
 * controls, and a homework prompt. onCreate reads the intent extras and aborts if there is no
 * course id, then builds the views; online, queryHeaderData fetches the course detail, and
 * parseResponse spreads it into the header, the homework prompt and the download state, and
 * requests a play token whose URL is handed to setVideoData. Player callbacks flip the app bar
 * between pinned and scrollable, and record position, duration and completion in fields that
 * updateCrouseProgress turns into a percentage for the server. Download state comes from
 * AliyunKsDownManager through one shared listener that ignores events for other items. Offline, an
 * empty-state header replaces the normal ones and the video is played from a local file if one is
 * available.
 */
package com.ks.kaishustory.pages.trainingcamp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunDownUtils;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.atopom.cityselector.util.DeviceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.happy.lyrics.utils.TimeUtils;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.PlayTokenBean;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.trainingcamp.CampCourseDetailBean;
import com.ks.kaishustory.bean.trainingcamp.CampCourseItemData;
import com.ks.kaishustory.constants.GlobalConstant;
import com.ks.kaishustory.event.ClickItemMediaEvent;
import com.ks.kaishustory.fresco.FrescoUtils;
import com.ks.kaishustory.pages.WriteRecitationContainerAvivity;
import com.ks.kaishustory.request.HttpRequestCallBack;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.router.KaishuRouterHelper;
import com.ks.kaishustory.router.RouterConstants;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.KaishuDownUtils;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.video.CustomManager;
import com.ks.kaishustory.video.MultiSampleVideo;
import com.ks.kaishustory.view.ConfirmDialog;
import com.ks.kaishustory.view.WrapContentLinearLayoutManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.ListGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CampCourseDetailActivity extends BaseTrainingCampListActivity {

    /**
     * Also used as the play tag given to the video option builder and as the log tag in
     * handleSoundEvent.
     */
    private final String TAG = "CourseDetailActivity";

    /**
     * Static list shared by every instance; this class only resets it, to null in setParameters
     * and to cleared-then-null in onDestroy.
     */
    public static ArrayList<CampCourseItemData> courseZhimings;

    /**
     * Intent extra keys used by the startActivity overloads and read back in getIntentData; the
     * camp, stage, comment and product keys are literal strings instead of constants.
     */
    public static final String PARAM_COURSEID = "courseId";
    public static final String PARAM_VIDEO_PATH = "videopath";
    public static final String PARAM_IS_EXPAND_VIDEO = "isExpandVideo";

    private View mHeaderView;
    private TextView mTvCourseTitle;
    private TextView mTvCourseStartTime;
    private View mLayoutStudy;
    private SimpleDraweeView mIvPlayVoiceIcon;
    private SimpleDraweeView mIvDownLoadVoice;
    private TextView mTvVoiceDuration;
    private TextView mTvVoiceTitle;
    private LinearLayout mLayoutVoice;
    private FrameLayout mWebViewFrameLayout;
    private WebView mWebview;
    private DonutProgress mProgressView;
    private RelativeLayout mLayoutDownload;
    private View mLayoutExpand;

    /**
     * Returned both as the page title and as the analytics page name.
     */
    private final String COURSE_DETAIL_TITLE = "课程详情";
    private LinearLayoutManager mHorizontalManager;
    private LinearLayoutManager mVerticalManager;
    private View mLayoutGasStation;//加油站
    /**
     * Total item count reported by the base list; zero hides mBottomView in updateNoDataText.
     */
    private int mListTotalCnt;


    private CampCourseDetailBean.CourseDetail mCourseDetail;

    /**
     * Course length from the server, converted from seconds to milliseconds in
     * setHeaderWithVideoData; used to scale down progress when the playable video is shorter.
     */
    private int mServerVideoDuration;
    /**
     * Boxed so it can hold the intent value, which defaults to 0, until parseResponse replaces it
     * with the campId from the server.
     */
    private Long mCampId;
    private String mCourseId;
    private boolean mIsFullScreen = false;
    private final int HAS_DYNAMIC_ITEM = 1;
    private final int NO_DYNAMIC_ITEM = 0;
    /**
     * Copied from the course's isTask value in setHeaderWithVideoData; the two constants above are
     * its possible values.
     */
    private int mHasHomeworkMode = HAS_DYNAMIC_ITEM;
    private View mHomeworkNoticeView;
    private TextView mBtnAddHomework;
    private TextView mTvHomeworkNotice;
    /**
     * Also refreshed from the live player position in updateCrouseProgress whenever that position
     * is above zero.
     */
    private int mCurrentPositionWhenPlaying;        //用于播放时 切换全屏前的位置
    private SimpleDraweeView mIvVideoImage;
    private boolean mIsExpand;
    /**
     * When true, setVideoData neither seeks to the resume position nor auto-clicks start; the
     * delayed click in inflateListRecycleViewHeader starts playback instead. initView forces it to
     * true when offline.
     */
    private boolean mIsExpandVideo;         //是否要打开视频面板进行播放
    private boolean mIsVideoPlaying;
    /**
     * Set only by onAutoComplete and cleared by onClickStop; while true, updateCrouseProgress
     * reports 100 without reading the position.
     */
    private boolean mIsVideoPlayComplete;
    /**
     * Player-reported duration in milliseconds, filled in onPrepared and onAutoComplete; while it
     * is 0, updateCrouseProgress sends nothing.
     */
    private int mVideoDuration;
    /**
     * Local video path from the intent; only the offline branch of initView plays it directly.
     */
    private String mVideoLocalPath;
    private MultiSampleVideo mVideoPlayer;
    public static final int HEADER_VIDEO_POSITION = 201;
    /**
     * Created in initView and reused for every setVideoData call.
     */
    private GSYVideoOptionBuilder mGsyVideoOptionBuilder;

    /**
     * Opening with a comment id makes inflateListRecycleViewHeader start the video after a
     * one-second delay, and turns off the immediate auto-play in setVideoData.
     */
    public static void startActivity(Context context, long id, long campId, long stageId, long commentId) {
        Intent intent = setParameters(context, id, campId, stageId);
        intent.putExtra("param_comment_id", commentId);
        context.startActivity(intent);
    }

    /**
     * With isExpandVideo true, the video is started by the delayed click instead of auto-play, and
     * without seeking to the saved position.
     */
    public static void startActivity(Context context, long id, long campId, long stageId, String productId, boolean isExpandVideo) {
        Intent intent = setParameters(context, id, campId, stageId);
        intent.putExtra("param_product_id", productId);
        intent.putExtra(PARAM_IS_EXPAND_VIDEO, isExpandVideo);
        context.startActivity(intent);
    }

    /**
     * The local path is played only when the device is offline when the page opens; online, the
     * play-token URL is used, or a downloaded file if one exists.
     */
    public static void startActivity(Context context, long id, long campId, long stageId, String productId, String videoLocalPath) {
        Intent intent = setParameters(context, id, campId, stageId);
        intent.putExtra("param_product_id", productId);
        intent.putExtra(PARAM_VIDEO_PATH, videoLocalPath);
        LogUtil.e("课程详情页 路径为" + videoLocalPath);
        context.startActivity(intent);
    }

    /**
     * Only the course id is set, so camp and stage default to 0 in getIntentData until
     * parseResponse fills them from the server; courseZhimings is not reset on this path.
     */
    public static void startActivity(Context context, long id) {
        Intent intent = new Intent(context, CampCourseDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PARAM_COURSEID, id);
        context.startActivity(intent);
    }

    /**
     * Expects at least three ids in the order course, camp, stage; passing fewer throws
     * ArrayIndexOutOfBoundsException. Android requires FLAG_ACTIVITY_NEW_TASK when starting an
     * activity from a non-Activity context, which is why the flag is added conditionally.
     */
    private static Intent setParameters(Context context, Long... id) {
        courseZhimings = null;
        Intent intent = new Intent(context, CampCourseDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra(PARAM_COURSEID, id[0]);
        intent.putExtra("param_camp_id", id[1]);
        // The key spelling "param_stege_id" must match the one read in getIntentData.
        intent.putExtra("param_stege_id", id[2]);

        return intent;
    }

    @Override
    protected String getTitleName() {
        return COURSE_DETAIL_TITLE;
    }

    protected String getUmPageName() {
        return COURSE_DETAIL_TITLE;
    }

    @Override
    protected void setContentViewBefore() {
        super.setContentViewBefore();
        mContentType = 3;
        mShowType = 0;
        mHasHomeWork = true;
    }

    @Override
    protected boolean canBackPressed() {
        if (mVideoPlayer == null || TextUtils.isEmpty(mVideoPlayer.getKey())) {
            return true;
        }
        try {
            if (getContext() != null) {
                if (CustomManager.backFromWindowFull(getContext(), mVideoPlayer.getKey())) {
                    return false;
                }
            }

            // Captured before release because the live position reads 0 afterwards, and
            // updateCrouseProgress, run from onPause, keeps this stored value when the live one is
            // 0.
            mCurrentPositionWhenPlaying = mVideoPlayer.getCurrentPositionWhenPlaying();
            CustomManager.releaseAllVideos(mVideoPlayer.getKey());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    @Override
    protected void queryHeaderData() {
        queryCourseDetail();
    }

    @Override
    protected void inflateListRecycleViewHeader() {
        mCommentRecyclerAdapter.addHeaderView(getHeaderView());
        mCommentRecyclerAdapter.addHeaderView(getHomeWorkNoticeView());
        if ((mCommentId != null && !"0".equals(mCommentId)) || mIsExpandVideo)
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVideoPlayer == null || mVideoPlayer.getStartButton() == null || mVideoPlayer.isInPlayingState())
                        return;
                    mVideoPlayer.getStartButton().performClick();
                }
            }, 1000);
    }

    private View getHeaderView() {
        // Inflates the header once and caches its child views; later calls return the same view.
        // The WebView is built in code and is added to mWebViewFrameLayout only after its first
        // page finishes loading (see setWebViewData).
        if (mHeaderView == null) {
            mHeaderView = View.inflate(this, R.layout.layout_expandable_toc_recyclerview_list_header, null);
            mLayoutExpand = mHeaderView.findViewById(R.id.layout_expand);
            mLayoutStudy = mHeaderView.findViewById(R.id.layout_study);
            mTvCourseTitle = mHeaderView.findViewById(R.id.tv_course_title);
            mTvCourseStartTime = mHeaderView.findViewById(R.id.tv_course_start_time);
            mIvDownLoadVoice = mHeaderView.findViewById(R.id.iv_download_voice);
            mProgressView = mHeaderView.findViewById(R.id.progress_view);
            mTvVoiceTitle = mHeaderView.findViewById(R.id.tv_voice_title);
            mTvVoiceDuration = mHeaderView.findViewById(R.id.tv_voice_duration);
            mLayoutGasStation = mHeaderView.findViewById(R.id.layout_gas);
            mLayoutVoice = mHeaderView.findViewById(R.id.layout_voice);
            mIvPlayVoiceIcon = mHeaderView.findViewById(R.id.iv_play_voice);
            mWebViewFrameLayout = mHeaderView.findViewById(R.id.framelayout_out);
            mLayoutDownload = mHeaderView.findViewById(R.id.layout_download);

            mWebview = new WebView(this);
            mWebview.setHorizontalScrollBarEnabled(false);//水平不显示rollbar

            mWebview.setVerticalScrollBarEnabled(false); //垂直不显示rollbar
            mWebview.setFocusable(false);
            FrameLayout.LayoutParams paramsScreen = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mWebview.setLayoutParams(paramsScreen);
            mWebViewFrameLayout.setFocusable(false);

            // Does nothing until a course detail has loaded; then it pins the app bar, opens the
            // article route for this course with the training-camp flag and an extra that enables
            // one-to-one mode, and logs an article event.
            mLayoutExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCourseDetail != null) {
                        enableAppBarScrollable(false);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("open_one_to_one", true);
                        KaishuRouterHelper.navigation(RouterConstants.ARTICLE_DETAIL + "?id=" + (mCourseDetail.courseId) + "&isTrainingCamp=1", map);
                        AnalysisBehaviorPointRecoder.course_detail_common_storyid_event("article", mProductId, String.valueOf(mContentId), String.valueOf(mCampId));
                    }
                }
            });

            // Toggles the gas-station audio; see handleSoundEvent.
            mIvPlayVoiceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSoundEvent();
                }
            });
        }
        return mHeaderView;
    }

    /**********************
     * 开关拦截逻辑
     **************************/
    private void enableAppBarScrollable(boolean enable) {
        // Changes the scroll flags of the app bar's first child: scroll plus exit-until-collapsed
        // lets the header collapse with the list, while 0 pins it. The params are set back on the
        // view so the new flags take effect. Video start, resume and fullscreen pin the bar; stop,
        // completion, leaving fullscreen and audio clicks free it.
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) ((View) mAppBar.getChildAt(0)).getLayoutParams();
        if (enable) {
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        } else {
            layoutParams.setScrollFlags(0);
        }
        ((View) mAppBar.getChildAt(0)).setLayoutParams(layoutParams);
    }

    private View getEmptyView() {
        // Wraps the empty-state layout in a FrameLayout; both get the same params, full width and
        // a fixed 250 dp height, so the header keeps that height in the list.
        View view = View.inflate(this, R.layout.layout_camp_empty, null);

        FrameLayout parent = new FrameLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dp2px(this, 250));
        view.setLayoutParams(layoutParams);
        parent.setLayoutParams(layoutParams);
        parent.addView(view);

        ((TextView) view.findViewById(R.id.tv_empty_tips)).setText("更多信息请联网后查看");
        return parent;
    }

    private View getHomeWorkNoticeView() {
        // Inflated once and cached; setHeaderWithVideoData removes it from the adapter and nulls
        // the field when the course has no homework.
        if (mHomeworkNoticeView == null) {
            mHomeworkNoticeView = View.inflate(this, R.layout.layout_course_detail_no_homework, null);
            mBtnAddHomework = (TextView) mHomeworkNoticeView.findViewById(R.id.btn_add_homework);
            mTvHomeworkNotice = (TextView) mHomeworkNoticeView.findViewById(R.id.tv_homework_notice);
        }
        return mHomeworkNoticeView;
    }


    private void initView() {
        // Pull-to-refresh starts off; initEvent turns it on only briefly while the app bar is
        // fully expanded. Layout managers are created before any header so the offset listener can
        // switch between them.
        refreshLayout.setEnableRefresh(false);
        View view = View.inflate(this, R.layout.layout_camp_video, null);
        //第一帧的图片
        mIvVideoImage = new SimpleDraweeView(getContext().getApplicationContext());
        mIvVideoImage.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        mIvVideoImage.setAspectRatio(16f / 9f);
        mIvVideoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mVideoPlayer = view.findViewById(R.id.video_player);
        mVideoPlayer.getBackButton().setVisibility(View.GONE);
        mLinearLayout.addView(view);
        mIvNavCastScreen.setVisibility(View.VISIBLE);
        mIvNavCastScreen.setOnClickListener(this);

        mIvShareIcon.setVisibility(View.VISIBLE);
        // Share button becomes a 50 dp square on the right of the title bar.
        int shareBtnSize = DeviceUtil.dp2px(this, 50);
        mGsyVideoOptionBuilder = new GSYVideoOptionBuilder();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(shareBtnSize, shareBtnSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mIvShareIcon.setLayoutParams(layoutParams);
        mIvShareIcon.setImageResource(R.drawable.ic_nav_share_small);

        initLayoutManager();
        //没网
        if (!CommonUtils.isNetworkAvailable()) {
            inflateEmptyHeader();
            mHasHomeWork = false;
            mIsExpandVideo = true;
            setVideoData("", mVideoLocalPath, 0, mVideoPlayer);
        } else {
            inflateListRecycleViewHeader();
        }
    }

    private void initLayoutManager() {
        // Vertical when the app bar is expanded, horizontal when it is collapsed; initEvent swaps
        // them on every offset change.
        mHorizontalManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mVerticalManager = new WrapContentLinearLayoutManager(getContext());
    }

    @Override
    protected void updateListTotalCount(int totalCount) {
        // Called by the base list with the new total, which drives the bottom view's visibility.
        mListTotalCnt = totalCount;
        updateNoDataText();
    }

    protected void updateNoDataText() {
        // An empty list hides the bottom view; any other count shows it. A null mBottomView is
        // skipped.
        if (mListTotalCnt == 0) {
            if (mBottomView != null) {
                mBottomView.setVisibility(View.GONE);
            }
        } else {
            if (mBottomView != null) {
                mBottomView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void queryCourseDetail() {
        // Uses mContentId, the course id from the intent, as the request id. The loading dialog is
        // dismissed on both paths: after parsing on success, and before queryForFailure on
        // failure.
        showLoadingDialog();
        HttpRequestHelper.getCourseDetail(String.valueOf(mContentId), new HttpRequestCallBack(PublicUseBean.class) {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                parseResponse(result.toString());
                cancelLoadingDialog();
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                cancelLoadingDialog();
                queryForFailure();
            }
        });
    }

    private void inflateEmptyHeader() {
        // Used only when offline at startup, in place of the normal headers.
        mCommentRecyclerAdapter.addHeaderView(getEmptyView());
    }

    private PublicUseBean parseResponse(String response) {
        // Acts only when errcode is 0 and a result is present; otherwise nothing changes and the
        // bean is returned anyway. The returned value is not used by queryCourseDetail.
        CampCourseDetailBean jsonBean = CampCourseDetailBean.parse(response);
        if (jsonBean != null && jsonBean.result != null && jsonBean.errcode == 0) {
            mCourseDetail = jsonBean.result.getCourseDetail();
            mCourseId = String.valueOf(mCourseDetail.courseId);
            // Server values overwrite the course, camp and stage ids taken from the intent, so
            // later progress reports and analytics use them.
            mCampId = Long.valueOf(mCourseDetail.campId);
            mStageId = mCourseDetail.stageId;

            // Without productInfo, the product id from the intent stays in place.
            if (mCourseDetail.productInfo != null) {
                mProductId = String.valueOf(mCourseDetail.productInfo.productId);
            }
            if (mCourseDetail != null) {
                // Order matters: the header step sets mHasHomeWork and may remove the homework
                // header before its text is filled, and the download state is read last.
                setHeaderWithVideoData(mCourseDetail);

                setHomeworkNoticeData(mCourseDetail);

                subUpdateDownLoadState(mCourseDetail.changeToDownloadBean());
            }

        }

        return jsonBean;
    }

    //加油站以及左右滑背景
    private void setHeaderWithVideoData(CampCourseDetailBean.CourseDetail courseDetail) {
        // Does nothing for a null detail. It fills the header, stores the detail as a tag on the
        // voice layout and the download icon for the click handlers, requests the play token,
        // loads the article, and shows or hides the download and gas-station areas.
        if (courseDetail == null) {
            return;
        }
        mCourseDetail = courseDetail;
        mHasHomeWork = courseDetail.isTask == 1;
        mLayoutVoice.setTag(courseDetail);

        if (!TextUtils.isEmpty(courseDetail.videoCoverUrl)) {
            mIvVideoImage.setImageURI(Uri.parse(courseDetail.videoCoverUrl));
        }

        mHasHomeworkMode = courseDetail.isTask;

        int currentPostion = 0;
        // Resume position in milliseconds from the stored percentage; at 99 or above, or with no
        // duration, playback starts at 0. Example: duration 600 s and courseProcess 25 gives 0.01
        // × 25 × 600000 = 150000 ms.
        if (courseDetail.duration != 0 && courseDetail.courseProcess < 99) {
            currentPostion = (int) (0.01f * courseDetail.courseProcess * (courseDetail.duration * 1000.0f));
        }
        mServerVideoDuration = courseDetail.duration * 1000;
        // The course id is narrowed to int for the token request; the resume position is passed
        // through to setVideoData.
        asyncRequestPlayToken((int) mContentId, courseDetail.storyName, currentPostion, false);
        setWebViewData(courseDetail.storyArticle, courseDetail.isTask, courseDetail.storyId);
        mTvCourseTitle.setText(courseDetail.storyName);
        mTvCourseStartTime.setText(getString(R.string.trainingcamp_start_class, courseDetail.startTime));
        mTvVoiceTitle.setText(courseDetail.gasStationTitle);

        // gasVoiceDuration is stored in seconds, so it is multiplied by 1000 before formatting.
        mTvVoiceDuration.setText(TimeUtils.parseString(courseDetail.gasVoiceDuration * 1000));
        mIvDownLoadVoice.setTag(courseDetail);

        // The download area is visible only when allowDownload equals the allowed constant; every
        // other value hides it.
        if (mCourseDetail.allowDownload == CampCourseDetailBean.DOWNLOAD_VIDEO_ALLOW) {
            mLayoutDownload.setVisibility(View.VISIBLE);
        } else {
            mLayoutDownload.setVisibility(View.GONE);
        }

        if (courseDetail.hasGasStation == 1) {
            mLayoutGasStation.setVisibility(View.VISIBLE);
        } else {
            mLayoutGasStation.setVisibility(View.GONE);
        }

        //这条练习不需要提交练习内容
        if (courseDetail.isTask == 0) {

            // Nulling the field means a later getHomeWorkNoticeView call inflates a new view;
            // removal errors are caught and only printed.
            if (mCommentRecyclerAdapter != null && (mHomeworkNoticeView != null)) {
                try {
                    mCommentRecyclerAdapter.removeHeaderView(mHomeworkNoticeView);
                    mHomeworkNoticeView = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The download bean is rebuilt from mCourseDetail at click time; an already finished
        // download shows a toast instead of starting again.
        mIvDownLoadVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StoryBean storyBean = mCourseDetail.changeToDownloadBean();
                if (storyBean == null) {
                    return;
                }
                if (AliyunKsDownManager.getInstance().isFinish(storyBean.getIdTypeKey(), storyBean.getPath())) {
                    ToastUtil.showMessage("您已经下载了");
                    return;
                }

                addDownloadTask(storyBean, myFileDownloadListener);
            }
        });
    }


    protected void addDownloadTask(StoryBean storyBean, AliyunDownListener aliyunDownListener) {
        // A bean with no id key or an already finished download stops with a toast. Offline,
        // nothing happens and no message is shown. On a mobile connection, download starts only
        // after the user confirms the tip dialog.
        if (TextUtils.isEmpty(storyBean.getIdTypeKey())) {
            ToastUtil.showMessage("下载链接为空");
            return;
        }
        if (AliyunKsDownManager.getInstance().isFinish(storyBean.getIdTypeKey(), storyBean.getPath())) {
            ToastUtil.showMessage("你已经下载了");
            return;
        }
        if (CommonUtils.isNetworkAvailable()) {
            if (CommonUtils.is3GConnected()) {
                CommonUtils.show3GDownloadTipDialog(getContext(), new ConfirmDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClick(ConfirmDialog dialog) {
                        if (KaishuDownUtils.goDownloading(storyBean, aliyunDownListener)) {
                            downloadCampAblum();
                            updateWait(storyBean);
                        }
                    }
                });
                return;
            }

            // Only when goDownloading accepts the task is the course download list requested and
            // the waiting ring shown.
            if (KaishuDownUtils.goDownloading(storyBean, aliyunDownListener)) {
                downloadCampAblum();
                updateWait(storyBean);
            }
        }
    }

    private void downloadCampAblum() {

        HttpRequestHelper.getCourseDownloadList(String.valueOf(mContentId), new HttpRequestCallBack(PublicUseBean.class) {
            @Override
            public void onSuccess(Object result) {

            }
        });
    }

    public void setHomeworkNoticeData(final CampCourseDetailBean.CourseDetail courseDetail) {
        // Skipped until the notice views exist. Product type 8 opens the recitation writer with
        // camp, stage and course ids; type 11 opens the add-comment route with isActionBack false;
        // any other type only logs the click.
        if (mTvHomeworkNotice != null && courseDetail != null) {
            mTvHomeworkNotice.setText(courseDetail.taskContent);
            mBtnAddHomework.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (courseDetail != null) {
                        AnalysisBehaviorPointRecoder.component_intoPage_essayClick_event("component_intoPage_essayClick", String.valueOf(courseDetail.campId), String.valueOf(courseDetail.stageId));
                        //训练营
                        if (courseDetail.productType == 8) {
                            WriteRecitationContainerAvivity.startFromTrainingCamp(CampCourseDetailActivity.this, String.valueOf(courseDetail.campId), String.valueOf(courseDetail.stageId), String.valueOf(courseDetail.courseId));
                        } else if (courseDetail.productType == 11) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("isActionBack", false);
                            KaishuRouterHelper.navigation(RouterConstants.ADD_COMMENT + "?campId=" + courseDetail.campId + "&lessonId=" + courseDetail.courseId
                                    + "&productId=" + courseDetail.productId, map
                            );
                        }
                    }
                }
            });
        }
    }

    private void updateCrouseProgress() {
        // Sends the watched share as a whole-number percentage. An unfinished video sends nothing
        // when the duration is unknown, the percentage is 0, or the course or stage id is not
        // positive; a finished one always sends 100.
        if (mVideoPlayer != null) {
            float scrollWeight = 0.0f;
            if (!mIsVideoPlayComplete) {
                // The live position is read each time; a live position of 0 means the player was
                // released (canBackPressed captures one before releasing), so the captured one is kept.
                int livePosition = mVideoPlayer.getCurrentPositionWhenPlaying();
                if (livePosition > 0) mCurrentPositionWhenPlaying = livePosition;
                if (mVideoDuration == 0) return;

                // Example: position 120000 ms of a 600000 ms video gives 20.
                scrollWeight = 1.0f * mCurrentPositionWhenPlaying / (1.0f * mVideoDuration) * 100;

                if (scrollWeight == 0) {
                    LogUtil.d("课程进度为0！");
                    return;
                }

                if (mContentId <= 0 || mStageId <= 0) {
                    return;
                }

                // Example: with the server saying 900000 ms and the player 600000 ms, 20 becomes
                // 20 × 600000 / 900000 ≈ 13.3, sent as 13 after the int cast.
                if (mVideoDuration < mServerVideoDuration) {
                    //按实际播放时长折算进度
                    scrollWeight *= 1.0f * mVideoDuration / mServerVideoDuration;
                }

            } else {
                // Completion skips the id checks and sends 100 even if the position was never
                // read.
                scrollWeight = 100;
            }

            // The server response is ignored.
            HttpRequestHelper.updateCourseProgress(String.valueOf(mContentId), String.valueOf(mStageId), (int) scrollWeight, new HttpRequestCallBack(JSONObject.class) {
            });
        }
    }

    private void setWebViewData(String str, int isTask, long storyId) {
        // With homework (isTask not 0) the full-text entry stays visible; without it the entry is
        // hidden.
        if (isTask == 0) { //isTask 为1，说明有作业，可以显示全文
            mLayoutExpand.setVisibility(View.GONE);
        }

        // An empty article hides the whole study section and nothing is loaded.
        if (TextUtils.isEmpty(str)) {
            mLayoutStudy.setVisibility(View.GONE);
        } else {
            mLayoutExpand.setTag(String.valueOf(storyId));

            if (mWebview != null) {
                // Loads the HTML directly with no base URL, so relative links in it cannot resolve
                // against a site.
                mWebview.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
                mWebview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        //内容加载完成后放入容器
                        if (mWebview != null && mWebview.getParent() == null) {
                            mWebViewFrameLayout.addView(mWebview);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        //点击超链接时调用
                        if (!TextUtils.isEmpty(str) && isTask == 0 && url.equals("about:blank")) {
                            //说明是点击了全文

                            String storyId = "";
                            // The story id was stored as a String tag on the expand layout; any
                            // other tag leaves it empty.
                            if (mLayoutExpand != null && mLayoutExpand.getTag() instanceof String) {
                                storyId = (String) mLayoutExpand.getTag();
                            }
                            AnalysisBehaviorPointRecoder.course_detail_common_storyid_event("article", mProductId, storyId, String.valueOf(mCampId));
                        }
                        // Returning true for every URL keeps all navigation out of the WebView;
                        // only about:blank on a course without homework is logged.
                        return true;
                    }
                });
            }
        }
    }

    private void handleSoundEvent() {
        // Offline, or before a course detail has been tagged onto mLayoutVoice, the click does
        // nothing. Otherwise the static isPlaying flag chooses stop or play; the icon changes at
        // once, and playback starts 100 ms later on mHandler.
        Log.d(TAG, "handleSoundEvent: ");
        if (CommonUtils.isNetworkAvailable() == false) {

            return;
        }
        final CampCourseDetailBean.CourseDetail courseDetail = (CampCourseDetailBean.CourseDetail) mLayoutVoice.getTag();
        if (courseDetail == null) {
            return;
        }

        String id = String.valueOf(courseDetail.storyId);
        enableAppBarScrollable(true);
        if (ShortVoicePlayManager.isPlaying) {
            AnalysisBehaviorPointRecoder.course_audio_event(mProductId, id, "pause", String.valueOf(mCampId));
            mIvPlayVoiceIcon.setImageURI(Uri.parse("res://com.ks.kaishustory/" + R.drawable.detail_icon_play_small));
            ShortVoicePlayManager.stopPlayVoice();
        } else {
            AnalysisBehaviorPointRecoder.course_audio_event(mProductId, id, "play", String.valueOf(mCampId));
            mIvPlayVoiceIcon.setImageURI(Uri.parse("res://com.ks.kaishustory/" + R.drawable.detail_icon_pause_small));

            //延迟开始播放
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Passed in the same unit as stored in the bean, the seconds that
                    // setHeaderWithVideoData multiplies by 1000 for display.
                    long duration = courseDetail.gasVoiceDuration;
                    ShortVoicePlayManager.playLongVoice(courseDetail.gasVoiceUrl, duration, mContentId, new ShortVoicePlayManager.OnShortPlayerListener() {

                        @Override
                        public void onComplete() {
                            // Completion, error and cancel all log their event and reset the icon
                            // to play.
                            AnalysisBehaviorPointRecoder.course_audio_event(mProductId, String.valueOf(courseDetail.storyId), "complete", String.valueOf(mCampId));
                            mIvPlayVoiceIcon.setImageURI(Uri.parse("res://com.ks.kaishustory/" + R.drawable.detail_icon_play_small));
                        }

                        @Override
                        public void onError() {
                            AnalysisBehaviorPointRecoder.course_audio_event(mProductId, String.valueOf(courseDetail.storyId), "onError", String.valueOf(mCampId));
                            mIvPlayVoiceIcon.setImageURI(Uri.parse("res://com.ks.kaishustory/" + R.drawable.detail_icon_play_small));
                        }

                        @Override
                        public void onCancel() {
                            AnalysisBehaviorPointRecoder.course_audio_event(mProductId, String.valueOf(courseDetail.storyId), "cancel", String.valueOf(mCampId));
                            mIvPlayVoiceIcon.setImageURI(Uri.parse("res://com.ks.kaishustory/" + R.drawable.detail_icon_play_small));
                        }

                    });
                }
            }, 100);

        }
    }

    private GSYBaseVideoPlayer resolveFullBtn(StandardGSYVideoPlayer standardGSYVideoPlayer) {

        return standardGSYVideoPlayer.startWindowFullscreen(getContext(), true, true);

    }

    private void asyncRequestPlayToken(final int storyPlayId, final String title, final int seekTo, final boolean isLocal) {
        // Only a parsed result with errcode 0 and a result body reaches setVideoData; every other
        // outcome goes to queryForFailure with the error text or a fixed message.
        HttpRequestHelper.getMtstokenForPlay(storyPlayId, StoryBean.VOICETYPE_VIDEO, new HttpRequestCallBack() {
            @Override
            public void onSuccess(Object result) {
                PlayTokenBean playTokenBean = PlayTokenBean.parse(result.toString());
                if (playTokenBean != null && playTokenBean.getResult() != null && playTokenBean.getErrcode() == 0) {

                    setVideoData(title, playTokenBean.getResult().getPlayUrl(), seekTo, mVideoPlayer);
                } else {
                    queryForFailure("数据请求失败");
                }
            }

            @Override
            public void onFailure(String error) {
                queryForFailure(error);
            }
        });
    }

    private void setVideoData(String title, String videoLocalPath, int seekTo, GSYBaseVideoPlayer videoPlayer) {
        // An empty path does nothing. A downloaded copy of this course's video takes priority over
        // the given URL. Offline without a local file, the method returns before configuring
        // anything; otherwise it builds the player and then sets seek, auto-play and fullscreen
        // behaviour.
        if (!TextUtils.isEmpty(videoLocalPath)) {
            if (null != mGsyVideoOptionBuilder && !TextUtils.isEmpty(videoLocalPath)) {

                // Download-manager key made from the course id, "@" and the video type constant.
                String writePageId = mContentId + "@" + StoryBean.VOICETYPE_VIDEO;
                StoryBean storyBean = AliyunKsDownManager.getInstance().getItem(writePageId);
                //判断是否是本地地址，是否网络地址
                boolean vvcUrl = true;

                if (storyBean != null) {
                    String path = storyBean.getPath();

                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        // A missing or zero-length file is ignored and the network URL is kept.
                        if (file.exists() && file.length() > 0) {
                            path = storyBean.getPath();
                            vvcUrl = false;
                            videoLocalPath = GlobalConstant.LOCAL_FILE + path;
                        }
                    }
                }

                //没网没本地视频，没必要播放
                if (CommonUtils.isNetworkAvailable() == false
                        && videoLocalPath.startsWith(GlobalConstant.LOCAL_FILE) == false) {

                    return;
                }

                // An Android view can have only one parent, so the thumbnail is detached before
                // the builder attaches it to the player again.
                if (mIvVideoImage != null && mIvVideoImage.getParent() != null) {
                    ((ViewGroup) mIvVideoImage.getParent()).removeView(mIvVideoImage);
                }

                // Lazy setup with caching off; TAG and HEADER_VIDEO_POSITION identify this player
                // to the manager; controls hide after 5000 ms; landscape casting is on and
                // portrait casting off.
                mGsyVideoOptionBuilder
                        .setIsTouchWiget(false)
                        .setThumbImageView(mIvVideoImage)
                        .setUrl(videoLocalPath)
                        .setNeedShowWifiTip(vvcUrl)
                        .setSetUpLazy(true)
                        .setVideoTitle(title)
                        .setCacheWithPlay(false)
                        .setRotateViewAuto(true)
                        .setReplayEnable(true)
                        .setLockLand(true)
                        .setPlayTag(TAG)
                        .setEnableLandscapeCastScreen(true)
                        .setEnablePortraitCastScreen(false)
                        .setShowFullAnimation(true)
                        .setNeedLockFull(true)
                        .setNeedShowWifiTip(true)
                        .setDismissControlTime(5000)
                        .setPlayPosition(HEADER_VIDEO_POSITION)
                        .setVideoAllCallBack(new VideoAllCallBack() {
                            @Override
                            public void onPrepared(String key, Object... objects) {
                                // objects[1] is expected to be the player; its duration is stored
                                // in milliseconds for updateCrouseProgress.
                                if (objects == null) {
                                    return;
                                }
                                if (objects[1] instanceof ListGSYVideoPlayer) {
                                    ListGSYVideoPlayer videoPlayer = (ListGSYVideoPlayer) objects[1];
                                    if (videoPlayer != null) {
                                        mVideoDuration = (int) videoPlayer.getDuration();
                                    }
                                }
                                mIsVideoPlaying = true;
                            }

                            @Override
                            public void onClickStartIcon(String key, Object... objects) {

                            }

                            @Override
                            public void onClickStartError(String key, Object... objects) {

                            }

                            @Override
                            public void onClickStartThumb(String key, Object... objects) {
                                enableAppBarScrollable(false);
                            }

                            @Override
                            public void onClickBlank(String key, Object... objects) {

                            }

                            @Override
                            public void onClickBlankFullscreen(String key, Object... objects) {

                            }

                            @Override
                            public void onClickStop(String key, Object... objects) {
                                enableAppBarScrollable(true);
                                // The player arrives as objects[2]; shorter arrays are logged and
                                // skipped.
                                if (objects == null || objects.length <= 2) {
                                    LogUtil.e("课程详情页, onClickStop objects[2] is null");
                                    return;
                                }
                                if (objects[2] instanceof ListGSYVideoPlayer) {
                                    ListGSYVideoPlayer videoPlayer = (ListGSYVideoPlayer) objects[2];
                                    if (videoPlayer.getCurrentPlayer() != null) {
                                        updateCrouseProgress();
                                        mIsVideoPlaying = false;
                                        mIsVideoPlayComplete = false;
                                    }
                                }
                            }

                            @Override
                            public void onClickStopFullscreen(String key, Object... objects) {
                                enableAppBarScrollable(true);
                            }

                            @Override
                            public void onClickResume(String key, Object... objects) {
                                // Resuming marks the video as playing and pins the app bar again.
                                mIsVideoPlaying = true;
                                enableAppBarScrollable(false);
                            }

                            @Override
                            public void onClickResumeFullscreen(String key, Object... objects) {

                            }

                            @Override
                            public void onClickSeekbar(String key, Object... objects) {

                            }

                            @Override
                            public void onClickSeekbarFullscreen(String key, Object... objects) {

                            }

                            @Override
                            public void onAutoComplete(String key, Object... objects) {
                                if (objects == null || objects.length <= 2) {
                                    LogUtil.e("课程详情页，onAutoComplete objects[2] is null");
                                    return;
                                }
                                LogUtil.d("课程详情页，onAutoComplete");
                                mIsVideoPlaying = false;
                                mIsVideoPlayComplete = true;
                                enableAppBarScrollable(true);
                                if (objects[2] instanceof ListGSYVideoPlayer) {
                                    ListGSYVideoPlayer videoPlayer = (ListGSYVideoPlayer) objects[2];
                                    if (videoPlayer != null) {
                                        mVideoDuration = (int) videoPlayer.getDuration();

                                        updateCrouseProgress();
                                    }
                                }
                            }

                            @Override
                            public void onEnterFullscreen(String key, Object... objects) {
                                enableAppBarScrollable(false);
                            }

                            @Override
                            public void onQuitFullscreen(String key, Object... objects) {
                                enableAppBarScrollable(true);
                            }

                            @Override
                            public void onQuitSmallWidget(String key, Object... objects) {
                                enableAppBarScrollable(true);
                                mVideoPlayer.startPlayLogic();
                                mVideoPlayer.setStartAfterPrepared(true);
                            }

                            @Override
                            public void onEnterSmallWidget(String key, Object... objects) {

                            }

                            @Override
                            public void onTouchScreenSeekVolume(String key, Object... objects) {

                            }

                            @Override
                            public void onTouchScreenSeekPosition(String key, Object... objects) {

                            }

                            @Override
                            public void onTouchScreenSeekLight(String key, Object... objects) {

                            }

                            @Override
                            public void onPlayError(String key, Object... objects) {

                            }
                        }).build(videoPlayer);
            }

            // Title and back button are hidden inside the player.
            videoPlayer.getTitleTextView().setVisibility(View.GONE);
            videoPlayer.getBackButton().setVisibility(View.GONE);

            // Returning false leaves the touch unconsumed, so the click still reaches the start
            // button after the app bar is pinned.
            videoPlayer.getStartButton().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    enableAppBarScrollable(false);
                    return false;
                }
            });

            // seekTo is in milliseconds; the offline path passes 0.
            if (!mIsExpandVideo) {
                //通过自定义的播放器设置播放位置 seek to
                videoPlayer.setSeekOnStart(seekTo);
            }

            // mCommentId is "0" when no comment extra was given, so auto-play happens only for a
            // plain open without the expand flag; the other cases rely on the delayed click.
            if ((mCommentId == null || "0".equals(mCommentId)) && !mIsExpandVideo) {
                //开始自动播放
                videoPlayer.setStartAfterPrepared(true);
                if (videoPlayer.getStartButton() != null) {
                    videoPlayer.getStartButton().performClick();
                }
            }

            // Offline with a local path from the intent, playback starts at once and opens window
            // fullscreen.
            if (!CommonUtils.isNetworkAvailable() && !TextUtils.isEmpty(mVideoLocalPath)) {
                videoPlayer.setStartAfterPrepared(true);
                videoPlayer.startPlayLogic();
                videoPlayer.startWindowFullscreen(getContext(), true, true);
            }
            //监听是否需要winFull
            videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the field player, which is the same object passed in from every caller
                    // here.
                    resolveFullBtn(mVideoPlayer);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case com.ks.kaishustory.R.id.iv_topbar_cast_screen:
                mVideoPlayer.showTVDeviceListDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntentData()) return;

        initView();
        initEvent();
        onRefresh();
    }

    private boolean getIntentData() {
        // Course, camp and stage default to 0, and the comment id becomes the string "0" when
        // absent; product id and local path may be null.
        mContentId = getIntent().getLongExtra(PARAM_COURSEID, 0);
        mCampId = getIntent().getLongExtra("param_camp_id", 0);
        mStageId = getIntent().getLongExtra("param_stege_id", 0);
        mCommentId = String.valueOf(getIntent().getLongExtra("param_comment_id", 0));
        mProductId = getIntent().getStringExtra("param_product_id");
        mVideoLocalPath = getIntent().getStringExtra(PARAM_VIDEO_PATH);
        mIsExpandVideo = getIntent().getBooleanExtra(PARAM_IS_EXPAND_VIDEO, false);
        // A course id of 0 returns true, telling onCreate to stop; otherwise a "show" event is
        // logged and false lets setup continue.
        if (mContentId == 0) {
            ToastUtil.showMessage("数据获取异常");
            return true;
        }
        AnalysisBehaviorPointRecoder.course_detail_common_storyid_event("show", mProductId, String.valueOf(mContentId), String.valueOf(mCampId));
        return false;
    }

    @Override
    public void onPause() {
        // Progress is reported before super.onPause and before the player is paused, while the
        // live position can still be read.
        mIsFullScreen = false;
        // 更新课程进度
        updateCrouseProgress();

        super.onPause();
        if (mVideoPlayer != null && !TextUtils.isEmpty(mVideoPlayer.getKey())) {
            CustomManager.onPause(mVideoPlayer.getKey());
        }
        // Also stops the gas-station audio and resets its icon, so it does not keep playing behind
        // another page.
        if (ShortVoicePlayManager.isPlaying) {
            mIvPlayVoiceIcon.setImageURI(Uri.parse("res://com.ks.kaishustory/" + R.drawable.detail_icon_play_small));
            ShortVoicePlayManager.stopPlayVoice();
        }
    }

    protected void pauseVideoAndAudio() {
        // Stops the audio and pauses the player by its key, without the progress report that
        // onPause sends.
        if (ShortVoicePlayManager.isPlaying) {
            ShortVoicePlayManager.stopPlayVoice();
        }
        CustomManager.onPause(mVideoPlayer.getKey());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed, the player is released if still playing, the shared static list
        // is cleared, and the WebView is emptied and destroyed and its field nulled.
        super.onDestroy();
        DownloaderManager.getInstance().removeFileDownloadListener(myFileDownloadListener);
        if (mVideoPlayer != null && mVideoPlayer.isInPlayingState() && !TextUtils.isEmpty(mVideoPlayer.getKey())) {
            CustomManager.releaseAllVideos(mVideoPlayer.getKey());
        }
        if (courseZhimings != null) {
            courseZhimings.clear();
            courseZhimings = null;
        }
        if (mWebview != null) {
            mWebview.removeAllViews();
            mWebview.destroy();
            mWebview = null;
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemMediaEvent(ClickItemMediaEvent event) {
        if (null == event) {
            return;
        }

        enableAppBarScrollable(true);
    }

    private void initEvent() {
        // An offset of 0 means the app bar is fully expanded; negative values mean it is partly or
        // fully collapsed. Each change switches the list between vertical and enabled and
        // horizontal and disabled, then refreshes its data.
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (i >= 0) {
                    //Expanded
                    refreshLayout.setEnableRefresh(true);
                    //代表mRefreshLayout正在刷新，需要反射出mState改变字段
                    //到时判断加载是根据字段改变做判断，可能以后安卓版本修改了需要改这里
                    try {
                        // Reads the refresh layout's private field by name; if it is renamed or is
                        // not an Enum, the exception is caught and the step is skipped.
                        java.lang.reflect.Field field = refreshLayout.getClass().getDeclaredField("mState");
                        field.setAccessible(true);
                        Enum enumObj = (Enum) field.get(refreshLayout);
                        // Any state other than "None" is treated as an unfinished refresh and
                        // finished, then refresh is turned off again.
                        if (enumObj != null && enumObj.name() != null && !enumObj.name().equals("None")) {
                            //更新加载状态，UI变为可再次刷新
                            refreshLayout.finishRefreshing();
                        }
                    } catch (Exception e) {
                        //继续执行
                        e.printStackTrace();
                    }
                    refreshLayout.setEnableRefresh(false);

                    getRecyclerView().setEnabled(true);
                    getRecyclerView().setLayoutManager(mVerticalManager);
                    updateRecyclerViewData();
                } else {
                    //Collapsed
                    refreshLayout.setEnableRefresh(false);

                    getRecyclerView().setEnabled(false);
                    getRecyclerView().setLayoutManager(mHorizontalManager);
                    updateRecyclerViewData();
                }
            }
        });

        // Setting a listener makes the title clickable, so taps on it are swallowed with no
        // effect.
        mLayoutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //只需要一个全屏切换按钮，所以title就不需要监听处理了
            }
        });

        mIvShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popShareDialog();
            }
        });
    }

    private void popShareDialog() {
        // Nothing happens until the course detail has loaded and a user is signed in. The share
        // page path carries the course id, camp id and the signed-in user id as refId.
        MasterUser masterUser = KaishuApplication.getMasterUser();
        if (mCourseDetail == null || masterUser == null) {
            return;
        }
        String page = "pages/init/index?ishare=share&router=courseDetail&courseId=" + mCourseDetail.courseId + "&campId=" + mCourseDetail.campId + "&refId=" + masterUser.getUserid();
        ShareTemplateManager.getInstance().generateCourseInfoImage(
                this,
                page,
                mCourseDetail.videoCoverUrl,
                mCourseDetail.storyName,
                getString(R.string.trainingcamp_start_class, mCourseDetail.startTime));
    }

    protected void subUpdateDownLoadState(StoryBean storyBean) {
        // Shows the stored download state of the gas-station item. With no record the icon is
        // reset to not downloaded. Otherwise the shared listener is registered and, once the
        // manager is ready, the states are checked in order: waiting, finished, downloading, and
        // anything else is treated as an error. If the manager is not ready, the UI is left
        // unchanged.
        if (storyBean == null) {
            return;
        }
        String key = storyBean.getIdTypeKey();

        StoryBean origin = AliyunKsDownManager.getInstance().getItem(key);
        if (origin == null) {
            //判断下载是否有数据，如果没有，设置为初始化
            updateNotDownloaded();
            return;
        }

        AliyunKsDownManager.getInstance().addFileDownloadListener(myFileDownloadListener);

        if (AliyunKsDownManager.getInstance().isReady()) {
            if (AliyunKsDownManager.getInstance().isWaiting(key)) {
                updateWait(origin);
            } else if (AliyunKsDownManager.getInstance().isFinish(key, origin.getPath())) {
                updateDownloaded();
            } else if (AliyunKsDownManager.getInstance().isDownloading(key)) {
                updateDownloading(origin);
            } else {
                updateExceptionDownloaded(origin);
            }
        }
    }

    protected void updateNotDownloaded() {
        // Download icon visible, ring reset to 0 and hidden.
        mIvDownLoadVoice.setVisibility(View.VISIBLE);
        FrescoUtils.bindFrescoFromResource(mIvDownLoadVoice, R.drawable.detail_icon_shortaudiodownload_small);
        mProgressView.setProgress(0);
        mProgressView.setVisibility(View.INVISIBLE);
    }

    protected void updateDownloaded() {
        // Finished icon shown and ring hidden; the ring's last progress value is left as it was.
        mIvDownLoadVoice.setVisibility(View.VISIBLE);
        FrescoUtils.bindFrescoFromResource(mIvDownLoadVoice, R.drawable.detail_icon_shortaudiodownload_finish_small);
        mProgressView.setVisibility(View.INVISIBLE);
    }

    protected void updateExceptionDownloaded(StoryBean origin) {
        // The error icon is shown with the ring hidden; the ring still gets the saved progress,
        // and a retry toast appears each time this runs.
        int progress = AliyunKsDownManager.getInstance().getProgress(origin.getIdTypeKey(), origin.getPath());
        mIvDownLoadVoice.setVisibility(View.VISIBLE);
        FrescoUtils.bindFrescoFromResource(mIvDownLoadVoice, R.drawable.detail_icon_shortaudiodownload_exception_small);
        mProgressView.setVisibility(View.INVISIBLE);
        mProgressView.setProgress(progress);
        ToastUtil.showMessage("下载异常 点击重试尝试");
    }

    protected void updateDownloading(StoryBean origin) {
        // While downloading, the ring replaces the icon and shows the manager's current progress.
        int progress = AliyunKsDownManager.getInstance().getProgress(origin.getIdTypeKey(), origin.getPath());
        mIvDownLoadVoice.setVisibility(View.INVISIBLE);

        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.setProgress(progress);
    }

    protected void updateWait(StoryBean origin) {
        // Waiting looks the same as downloading: ring shown with the stored progress, icon hidden.
        mProgressView.setVisibility(View.VISIBLE);
        int progress = AliyunKsDownManager.getInstance().getProgress(origin.getIdTypeKey(), origin.getPath());

        mProgressView.setProgress(progress);
        mIvDownLoadVoice.setVisibility(View.INVISIBLE);
    }

    /**
     * One listener serves all download events. Every callback except onStart ignores events that
     * arrive before the detail loads or whose bean key differs from the current course's download
     * key, then moves the header to the matching state.
     */
    protected AliyunDownListener myFileDownloadListener = new AliyunDownListener() {
        @Override
        public void onSaveDb(StoryBean bean) {
            if (mCourseDetail == null) {
                return;
            }
            if (TextUtils.equals(bean.getIdTypeKey(), AliyunDownUtils.getIdTypeKey(mCourseDetail.getDownLoadId())) == false) {
                return;
            }
            updateWait(bean);
        }

        @Override
        public void onStart(String savePathFile) {
            // Only re-applies the bottom view's visibility from the current list count.
            updateNoDataText();
        }

        @Override
        public void onProgress(StoryBean bean, int progress) {
            if (mCourseDetail == null) {
                return;
            }
            if (TextUtils.equals(bean.getIdTypeKey(), AliyunDownUtils.getIdTypeKey(mCourseDetail.getDownLoadId())) == false) {
                return;
            }
            updateDownloading(bean);
        }

        @Override
        public void onSuccess(StoryBean bean) {
            if (mCourseDetail == null) {
                return;
            }
            if (TextUtils.equals(bean.getIdTypeKey(), AliyunDownUtils.getIdTypeKey(mCourseDetail.getDownLoadId())) == false) {
                return;
            }
            updateDownloaded();
        }

        @Override
        public void onFailure(StoryBean bean, String error) {
            if (mCourseDetail == null) {
                return;
            }
            if (TextUtils.equals(bean.getIdTypeKey(), AliyunDownUtils.getIdTypeKey(mCourseDetail.getDownLoadId())) == false) {
                return;
            }
            updateExceptionDownloaded(bean);
        }

    };
}
