/*
 * Lets a user write a post, optionally with photos, one video or one voice clip, and publish it
 * either to a camp feed or under a course as a comment. The static starters put a DATA payload and
 * a method string into the Intent. onCreate uses the payload's runtime type to choose the camp or
 * course path, and the method string picks the title, the hint and the camp contentType. Picker
 * and recorder screens deliver media through EventBus events, and each event builds a preview view
 * inside mMediaContent. ksPublishContent later reads which preview is visible to decide what to
 * compress, upload and send through comment(). Results and error toasts go through mHandler into
 * handleMessage on the main thread.
 */
package com.ks.kaishustory.pages.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ashokvarma.bottomnavigation.utils.Utils;
import com.example.zhouwei.library.CustomPopWindow;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.base.fragment.KSListFragment;
import com.ks.kaishustory.bean.Comment;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.accompany.CourseCommentItemData;
import com.ks.kaishustory.bean.trainingcamp.CampCommentItemData;
import com.ks.kaishustory.constants.MainConstant;
import com.ks.kaishustory.event.CommentCommitSuccessEvent;
import com.ks.kaishustory.event.CourseDiscussRefreshEvent;
import com.ks.kaishustory.event.PhotoPreviewDeleteEvent;
import com.ks.kaishustory.event.SelectedPhotoEvent;
import com.ks.kaishustory.event.SelectedVideoEvent;
import com.ks.kaishustory.event.SelectedVoiceEvent;
import com.ks.kaishustory.event.VideoPreviewDeleteEvent;
import com.ks.kaishustory.pages.photopicker.KSMediaFilePagerActivity;
import com.ks.kaishustory.pages.photopicker.MediaFileConfirmActivity;
import com.ks.kaishustory.pages.photopicker.VideoMediaEditActivity;
import com.ks.kaishustory.pages.photopicker.utils.ImageCaptureManager;
import com.ks.kaishustory.pages.simple.CommentListMutiTypeActivity;
import com.ks.kaishustory.request.CampServiceConfig;
import com.ks.kaishustory.request.CourseServiceConfig;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.router.KSRouter;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.utils.AliOssUploadHelper;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.DialogFactory;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.LoginHelper;
import com.ks.kaishustory.utils.OSSUploadCallBack;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.view.CaptureView;
import com.ks.kaishustory.view.EditTextWidthClipboard;
import com.ks.kaishustory.view.NineGridView;
import com.ks.kaishustory.view.PublishVideoPreview;
import com.ks.kaishustory.view.VoiceAnimView;
import com.ks.kaishustory.view.VoiceInputView;
import com.ksjgs.app.libmedia.Config;
import com.ksjgs.app.libmedia.compress.ImageCompressManager;
import com.ksjgs.app.libmedia.compress.VideoCompressManager;
import com.ksjgs.app.libmedia.entity.MediaFile;
import com.ksjgs.app.libmedia.inter.ICompressImageCallBack;
import com.ksjgs.app.libmedia.inter.ICompressVideoCallBack;
import com.ksjgs.app.libmedia.inter.KSAudioCallBack;
import com.ksjgs.app.libmedia.permission.PermissionHelper;
import com.ksjgs.app.libmedia.utils.CleanLeakUtils;
import com.ksjgs.app.libmedia.utils.ContextUtils;
import com.ksjgs.app.libmedia.utils.FastClickChecker;
import com.ksjgs.videocompressor.VideoCompress;
import com.kszhy.http.okhttp.request.RequestCall;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own Handler.Callback, so every code sent through mHandler ends up in handleMessage.
 * As the KSAudioCallBack of the voice input view, it receives the record start and stop
 * notifications that lock and unlock the text field.
 */
public class PublishActivity extends KSAbstractActivity implements Handler.Callback, KSAudioCallBack {

    /**
     * Runtime simple class name, used as the log tag for the upload steps.
     */
    private final String TAG = getClass().getSimpleName();
    private static final String CAMP_DATA = "camp_data";
    /**
     * Intent key for the payload, either a CampCommentItemData or a CourseCommentItemData. The
     * camp path also uses it to return the updated camp item in the result Intent after a
     * successful publish.
     */
    private static final String DATA = "data";// 参数
    /**
     * Intent key for the guide type, which selects what opens automatically when the screen
     * appears; the starters pass -1 when nothing should open.
     */
    private static final String GUIDE = "guide";// 参数
    /**
     * Intent key for the method string, one of punch_the_clock, commit_work, discuss or comment,
     * which drives the title, the hint and which endpoint receives the post.
     */
    private static final String METHOD = "method";// 参数
    private static final String JUMP_RECORD = "jump_record";// 参数
    /**
     * Intent key whose value result_page_comment_list makes a successful publish open the comment
     * list before this screen finishes.
     */
    private static final String RESULT_PAGE = "result_page";// 参数

    private TextView tvWorkContent;
    private LinearLayout llayoutWork;
    private RelativeLayout rlPhoto;
    private RelativeLayout rlAudio;
    private RelativeLayout rlVideo;
    private TextView tvCancel;
    private TextView tvPublish;
    private EditTextWidthClipboard mEtContent;
    private VoiceInputView voiceInputView;
    private NineGridView nineGridView;

    // 录音动画
    private VoiceAnimView voiceAnimView;

    private LinearLayout linearLayoutBtn;
    private LinearLayout linearLayoutVoice;

    /**
     * Scratch builder that is cleared and refilled each time a compressed video file name is
     * built.
     */
    private StringBuilder mStringBuilder;

    private InputMethodManager inputMethodManager;

    // 视频播放预览
    private PublishVideoPreview publishVideoPreview;

    private ImageCaptureManager imageCaptureManager;
    /**
     * Photos shown in the nine-grid, in grid order. Delete-by-position in the grid relies on this
     * list and the grid staying in the same order.
     */
    private List<MediaFile> uploadPhotoList = new ArrayList<MediaFile>();
    /**
     * Holds the single selected video; onEventVideoSelected only adds when the list is empty, and
     * every later step reads element 0.
     */
    private List<MediaFile> uploadVideoList = new ArrayList<MediaFile>();
    /**
     * Holds the recorded voice clip; the publish step reads element 0, and the delete popup clears
     * the whole list.
     */
    private List<MediaFile> uploadAudioList = new ArrayList<>();
    private LinearLayout mMediaContent;
    /**
     * Message codes dispatched by handleMessage; each must stay distinct from the others sent
     * through mHandler.
     */
    private final int PHOTO_UPLOAD_FAILED = 0x10;
    private final int VIDEO_UPLOAD_FAILED = 0x20;
    private final int VOICE_UPLOAD_FAILED = 0x30;
    private final int PUBLISH_FINISH_HINT = 0x40;
    private final int ERROR_FINISH_HINT = 0x50;
    private final int IMAGE_COMPRESS_ERROR_HINT = 0x60;
    private final int VIDEO_COMPRESS_ERROR_HINT = 0x70;
    /**
     * Not a message code: showSelectedPhotot compares the current plus incoming photo count
     * against this value (0x80, that is 128) and rejects the whole batch when the sum is larger.
     */
    private final int MAX_PHOTO_NUMBER = 0x80;
    private final int CAMERA_PERMISSION_HINT = 0x100;
    private final int RESULT_JUMP_PAGE = 0x102;
    private final int VIDEO_PERMISSION_HINT = 0x101;
    /**
     * Runs video thumbnail work and the uploaded-photo check. With an unbounded deque the queue
     * never fills, so the executor never grows past its single core thread and tasks run one at a
     * time in submission order. release shuts it down and nulls it.
     */
    private ThreadPoolExecutor mTheadPool;

    private Handler mHandler;
    /**
     * Progress overlay, created lazily by showLoadingDialog and nulled by dismissLoadingDialog, so
     * each new show starts with a fresh label.
     */
    private KProgressHUD hud;
    private AliOssUploadHelper aliOssUploadHelper;

    /**
     * Overwritten in onCreate by the METHOD extra, which is null when the extra is absent;
     * getTitleName and switchViewByMethod test for null before comparing.
     */
    private String mStrMethod = "";
    private FastClickChecker mFastClickChecker;
    private DialogPlus dialog;
    private DialogPlus dialogExit;


    /**
     * At most one of these two is set in onCreate, depending on the runtime type of the DATA
     * extra. A non-null camp item selects the camp analytics and otherCommit; otherwise the course
     * path is used.
     */
    private CampCommentItemData campCommentItemData;
    private CourseCommentItemData courseCommentItemData;
    /**
     * Guide type from the Intent, -1 when absent. showWithCommentType maps 0 and 4 to the
     * keyboard, 1 to the photo sheet, 3 to the video sheet and 2 to the audio check.
     */
    private int mGuideType = -1;
    /**
     * Read from the JUMP_RECORD extra; false when the extra is missing.
     */
    private boolean mJumpRecord;
    /**
     * Last camp publish request, kept so release can cancel it when the user leaves.
     */
    private RequestCall mRequestCall;
    /**
     * Handle from the last video compression started by ksVideoContentCommit, cancelled in
     * release.
     */
    private VideoCompress.VideoCompressTask mCompressTask;
    private DialogPlus permissionDialog;
    private PopupWindow popupWindow;
    private NestedScrollView subScrollView;

    private String mResultPage;

    /**
     * Camp entry with a guide type, so a picker, the keyboard or the recorder can open as soon as
     * the screen is built.
     */
    public static void startActivityByGuideMethod(Context context, String method, CampCommentItemData data, int guide, boolean jump_record) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra(DATA, data);
        intent.putExtra(GUIDE, guide);
        intent.putExtra(METHOD, method);
        intent.putExtra(JUMP_RECORD, jump_record);
        context.startActivity(intent);
    }

    /**
     * Camp entry with guide -1, so nothing opens automatically; JUMP_RECORD is not set and reads
     * as false.
     */
    public static void startActivityByOther(Context context, String method, CampCommentItemData data) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra(DATA, data);
        intent.putExtra(GUIDE, -1);
        intent.putExtra(METHOD, method);
        context.startActivity(intent);
    }

    /**
     * Course comment entry; the Intent construction is shared through prepareCourseCommentIntent.
     */
    public static void startActivityCourseComment(Context context, String method, CourseCommentItemData data) {
        context.startActivity(prepareCourseCommentIntent(context, method, data));
    }

    private static Intent prepareCourseCommentIntent(Context context, String method, CourseCommentItemData data) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra(DATA, data);
        intent.putExtra(GUIDE, -1);
        intent.putExtra(METHOD, method);

        // Starting an activity from a non-activity Context such as the Application requires
        // FLAG_ACTIVITY_NEW_TASK in Android, so the flag is added only in that case.
        if (context instanceof KaishuApplication) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so these fields are already set if the base
        // class builds the views there.
        mStrMethod = this.getIntent().getStringExtra(METHOD);
        mGuideType = this.getIntent().getIntExtra(GUIDE, -1);
        mJumpRecord = this.getIntent().getBooleanExtra(JUMP_RECORD, false);
        mResultPage = this.getIntent().getStringExtra(RESULT_PAGE);

        // The payload's runtime type decides the path. If DATA is neither type or is missing, both
        // fields stay null, switchViewByMethod logs a course show with null data, and comment()
        // later stops at its null check.
        if (this.getIntent().getSerializableExtra(DATA) instanceof CampCommentItemData) {
            campCommentItemData = (CampCommentItemData) this.getIntent().getSerializableExtra(DATA);
        } else if (this.getIntent().getSerializableExtra(DATA) instanceof CourseCommentItemData) {
            courseCommentItemData = (CourseCommentItemData) this.getIntent().getSerializableExtra(DATA);
        }

        super.onCreate(savedInstanceState);
        // Keeps the screen on while the user records, compresses or uploads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registration lets the @Subscribe methods receive picker, recorder and preview-delete
        // events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The callback is this activity and the Handler uses the creating thread's looper, so
        // handleMessage runs on the main thread. onDestroy removes pending messages and drops the
        // handler.
        mHandler = new Handler((Handler.Callback) new WeakReference(this).get());

        imageCaptureManager = new ImageCaptureManager(getContext());
        aliOssUploadHelper = new AliOssUploadHelper(getContext());
        // Core size 1, max 2, no keep-alive; see the field comment for why it behaves as a single
        // worker.
        mTheadPool = new ThreadPoolExecutor(1, 2, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>());
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Initialises the media library's context holder with the application context, so it does
        // not keep a reference to this activity.
        ContextUtils.init(KaishuApplication.getContext());
        mStringBuilder = new StringBuilder();
    }

    @Override
    protected void onDestroy() {
        // Each close of the screen is recorded as a cancel event for the active path, including
        // after a successful publish.
        if (campCommentItemData != null)
            AnalysisBehaviorPointRecoder.publish_message_cancel(campCommentItemData.productId, campCommentItemData.campId);
        else
            AnalysisBehaviorPointRecoder.publishMsgCancel(courseCommentItemData);

        super.onDestroy();
        // Releases the views the fast-click checker was watching.
        if (mFastClickChecker != null)
            mFastClickChecker.ksClearCheckView();

        // Clears the input method manager's references to this activity's views.
        CleanLeakUtils.fixInputMethodManagerLeak(this);
        EventBus.getDefault().unregister(this);
        // Drops delayed permission hints and pending toasts, so no message reaches handleMessage
        // after destroy.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Detaches this activity from the recorder, so late record callbacks do not reach a
        // destroyed screen.
        if (voiceInputView != null) {
            voiceInputView.setKSAudioRecordCallBack(null);
        }
    }


    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_comment_publish;
    }

    /**
     * Besides returning the title, sets the edit hint and the visibility of the task panel for the
     * method. It runs after initView has found the views. A null or unknown method returns an
     * empty title and leaves the views unchanged.
     */
    protected String getTitleName() {
        if (mStrMethod == null)
            return "";

        if (mStrMethod.equals("punch_the_clock")) {
            llayoutWork.setVisibility(View.GONE);
            mEtContent.setHint(getResources().getString(R.string.string_publish_punch_hint));
            return "打卡";
        } else if (mStrMethod.equals("commit_work")) {
            mEtContent.setHint(getResources().getString(R.string.string_publish_work_hint));
            llayoutWork.setVisibility(View.VISIBLE);
            return "写作业";
        } else if (mStrMethod.equals("discuss")) {
            llayoutWork.setVisibility(View.GONE);
            mEtContent.setHint(getResources().getString(R.string.string_publish_discuss_hint));
            return "班群讨论";
        } else if (mStrMethod.equals("comment")) {
            llayoutWork.setVisibility(View.GONE);
            mEtContent.setHint(getResources().getString(R.string.string_publish_comment_hint));
            return "留言";
        }

        return "";
    }

    @Override
    protected String getUmPageName() {
        return "发布";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        rlPhoto = (RelativeLayout) this.findViewById(R.id.relLayout_photo);
        rlAudio = (RelativeLayout) this.findViewById(R.id.relLayout_audio);
        rlVideo = (RelativeLayout) this.findViewById(R.id.relLayout_video);
        tvPublish = (TextView) this.findViewById(R.id.tvRightSubMenu);
        tvPublish.setEnabled(false);
        tvPublish.setTextColor(ContextCompat.getColor(getContext(), R.color.c_FFB8B1B1));
        mEtContent = (EditTextWidthClipboard) this.findViewById(R.id.etWorkContent);
        tvCancel = (TextView) this.findViewById(R.id.tvLeftBack);
        tvWorkContent = (TextView) this.findViewById(R.id.tvWorkContent);

        linearLayoutBtn = (LinearLayout) findViewById(R.id.linearLayout_btn);

        mMediaContent = (LinearLayout) findViewById(R.id.media_content);

        voiceInputView = (VoiceInputView) this.findViewById(R.id.voiceInputView);
        // The recorder is told the current user id before any recording starts.
        voiceInputView.setUserId(KaishuApplication.getMasterUserId());

        linearLayoutVoice = (LinearLayout) this.findViewById(R.id.linearLayout_record_voice);
        llayoutWork = (LinearLayout) this.findViewById(R.id.llayoutWork);

        // All five clicks go to onClick, which ignores them while a recording is running.
        rlPhoto.setOnClickListener(this);
        rlAudio.setOnClickListener(this);
        rlVideo.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvPublish.setOnClickListener(this);

        // Recording start and stop come back through ksStartRecordAudio and ksStopRecordAudio.
        voiceInputView.setKSAudioRecordCallBack(this);

        // Only the publish button is throttled, so a double tap cannot start two publishes.
        mFastClickChecker = new FastClickChecker();
        mFastClickChecker.setView(new int[]{R.id.tvRightSubMenu});

        mEtContent.setOnTextChangeListener(new EditTextWidthClipboard.OnTextChangeListener() {
            @Override
            public void afterTextChanged(String content) {
                // Every text change re-evaluates the publish button without showing the exit
                // dialog.
                checkHasContent(false);
            }
        });

        mEtContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text field brings back the media buttons and the voice row and hides
                // the voice input.
                switchView(true);
            }
        });

        // Order matters: the guide may open a picker or the keyboard, switchViewByMethod then
        // fixes the camp contentType, and getTitleName sets the title last, after the views it
        // changes are bound.
        showWithCommentType(mGuideType);
        switchViewByMethod(mStrMethod);
        ((TextView) findViewById(R.id.tvTitle)).setText(getTitleName());
    }

    /**
     * For a camp item, maps the method to the contentType sent by otherCommit: discuss 1,
     * punch_the_clock 2, commit_work 3, which also shows the task text. For example, commit_work
     * with taskContent set shows that text and sets contentType to 3. comment or an unknown method
     * leaves contentType as it came. Without a camp item or method it only records a course show
     * and returns.
     */
    private void switchViewByMethod(String method) {
        if (method == null || campCommentItemData == null) {
            AnalysisBehaviorPointRecoder.publishMsgShow(courseCommentItemData);
            return;
        } else {
            if (method.equals("discuss")) {
                campCommentItemData.contentType = 1;
            } else if (method.equals("commit_work")) {
                llayoutWork.setVisibility(View.VISIBLE);
                campCommentItemData.contentType = 3;
                if (campCommentItemData.taskContent != null) {
                    tvWorkContent.setText(campCommentItemData.taskContent);
                }
            } else if (method.equals("punch_the_clock")) {
                campCommentItemData.contentType = 2;
            }
        }
        AnalysisBehaviorPointRecoder.publish_message_show(campCommentItemData.productId, campCommentItemData.campId);
    }

    /**
     * Any value not listed, such as the default -1, opens nothing.
     */
    private void showWithCommentType(int guideType) {
        if (guideType == 4 || guideType == 0) {
            showSoftInput();
        } else if (guideType == 1) {
            picSelectSheet(CaptureView.CaptureMode.PHOTO);
        } else if (guideType == 3) {
            picSelectSheet(CaptureView.CaptureMode.VIDEO);
        } else if (guideType == 2) {
            audioPermissionCheck();
        }
    }

    /**
     * Without record permission a hint dialog is shown and the recorder stays hidden; with
     * permission the voice row and recorder become visible.
     */
    private void audioPermissionCheck() {
        // The permission helper's result is unboxed as a Boolean.
        if (!(Boolean) PermissionHelper.hasAudioRecordPermission(getContext())) {
            DialogFactory.showPermissionHint(this.getContext(), CaptureView.CaptureMode.AUDIO);
        } else {
            linearLayoutVoice.setVisibility(View.VISIBLE);
            voiceInputView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables the publish button when any preview view is visible or the text is non-empty, and
     * greys it out otherwise. With isPop, it also shows the exit dialog when there is something to
     * lose. The back paths finish only when this returns false.
     */
    private boolean checkHasContent(boolean isPop) {
        String content = mEtContent.getText().toString();
        if ((publishVideoPreview != null && publishVideoPreview.getVisibility() == View.VISIBLE)
                || (nineGridView != null && nineGridView.getVisibility() == View.VISIBLE)
                || (voiceAnimView != null && voiceAnimView.getVisibility() == View.VISIBLE)
                || !TextUtils.isEmpty(content)) {
            if (isPop) {
                showCancelEditDialog();
            }
            tvPublish.setTextColor(ContextCompat.getColor(getContext(), R.color.color_3FBDFF));
            tvPublish.setEnabled(true);
            return true;
        } else {
            tvPublish.setTextColor(ContextCompat.getColor(getContext(), R.color.c_FFB8B1B1));
            tvPublish.setEnabled(false);
            return false;
        }
    }

    /**
     * The dialog is built once and reused. Either button dismisses it and nulls the field, so the
     * next call builds it again. Confirming calls release to stop compression, uploads and the
     * camp request before finishing.
     */
    private void showCancelEditDialog() {
        // A holder is built on every call but is used only when the dialog has to be created.
        ViewHolder holder = new ViewHolder(R.layout.dialog_content_widget_constract);
        if (dialogExit == null) {
            dialogExit = DialogPlus.newDialog(this)
                    .setContentHolder(holder)
                    .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setGravity(Gravity.CENTER)
                    .setOnDismissListener(null)
                    .setContentBackgroundResource(R.drawable.kaishu_list_dialog_bg)
                    .setOnCancelListener(null)
                    .setExpanded(false)
                    .setCancelable(true)
                    .create();
            ((TextView) dialogExit.findViewById(R.id.txtDialogTitle)).setText("退出此次编辑?");
            ((TextView) dialogExit.findViewById(R.id.txtDialogCancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogExit.dismiss();
                    dialogExit = null;
                }
            });
            ((TextView) dialogExit.findViewById(R.id.txtDialogOk)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogExit.dismiss();
                    dialogExit = null;
                    release();
                    finish();
                }
            });

        }
        // The keyboard is hidden first so it does not cover the centred dialog.
        hideSoftInput();
        dialogExit.show();
    }

    @Override
    public void onClick(View view) {
        // While a voice recording is running, every click here is swallowed, including the base
        // class handling.
        if (!voiceInputView.isRecording()) {
            super.onClick(view);
        } else {
            return;
        }
        switch (view.getId()) {
            case R.id.tvLeftBack:
                // With no text or preview the screen closes at once; otherwise checkHasContent has
                // already shown the exit dialog.
                if (!checkHasContent(true)) {
                    this.finish();
                }
                break;
            case R.id.tvRightSubMenu:
                // A tap that comes too soon after the previous one is dropped by the fast-click
                // checker.
                if (!mFastClickChecker.isFastClick(R.id.tvRightSubMenu)) {
                    ksPublishContent();
                }
                break;
            case R.id.relLayout_photo:
                if (campCommentItemData != null)
                    AnalysisBehaviorPointRecoder.publish_message_edit_punch(campCommentItemData.productId, campCommentItemData.campId, "pic");
                else
                    AnalysisBehaviorPointRecoder.publishMsgEditpunch(courseCommentItemData, "pic");

                // The photo and video buttons reuse one bottom sheet; only the first item's label
                // and the branches taken inside differ by mode.
                picSelectSheet(CaptureView.CaptureMode.PHOTO);
                break;
            case R.id.relLayout_video:
                if (campCommentItemData != null)
                    AnalysisBehaviorPointRecoder.publish_message_edit_punch(campCommentItemData.productId, campCommentItemData.campId, "video");
                else
                    AnalysisBehaviorPointRecoder.publishMsgEditpunch(courseCommentItemData, "video");

                picSelectSheet(CaptureView.CaptureMode.VIDEO);
                break;

            case R.id.relLayout_audio:
                if (campCommentItemData != null)
                    AnalysisBehaviorPointRecoder.publish_message_edit_punch(campCommentItemData.productId, campCommentItemData.campId,"audio");
                else
                    AnalysisBehaviorPointRecoder.publishMsgEditpunch(courseCommentItemData,"audio");

                // Audio needs no sheet; it only checks record permission and shows the recorder.
                audioPermissionCheck();
                break;
        }
    }

    /**
     * The sheet is created once, but the listener is rebuilt on every call so it captures the
     * current captureMode. Both action items are re-enabled each time because a tap disables them
     * to block a second tap while the next screen opens. Any item, including cancel, dismisses the
     * sheet afterwards.
     */
    protected void picSelectSheet(CaptureView.CaptureMode captureMode) {
        // The recorder is hidden so it does not stay open behind the sheet or the next screen.
        voiceInputView.setVisibility(View.GONE);
        if (dialog == null) {
            ViewHolder holder = new ViewHolder(R.layout.dialog_story_play_item);
            dialog = DialogPlus.newDialog(this)
                    .setContentHolder(holder)
                    .setGravity(Gravity.BOTTOM)
                    .setOnDismissListener(null)
                    .setOnCancelListener(null)
                    .setExpanded(false)
                    .setCancelable(true)
                    .create();
        }
        if (captureMode == CaptureView.CaptureMode.PHOTO) {
            ((TextView) dialog.getHolderView().findViewById(R.id.login_menu)).setText("拍照");
        } else if (captureMode == CaptureView.CaptureMode.VIDEO) {
            ((TextView) dialog.getHolderView().findViewById(R.id.login_menu)).setText("录制");
        }
        View.OnClickListener listener = null;
        View login_menu = dialog.findViewById(R.id.login_menu);
        View choose_from_album = dialog.findViewById(R.id.choose_from_album);
        View cancel = dialog.findViewById(R.id.cancel);
        login_menu.setEnabled(true);
        choose_from_album.setEnabled(true);
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.login_menu:
                        login_menu.setEnabled(false);
                        if (captureMode == CaptureView.CaptureMode.PHOTO) {
                            if (campCommentItemData != null)
                                AnalysisBehaviorPointRecoder.publish_message_punch_shoot(campCommentItemData.productId, campCommentItemData.campId);

                            if (!(Boolean) PermissionHelper.checkCameraPermission(PublishActivity.this)) {
                                // The permission hint is posted with a one-second delay through
                                // mHandler instead of being shown directly, so it appears after
                                // the sheet has closed.
                                mHandler.sendEmptyMessageDelayed(CAMERA_PERMISSION_HINT, 1000);
                            } else {
                                openCamera();
                            }
                        } else if (captureMode == CaptureView.CaptureMode.VIDEO) {
                            if (campCommentItemData != null)
                                AnalysisBehaviorPointRecoder.publish_message_punch_video(campCommentItemData.productId, campCommentItemData.campId);

                            if (!(Boolean) PermissionHelper.checkVideoPermission()) {
                                mHandler.sendEmptyMessageDelayed(VIDEO_PERMISSION_HINT, 1000);
                            } else {
                                // Opens the video recording screen with the upload save directory
                                // as its output location.
                                KSRouter.from(PublishActivity.this).target(VideoMediaEditActivity.class)
                                        .param("upload_file_path", Config.getUploadSavePath(getApplicationContext()))
                                        .param("requestCode", 999)
                                        .start();
                            }
                        }

                        break;
                    case R.id.choose_from_album:
                        choose_from_album.setEnabled(false);
                        if (captureMode == CaptureView.CaptureMode.PHOTO) {
                            if (campCommentItemData != null)
                                AnalysisBehaviorPointRecoder.publish_message_punch_photo(campCommentItemData.productId, campCommentItemData.campId);

                            if (!(Boolean) PermissionHelper.checkWriteExternalPermission(PublishActivity.this)) {
                                DialogFactory.showPermissionHint(getContext(), CaptureView.CaptureMode.PHOTO);
                            } else {
                                // The album picker is capped at the configured maximum photo
                                // count.
                                KSRouter.from(PublishActivity.this).target(KSMediaFilePagerActivity.class)
                                        .param(MainConstant.PICTURE_UPLOAD_MAX_NUM, MainConstant.PICTURE_UPLOAD_MAX)
                                        .param(MainConstant.MEDIA_FILE, MediaFile.photo)
                                        .start();
                            }
                        } else if (captureMode == CaptureView.CaptureMode.VIDEO) {
                            if (campCommentItemData != null)
                                AnalysisBehaviorPointRecoder.publish_message_punch_select_video(campCommentItemData.productId, campCommentItemData.campId);

                            if (!(Boolean) PermissionHelper.checkWriteExternalPermission(PublishActivity.this)) {
                                DialogFactory.showPermissionHint(getContext(), CaptureView.CaptureMode.VIDEO);
                            } else {
                                // The same picker in video mode, capped at the configured video
                                // count.
                                KSRouter.from(PublishActivity.this).target(KSMediaFilePagerActivity.class)
                                        .param(MainConstant.PICTURE_UPLOAD_MAX_NUM, MainConstant.VIDEO_UPLOAD_MAX)
                                        .param(MainConstant.MEDIA_FILE, MediaFile.video)
                                        .start();
                            }
                        }

                        break;
                    case R.id.cancel:
                        if (campCommentItemData != null)
                            AnalysisBehaviorPointRecoder.publish_message_punch_cancel(campCommentItemData.productId, campCommentItemData.campId);

                        break;
                }
                dialog.dismiss();
            }

        };
        login_menu.setOnClickListener(listener);
        choose_from_album.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Shows or hides the media buttons together with the voice row; in both cases the recorder
     * itself is hidden.
     */
    private void switchView(boolean isShow) {
        if (isShow) {
            linearLayoutBtn.setVisibility(View.VISIBLE);
            linearLayoutVoice.setVisibility(View.VISIBLE);
        } else {
            linearLayoutBtn.setVisibility(View.GONE);
            linearLayoutVoice.setVisibility(View.GONE);
        }
        voiceInputView.setVisibility(View.GONE);
    }

    /**
     * Request code 1 must match the check in onActivityResult. If the capture Intent cannot be
     * built, the error is only printed and nothing opens.
     */
    public void openCamera() {
        try {
            Intent takePictureIntent = imageCaptureManager.dispatchTakePictureIntent();
            startActivityForResult(takePictureIntent, 1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a successful camera capture, adds the photo to the gallery and opens the confirm
     * screen with that path as a photo MediaFile. The photo is not added to the grid here; it is
     * handed to the confirm screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            imageCaptureManager.galleryAddPic();
            String strPath = imageCaptureManager.getCurrentPhotoPath();

            Intent intent = new Intent(this, MediaFileConfirmActivity.class);
            intent.putExtra("type", "photo");
            MediaFile mediaFile = new MediaFile();
            mediaFile.path = strPath;
            mediaFile.type = MediaFile.photo;
            intent.putExtra("data", mediaFile);
            startActivity(intent);
        }
    }

    /**
     * Focus is requested at once, and the keyboard is forced open 500 ms later so the field is
     * ready to receive it.
     */
    private void showSoftInput() {
        mEtContent.requestFocus();
        mEtContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(mEtContent, InputMethodManager.SHOW_FORCED);
            }
        }, 500);
    }

    /**
     * The window token is null while the field is not attached, so the keyboard is hidden only
     * when it can be.
     */
    private void hideSoftInput() {
        if (mEtContent.getWindowToken() != null)
            inputMethodManager.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
    }

    /**
     * EventBus delivers on the main thread, so views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPhotoSelected(SelectedPhotoEvent event) {
        showSelectedPhotot(event);
    }

    /**
     * Adds a batch of picked photos to the grid, or rejects the whole batch when it would go over
     * MAX_PHOTO_NUMBER; for example 3 photos held and 126 picked gives 129, so only a toast is
     * shown. The grid is created and added to mMediaContent once, then only shown or hidden. Its
     * add button asks for the configured maximum minus the photos already held.
     */
    private void showSelectedPhotot(SelectedPhotoEvent event) {
        int size = event.photoList.size();
        if ((uploadPhotoList.size() + size) > MAX_PHOTO_NUMBER) {
            ToastUtil.showMessage(String.format(getResources().getString(R.string.__picker_over_max_count_tips), MAX_PHOTO_NUMBER));
            return;
        }

        if (nineGridView == null) {
            nineGridView = new NineGridView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = Utils.dp2px(getContext(), 20);
            nineGridView.setLayoutParams(lp);
            mMediaContent.addView(nineGridView);
            nineGridView.setOnDeleteClickerListener(new NineGridView.OnDeleteClickerListener() {
                @Override
                public void onDeleteClicker(int position, MediaFile mediaFile) {
                    // Removes by position, which relies on the grid and uploadPhotoList having the
                    // same order. When the last photo goes, the grid hides and the media buttons
                    // return.
                    uploadPhotoList.remove(position);
                    nineGridView.setPhotoData(uploadPhotoList);
                    if (uploadPhotoList.size() == 0) {
                        nineGridView.setVisibility(View.GONE);
                        switchView(true);
                        checkHasContent(false);
                    }

                }
            });
            nineGridView.setOnAddClickListener(new NineGridView.OnAddClickListener() {
                @Override
                public void onAddClicker() {
                    KSRouter.from(PublishActivity.this).target(KSMediaFilePagerActivity.class)
                            .param(MainConstant.PICTURE_UPLOAD_MAX_NUM, MainConstant.PICTURE_UPLOAD_MAX - uploadPhotoList.size())
                            .param(MainConstant.MEDIA_FILE, MediaFile.photo)
                            .start();
                }
            });
        } else {
            nineGridView.setVisibility(View.VISIBLE);
        }
        // The batch is appended after the limit check and the grid is refreshed from the whole
        // list; the media buttons are then hidden.
        uploadPhotoList.addAll(event.photoList);
        nineGridView.setPhotoData(uploadPhotoList);
        linearLayoutBtn.setVisibility(View.GONE);
        linearLayoutVoice.setVisibility(View.GONE);
        checkHasContent(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventVideoSelected(SelectedVideoEvent event) {
        // Only one video is kept: while a video is held, further selections are ignored.
        if (uploadVideoList == null || uploadVideoList.size() < 1) {
            MediaFile file = event.photoList.get(0);
            if (file == null)
                return;
            // Integer division of size by 1000 twice, so 100,999,999 gives 100 and passes while
            // 101,000,000 gives 101 and is rejected.
            if (file.size / 1000 / 1000 > 100) {
                ToastUtil.showMessage(getResources().getString(R.string.string_upload_video_limit_hint));
                return;
            }
            linearLayoutBtn.setVisibility(View.GONE);
            linearLayoutVoice.setVisibility(View.GONE);
            // The preview view is created and added once, then reused by toggling its visibility.
            if (publishVideoPreview == null) {
                publishVideoPreview = new PublishVideoPreview(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = Utils.dp2px(getContext(), 20);
                publishVideoPreview.setLayoutParams(lp);
                mMediaContent.addView(publishVideoPreview);
                publishVideoPreview.setOnVideoPreivewClickListener(new PublishVideoPreview.OnVideoPreivewClickListener() {
                    @Override
                    public void onVideoPreivewClick(Object view) {
                        // Tapping the preview opens the video picker again.
                        KSRouter.from(PublishActivity.this).target(KSMediaFilePagerActivity.class)
                                .param(MainConstant.PICTURE_UPLOAD_MAX_NUM, MainConstant.VIDEO_UPLOAD_MAX)
                                .param(MainConstant.MEDIA_FILE, MediaFile.video)
                                .start();
                    }
                });
            } else {
                publishVideoPreview.setVisibility(View.VISIBLE);
            }
            uploadVideoList.add(file);
            publishVideoPreview.setMediaFile(file);
            final File videoFile = new File(file.path);
            publishVideoPreview.setImageUri(Uri.fromFile(videoFile));

            // The thumbnail is written next to the video with a .jpg suffix. Its path is set
            // first, then the image is produced on the pool so the main thread does not wait.
            file.thumbPath = new File(videoFile.getParentFile(), videoFile.getName() + ".jpg").getAbsolutePath();
            mTheadPool.execute(new Runnable() {
                @Override
                public void run() {
                    VideoCompressManager.getInstance().thumbVideo(file);
                }
            });
            checkHasContent(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventVideoPreviewDelete(VideoPreviewDeleteEvent event) {
        // Removes the video that the preview screen deleted; once the list is empty the preview
        // hides and the media buttons return.
        MediaFile mediaFile = event.mediaFile;
        if (uploadVideoList == null || publishVideoPreview == null)
            return;

        uploadVideoList.remove(mediaFile);
        if (uploadVideoList.size() == 0) {
            publishVideoPreview.setVisibility(View.GONE);
            switchView(true);
            checkHasContent(false);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPhotoPreviewDelete(PhotoPreviewDeleteEvent event) {
        // Removes the photo by object, for deletes coming from the preview screen, then refreshes
        // the grid and hides it when empty.
        MediaFile mediaFile = event.mediaFile;
        if (uploadPhotoList == null || nineGridView == null)
            return;

        uploadPhotoList.remove(mediaFile);
        nineGridView.setPhotoData(uploadPhotoList);
        if (uploadPhotoList.size() == 0) {
            nineGridView.setVisibility(View.GONE);
            switchView(true);
            checkHasContent(false);
        }

    }

    /**
     * Adds the recorded clip, reuses or creates the voice view and shows its duration. A long
     * press on that view offers deletion. The publish state is re-checked even when the event has
     * no file.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventVoiceSelected(SelectedVoiceEvent event) {
        if (event.voiceFile != null) {
            uploadAudioList.add(event.voiceFile);
            linearLayoutBtn.setVisibility(View.GONE);
            linearLayoutVoice.setVisibility(View.GONE);

            if (voiceAnimView == null) {
                voiceAnimView = new VoiceAnimView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = Utils.dp2px(getContext(), 20);
                voiceAnimView.setLayoutParams(lp);
                mMediaContent.addView(voiceAnimView);
            } else {
                voiceAnimView.setVisibility(View.VISIBLE);
            }
            voiceAnimView.setVoiceMediaFile(event.voiceFile);
            voiceAnimView.setText((int) event.voiceFile.duration, 180);
            voiceAnimView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (view instanceof VoiceAnimView) {
                        showDeleteVoicePop((VoiceAnimView) view);
                    }
                    return true;
                }
            });
        }
        checkHasContent(false);
    }

    /**
     * Deleting clears every held clip, hides the voice view and brings the buttons back. The popup
     * is dropped 20 dp to the right and moved up by twice the view height plus 10 dp, so it sits
     * above the view. For example, with a 60 px view and 10 dp equal to 30 px, the vertical offset
     * is -150 px.
     */
    private void showDeleteVoicePop(final VoiceAnimView view) {
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this).setView(R.layout.popup_view_delete).create();
        View tvDelete = popWindow.getPopupWindow().getContentView().findViewById(R.id.textview);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadAudioList.clear();
                view.setVisibility(View.GONE);
                switchView(true);
                checkHasContent(false);
                popWindow.dissmiss();
            }
        });
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int posY = view.getHeight();
        popWindow.showAsDropDown(view, Utils.dp2px(getContext(), 20) + 0, -(posY * 2) - Utils.dp2px(getContext(), 10));
    }

    /**
     * Runs on the main thread for codes posted from background callbacks. Returning false lets the
     * Handler fall through to its own default handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PUBLISH_FINISH_HINT:
                ToastUtil.showMessage(getResources().getString(R.string.string_publish_finish_hint));
                // The jump is done by calling this method directly and synchronously, so the
                // comment list starts before finish.
                if ("result_page_comment_list".equals(mResultPage)){
                    handleMessage(Message.obtain(mHandler, RESULT_JUMP_PAGE));
                }
                this.finish();
                break;
            case PHOTO_UPLOAD_FAILED:
                ToastUtil.showMessage(getResources().getString(R.string.string_photo_upload_failed_hint));
                break;
            case VIDEO_UPLOAD_FAILED:
                ToastUtil.showMessage(getResources().getString(R.string.string_video_upload_failed_hint));
                break;
            case VOICE_UPLOAD_FAILED:
                ToastUtil.showMessage(getResources().getString(R.string.string_voice_upload_failed_hint));
                break;
            case ERROR_FINISH_HINT:
                ToastUtil.showMessage(getResources().getString(R.string.string_publish_error_hint));
                break;
            case VIDEO_COMPRESS_ERROR_HINT:
                ToastUtil.showMessage(getResources().getString(R.string.string_video_compress_error_hint));
                break;
            case IMAGE_COMPRESS_ERROR_HINT:
                ToastUtil.showMessage(getResources().getString(R.string.string_image_compress_error_hint));
                break;
            case CAMERA_PERMISSION_HINT:
                DialogFactory.showPermissionHint(getContext(), CaptureView.CaptureMode.PHOTO);
                break;
            case VIDEO_PERMISSION_HINT:
                DialogFactory.showPermissionHint(getContext(), CaptureView.CaptureMode.VIDEO);
                break;
            // Only the course path has a story; it is marked as bought before the comment list
            // opens with type 2.
            case RESULT_JUMP_PAGE:
                if (courseCommentItemData != null){
                    StoryBean storyBean = courseCommentItemData.storyInfo;
                    storyBean.setAlreadybuy(1);
                    CommentListMutiTypeActivity.startActivity(this,2,storyBean);
                }
                break;
        }
        return false;
    }

    /**
     * Publish order: a visible video preview wins, then a visible photo grid, then a visible voice
     * clip view, and plain text only when none of these applies. Each branch returns, so only one
     * media type is sent per publish.
     */
    private void ksPublishContent() {
        // Checks the network up front, so compression does not start while offline.
        if (!CommonUtils.isNetworkAvailableNoTip()) {
            ToastUtil.showMessage(getResources().getString(R.string.string_network_error_hint));
            return;
        }

        try {
            String content = mEtContent.getText().toString().trim();
            // The limit applies to the trimmed text: 520 characters gives a message with 500 and
            // 20 over, and nothing is sent.
            if (content.length() > 500) {
                ToastUtil.showMessage(String.format(getResources().getString(R.string.max_string_length_hint), 500, content.length() - 500));
                return;
            }

            // Each media branch uses this flag to choose its upload type: photos 3 or 6, video 4
            // or 7, voice 2 or 5. Plain text is sent as type 1.
            boolean isEmptyContent = TextUtils.isEmpty(content);

            // 视频上传处理
            if (publishVideoPreview != null && publishVideoPreview.getVisibility() == View.VISIBLE) {
                ksVideoContentCommit(isEmptyContent);
                return;
            }

            // 图片上传处理
            if (nineGridView != null && nineGridView.getVisibility() == View.VISIBLE) {
                photoContentCommit(isEmptyContent);
                return;
            }

            if (voiceAnimView != null && voiceAnimView.getVisibility() == View.VISIBLE) {
                voiceContentCommit(isEmptyContent);
                return;
            }

            // 纯文本
            showLoadingDialog("");
            // Text only: there is nothing to upload, so the request goes out directly with a null
            // media list.
            comment(1, null);
        } catch (Exception ex) {
            // Any runtime error while preparing the publish becomes the generic error toast.
            ToastUtil.showMessage(getResources().getString(R.string.string_publish_error_hint));
        }
    }

    /**
     * When every photo already has its uploaded flag, the request is sent without re-uploading.
     * Otherwise all photos are compressed first. The shared counter counts successes that are
     * compressed and not uploading, and the one that brings it to the list size starts
     * photoUpload. For example, with 3 photos the third counted success triggers the single
     * upload. A file that reports no compression, or an error, dismisses the overlay and posts the
     * compress error toast.
     */
    private void photoContentCommit(boolean isEmptyContent) {
        int uploadType = isEmptyContent ? 3 : 6;
        showLoadingDialog(getResources().getString(R.string.string_publish_hint));
        if (ksDetermineImageUploaded()) {
            LogUtil.d(TAG, "所有图片已上传完成！");
            comment(uploadType, uploadPhotoList);
        } else {
            // 压缩图片
            final AtomicInteger count = new AtomicInteger();
            ImageCompressManager.getInstance().compressImage(getContext(), uploadPhotoList,
                    new ICompressImageCallBack() {
                        @Override
                        public void onSuccess(MediaFile file) {
                            if (file.compress && file.uploading == false) {
                                // 图片上传
                                if (count.addAndGet(1) == uploadPhotoList.size()) {
                                    photoUpload(uploadType);
                                }
                            } else if (!file.compress) {
                                dismissLoadingDialog();
                                mHandler.sendEmptyMessage(IMAGE_COMPRESS_ERROR_HINT);
                            }
                        }

                        @Override
                        public void onError(MediaFile file) {
                            dismissLoadingDialog();
                            mHandler.sendEmptyMessage(IMAGE_COMPRESS_ERROR_HINT);
                        }
                    });
        }
    }

    /**
     * Works on the single video in element 0 and returns silently while that file is flagged as
     * uploading. A missing file or a zero-length file stops with a toast before the overlay shows.
     */
    private void ksVideoContentCommit(boolean isEmptyContent) {
        final MediaFile file = uploadVideoList.get(0);

        if (file == null || file.uploading) {
            return;
        }
        final int uploadType = isEmptyContent ? 4 : 7;
        File videoFile = new File(file.getPath());
        if (!videoFile.exists()) {
            ToastUtil.showMessage("文件不存在!");
            return;
        }
        if (videoFile.length() <= 0) {
            ToastUtil.showMessage("文件错误!");
            return;
        }

        // One-element arrays, so the anonymous compression callback can assign values that are
        // also passed to videoUpload.
        final boolean[] compressResult = new boolean[1];
        compressResult[0] = false;
        final boolean[] uploadResult = new boolean[1];
        uploadResult[0] = false;

        showLoadingDialog(getResources().getString(R.string.string_publish_hint));

        //判断是否需要压缩
        LogUtil.d(TAG, String.valueOf(videoFile.length()));
        // When the config check accepts the current size, the original path is uploaded without
        // compression. An already compressed, not yet uploaded file goes straight to upload. An
        // uploaded file is only sent in the request. Anything else is compressed first.
        if (Config.getMinCompressValue(videoFile.length())) {
            file.uploadPath = file.path;
            videoUpload(compressResult, uploadResult, uploadType);
        } else if (file.compress && file.uploaded == false) {
            videoUpload(compressResult, uploadResult, uploadType);
        } else if (file.uploaded) {
            comment(uploadType, uploadVideoList);
        } else {
            file.name = videoFile.getName();
            // The builder is cleared before each use, giving an output name of compress, the
            // current millisecond time and .mp4 in the upload save directory.
            mStringBuilder.delete(0, mStringBuilder.length());
            mStringBuilder.append("compress");
            mStringBuilder.append(System.currentTimeMillis()).append(".mp4");
            file.uploadPath = new File(Config.getUploadSavePath(KaishuApplication.getContext()), mStringBuilder.toString()).getAbsolutePath();
            this.mCompressTask = VideoCompressManager.getInstance().compressVideo(KaishuApplication.getContext(), file, new ICompressVideoCallBack() {
                @Override
                public void onStart(MediaFile file) {

                }

                @Override
                public void onSuccess(MediaFile file) {
                    // Setting uploading before videoUpload makes a repeated publish tap return
                    // early in ksVideoContentCommit while this upload runs.
                    if (file.compress && file.uploading == false) {
                        compressResult[0] = true;
                        file.uploading = true;
                        videoUpload(compressResult, uploadResult, uploadType);
                    } else if (!file.compress) {
                        // Compression state is reset so the next publish compresses again instead
                        // of reusing a missing output path.
                        file.uploading = false;
                        compressResult[0] = false;
                        file.uploadPath = null;
                        dismissLoadingDialog();
                        mHandler.sendEmptyMessage(VIDEO_COMPRESS_ERROR_HINT);
                    }
                }

                @Override
                public void onError(MediaFile file) {
                    // Same reset as the no-compression case, so a later publish can retry from the
                    // start.
                    file.uploading = false;
                    compressResult[0] = false;
                    file.uploadPath = null;
                    dismissLoadingDialog();
                    mHandler.sendEmptyMessage(VIDEO_COMPRESS_ERROR_HINT);
                }
            });
        }
    }

    /**
     * Stops the clip animation and any playback before uploading. Element 0 must exist on disk, or
     * a toast ends the publish. An already uploaded clip is only sent in the request; otherwise
     * the list is uploaded and the returned list is posted.
     */
    private void voiceContentCommit(boolean isEmptyContent) {
        if (aliOssUploadHelper == null)
            return;
        if (voiceAnimView != null)
            voiceAnimView.stopAnim();
        if (ShortVoicePlayManager.isPlaying) {
            ShortVoicePlayManager.stopPlayVoice();
        }
        final int uploadType = isEmptyContent ? 2 : 5;
        MediaFile file = uploadAudioList.get(0);

        File voiceFile = new File(file.getPath());
        if (!voiceFile.exists()) {
            ToastUtil.showMessage("文件不存在!");
            return;
        }
        showLoadingDialog(getResources().getString(R.string.string_publish_hint));
        if (file != null && file.uploaded) {
            showLoadingDialog();
            comment(uploadType, uploadAudioList);
        } else {
            aliOssUploadHelper.upload(uploadAudioList, MediaFile.audio, new OSSUploadCallBack() {
                @Override
                public void onSuccess(List<MediaFile> list) {
                    dismissLoadingDialog();
                    comment(uploadType, list);
                }

                @Override
                public void onFailure() {
                    dismissLoadingDialog();
                    mHandler.sendEmptyMessage(VOICE_UPLOAD_FAILED);
                }
            });
        }
    }

    /**
     * Uploads every photo in the grid list to OSS and posts the list the helper returns. Does
     * nothing once release has dropped the helper.
     */
    private void photoUpload(final int uploadType) {
        if (aliOssUploadHelper == null)
            return;

        LogUtil.d(TAG, "图片上传！");
        aliOssUploadHelper.upload(uploadPhotoList, MediaFile.photo, new OSSUploadCallBack() {
            @Override
            public void onSuccess(List<MediaFile> list) {
                dismissLoadingDialog();
                comment(uploadType, list);
            }

            @Override
            public void onFailure() {
                dismissLoadingDialog();
                mHandler.sendEmptyMessage(PHOTO_UPLOAD_FAILED);
            }
        });
    }

    /**
     * Uploads the video list, with the compressed or original upload path set earlier, then posts
     * the returned list; on failure it shows the video upload toast.
     */
    private void videoUpload(final boolean[] compressResult, final boolean[] uploadResult, final int uploadType) {
        if (aliOssUploadHelper == null)
            return;

        aliOssUploadHelper.upload(uploadVideoList, MediaFile.video, new OSSUploadCallBack() {
            @Override
            public void onSuccess(List<MediaFile> list) {
                dismissLoadingDialog();
                comment(uploadType, list);
            }

            @Override
            public void onFailure() {
                dismissLoadingDialog();
                mHandler.sendEmptyMessage(VIDEO_UPLOAD_FAILED);
            }
        });
    }

    /**
     * Only the comment method goes to the course endpoint; every other method, including an empty
     * string, uses the camp endpoint.
     */
    private void comment(int uploadType, List<MediaFile> list) {
        if (mStrMethod.equals("comment"))
            commentCommit(uploadType, list);
        else
            otherCommit(uploadType, list);
    }

    /**
     * 课程下方的发布请求
     */
    private void commentCommit(int uploadType, List<MediaFile> list) {
        if (courseCommentItemData == null) {
            dismissLoadingDialog();
            return;
        }
        if (!CommonUtils.isNetworkAvailableNoTip()) {
            ToastUtil.showMessage(getResources().getString(R.string.string_network_error_hint));
            dismissLoadingDialog();
            return;
        }

        String content = mEtContent.getText().toString();
        int storyId = courseCommentItemData.storyInfo.getStoryid();
        AnalysisBehaviorPointRecoder.publishMsg(courseCommentItemData);
        HttpRequestHelper.ksCommitCourseCommentRequest(storyId, uploadType, content, list, new CourseServiceConfig() {
            @Override
            public void callbackSuccess(Object result) {
                dismissLoadingDialog();
                AnalysisBehaviorPointRecoder.publishMsgSuccess(courseCommentItemData);
                // The untyped result is turned into JSON and its comment field is read back as a
                // Comment, giving the event a typed object.
                EventBus.getDefault().post(new CourseDiscussRefreshEvent());
                // the comment as stored goes to the comment list and the course page
                EventBus.getDefault().post(new CommentCommitSuccessEvent(
                        JSON.parseObject(JSON.toJSONString(result)).getObject("comment", Comment.class)));
                clearUploadCacheFile();

                // The jump to the comment list is started before finish is called.
                if ("result_page_comment_list".equals(mResultPage)){
                    handleMessage(Message.obtain(mHandler, RESULT_JUMP_PAGE));
                }
                finish();
            }

            @Override
            public void callbackFailure(Exception result) {
                super.callbackFailure(result);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 作业、打卡、班群讨论的发布请求
     */
    private void otherCommit(int uploadType, List<MediaFile> list) {
        if (campCommentItemData == null) {
            dismissLoadingDialog();
            return;
        }
        if (!CommonUtils.isNetworkAvailableNoTip()) {
            ToastUtil.showMessage(getResources().getString(R.string.string_network_error_hint));
            dismissLoadingDialog();
            return;
        }
        String content = mEtContent.getText().toString();
        AnalysisBehaviorPointRecoder.publish_message_publish(campCommentItemData.productId, campCommentItemData.campId);
        // The call is kept in mRequestCall so the exit dialog's release can cancel it.
        mRequestCall = HttpRequestHelper.requestAddPublishResult(mGuideType, campCommentItemData.commentId, campCommentItemData.campId, campCommentItemData.contentId,
                campCommentItemData.stageId, campCommentItemData.contentType, uploadType, content,
                campCommentItemData.contentName, list, new CampServiceConfig() {
                    @Override
                    public void callbackSuccess(Object result) {
                        AnalysisBehaviorPointRecoder.publish_message_success(campCommentItemData.productId, campCommentItemData.campId);
                        dismissLoadingDialog();
                        clearUploadCacheFile();
                        // 发布成功，刷新数据，并返回上一层Activity
                        campCommentItemData.userPic = LoginHelper.getInstance().getUserIcon();

                        Intent intent = new Intent();
                        intent.putExtra(DATA, campCommentItemData);
                        setResult(KSListFragment.CAMP_COMMENT_RESULT_CODE, intent);
                        mHandler.sendEmptyMessage(PUBLISH_FINISH_HINT);
                    }

                    @Override
                    public void callbackFailure(Exception result) {
                        super.callbackFailure(result);
                        dismissLoadingDialog();
                    }
                });
    }

    // 删除上传缓存目录中的文件
    private void clearUploadCacheFile() {
        Observable.just(new File(Config.getUploadSavePath(getApplicationContext())))
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File dir) throws Exception {
                        File[] files = dir.listFiles();
                        if (files == null)
                            return;
                        for (File cacheFile : files) {
                            if (cacheFile.isFile())
                                cacheFile.delete();
                        }
                    }
                });
    }


    /**
     * Checks the uploaded flag of every photo on the pool and waits for the answer with
     * future.get, so the caller blocks until the task runs, after any task queued before it. An
     * empty list gives true; an interruption or task error gives false, which leads to compressing
     * again.
     */
    private boolean ksDetermineImageUploaded() {
        Future<Boolean> future = mTheadPool.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (MediaFile file : uploadPhotoList) {
                    if (!file.uploaded)
                        return false;
                }
                return true;
            }
        });

        try {
            return future.get();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Called by the recorder when recording starts; the text field is locked so typing cannot
     * happen while recording.
     */
    public void ksStartRecordAudio() {
        if (mEtContent != null) {
            mEtContent.setEnabled(false);
        }
    }

    /**
     * Called when recording stops; the text field becomes editable again.
     */
    public void ksStopRecordAudio() {
        if (mEtContent != null)
            mEtContent.setEnabled(true);
    }

    /**
     * Stops all work started by this screen: compression subscriptions, the camp request, the OSS
     * tasks, the pool and the video compression task. The helper and pool are nulled, so upload
     * methods that check the helper return early afterwards.
     */
    private void release() {
        VideoCompressManager.getInstance().unsubscribe();
        if (mRequestCall != null) {
            mRequestCall.cancel();
        }
        if (aliOssUploadHelper != null) {
            aliOssUploadHelper.cancelThread2Task();
            aliOssUploadHelper = null;
        }
        if (mTheadPool != null) {
            mTheadPool.shutdownNow();
            mTheadPool = null;
        }
        if (mCompressTask != null) {
            mCompressTask.cancel(true);
        }
    }

    /**
     * Reuses the existing overlay if one is showing and changes its label only for non-empty text.
     * An empty string keeps the current label. Errors while showing are only printed.
     */
    public void showLoadingDialog(final String strText) {
        try {
            if (hud == null) {
                hud = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(false);
            }
            if (!TextUtils.isEmpty(strText))
                hud.setLabel(strText);

            hud.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void dismissLoadingDialog() {
        try {
            if (hud != null) {
                hud.dismiss();
                hud = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        hideSoftInput();
        if (!checkHasContent(true)) {
            super.onBackPressed();
        }
    }

}
