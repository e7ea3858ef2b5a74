/*
 * Runs a training-camp screen that lists comments on one piece of content, and lets the user reply
 * to them or delete their own replies, by text or by recorded voice. Subclasses supply the title,
 * the header data and the back-press rule. A list request goes through getCommentList, and
 * parseServerResponse turns each page into typed rows (101 current-content title, 102 current
 * content, 103 count title, 105 empty state) that are added to the adapter. A reply starts with a
 * CampCommentReplayEvent, which stores the target message and its adapter row in mReplyItem and
 * mReplyIndex. The send paths (the editor action, the send button and the voice recorder's
 * handler) submit that item, patch the row in place on success, then reload page one. mReplyItem
 * and mReplyIndex must be set by that event before any reply or delete runs.
 */
package com.ks.kaishustory.pages.trainingcamp;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.CourseCommentWithReplayRecyclerAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.RecycleViewWithAudioUseMultiAdapterActivity;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.trainingcamp.CampCommentBean;
import com.ks.kaishustory.bean.trainingcamp.CampCommentItemData;
import com.ks.kaishustory.bean.trainingcamp.CampCommentMsgItem;
import com.ks.kaishustory.bean.trainingcamp.CampCommonBean;
import com.ks.kaishustory.bean.trainingcamp.CampCommonListBean;
import com.ks.kaishustory.event.CampCommentReplayEvent;
import com.ks.kaishustory.event.CampOrderEvent;
import com.ks.kaishustory.event.CommitSuccessEvent;
import com.ks.kaishustory.event.HaselearnedRefreshEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.StringRequestListener;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.shortvoice.ShortVoiceRecorder;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.DateUtils;
import com.ks.kaishustory.utils.DialogFactory;
import com.ks.kaishustory.utils.SoftInputUtil;
import com.ks.kaishustory.utils.StringUtils;
import com.ks.kaishustory.utils.ToastUtils;
import com.ks.kaishustory.view.scrollposition.AppBarManager;
import com.ksjgs.app.libmedia.utils.FastClickChecker;
import com.lidroid.xutils.exception.HttpException;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.zhy.autolayout.AutoLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 入营心得 单一内容的基类
 */
public abstract class BaseTrainingCampListActivity extends RecycleViewWithAudioUseMultiAdapterActivity implements Handler.Callback, AppBarManager, View.OnClickListener, AudioManager.OnAudioFocusChangeListener {
    private final String TAG = "BaseCampListActivity";
    /**
     * Built in initContentView with this activity as its Callback; handleMessage returns false, so
     * the handler is used here only to post the delayed refresh in onEventRefreshEvent.
     */
    protected Handler mHandler;
    private FastClickChecker fastClickChecker;
    /**
     * True while the voice panel replaces the text box (showVoiceState), false in text mode
     * (showEditState); on PLAY_SUCCESS, micImageHandler uses it to choose between uploading a
     * reply and adding a new comment.
     */
    private boolean bVoiceState = false;
    /**
     * Key names for values passed to this screen; they are not read in the code shown here, so
     * subclasses or callers must use the same strings.
     */
    public final static String PARAM_PUSH_MESSAGE = "push_message";
    public final static String PARAM_PRODUCT_ID = "param_product_id";
    public final static String PARAM_CAMP_ID = "param_camp_id";
    public final static String PARAM_STAGE_ID = "param_stege_id";
    public final static String PARAM_COMMENT_ID = "param_comment_id";
    public final static String PARAM_SIGNINFO = "SignInfoBean";

    /**
     * Which subset of comments to show; it is passed to the adapter and to every list request, and
     * SHOWTYPE_MYHOMEWORK also drops the homework count title and picks the homework analytics
     * branch.
     */
    public final static int SHOWTYPE_ALL = 0;
    public final static int SHOWTYPE_ONLYME = 1;
    public final static int SHOWTYPE_MYHOMEWORK = 2;

    protected CourseCommentWithReplayRecyclerAdapter mCommentRecyclerAdapter;
    protected int mShowType = SHOWTYPE_ALL;
    protected boolean mHasRecycleHeader = true;
    /**
     * Mirrors pageInfo.isMore() from the last parsed page. While true, onLoadMore requests the
     * next page, and the current-content header rows are not added again.
     */
    protected boolean bCanloadMore = false;
    /**
     * Reset to 1 by queryListData and onRefresh and incremented by onLoadMore, then overwritten
     * with the page_no the server returns, so the server's value wins; addEmptyDataView only adds
     * a placeholder when this is 1.
     */
    private int mPageNo = 1;
    /**
     * Default page size for the first request; parseServerResponse replaces it with the server's
     * page_size.
     */
    private int mPageSize = 20;

    protected long mCampId; //入营id
    protected long mStageId; //入营阶段id
    protected long mContentId; //内容id
    protected String mProductId; //productId
    /**
     * Per the branches in setPointData: 1 discussion, 2 clock-in, 3 homework, 4 clock-in history.
     * getCommentList replaces 4 with 2 in this field, so checks against 4 that run after the first
     * list request see 2.
     */
    protected int mContentType; //入营心得类型 表达部落 打卡 作业
    /**
     * For homework (type 3), false means the count title, the list items and the empty placeholder
     * are all left out of the list.
     */
    protected boolean mHasHomeWork = false;

    protected AppBarLayout mAppBar;
    protected CollapsingToolbarLayout mCollapsingBar;
    protected Toolbar mToolBar;
    protected RelativeLayout mTopBarLayout;
    protected TextView mTvExchange;

    protected ImageView mIvBack;
    protected ImageView mIvShareIcon;
    protected ImageView mIvNavCastScreen;
    protected TextView mTopbarTitle;
    protected View mLayoutTitle, mBottomView;
    protected ImageView mIvTitleIcon;

    /**
     * Bar above the input box that is shown while replying and hidden again after a reply request
     * succeeds or fails.
     */
    protected View mlayoutReplayContent;
    protected EditText mEtEditText;

    protected TextView mBtnAddDiscuss;
    protected View mLayoutGlobalNoData;
    protected View mNoMoreView;
    private View mLayoutVoicebottom, mLayoutVoiceTime;
    private TextView mTvTime, mTvSend;
    private ImageView mVoiceSize;
    private TextView mTvVoiceText;
    private WakeLock mWakeLock;
    /**
     * Records short voice clips and reports each stage to micImageHandler as a message code.
     */
    private ShortVoiceRecorder mVoiceRecorder;
    private String uploadFilePath = "<upload_file_path>";
    private String uploadObject = "camplistcommon.mp3";
    protected AutoLinearLayout mLinearLayout;
    protected DialogPlus mGuideDialog;
    public final int HEADER_CLOCKIN = 1; //header的顺序
    public final int HEADER_DISCUSS = 2;

    /**
     * checkEditTextLength rejects text of this length or more, so exactly 1000 characters is
     * already refused.
     */
    public static final int MAX_REPLAY_CONTENT_LENGTH = 1000;
    /**
     * Sent with every list request as the comment id parameter.
     */
    protected String mCommentId;
    /**
     * Message being replied to or deleted, set by onEventReplyEvent. A successful reply fills it
     * in place with the current user's details and the new id, then appends it to the row's
     * replyList.
     */
    private CampCommentMsgItem mReplyItem;
    /**
     * Adapter position of the comment row that mReplyItem belongs to; reply and delete callbacks
     * read it with allData.get, so it must lie inside the adapter data.
     */
    private int mReplyIndex;

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    /**
     * Sends the toolbar back action through onBackPressed, so voice playback is stopped and
     * canBackPressed can still block the exit.
     */
    @Override
    protected void customBack() {
        super.customBack();
        onBackPressed();
    }

    /**
     * Order matters: the handler and click checker must exist before initEvent uses
     * fastClickChecker, and initView must bind the views before initEvent attaches listeners to
     * them.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        // The handler dispatches messages to this activity's handleMessage.
        mHandler = new Handler(new WeakReference<>(this).get());
        fastClickChecker = new FastClickChecker();
        initView();
        initEvent();
    }

    /**
     * Binds the layout's views to the fields. getTitleName is called here, during initContentView,
     * so whatever a subclass needs for it must be ready before super.initContentView runs. Title
     * and share icon start invisible.
     */
    private void initView() {
        mAppBar = (AppBarLayout) findViewById(R.id.appBar);
        mCollapsingBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
        mLinearLayout = (AutoLinearLayout) findViewById(R.id.linear_layout);
        ViewCompat.setElevation(mAppBar, 1f);
        mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        mTopBarLayout = (RelativeLayout) findViewById(R.id.tppbar_layout);
        mIvBack = (ImageView) findViewById(R.id.iv_topbar_back);
        mTopbarTitle = (TextView) findViewById(R.id.tv_topbar_title);
        mTopbarTitle.setText(getTitleName());
        mTopbarTitle.setVisibility(View.INVISIBLE);
        mIvShareIcon = (ImageView) findViewById(R.id.iv_topbar_share);
        mIvShareIcon.setVisibility(View.INVISIBLE);
        mlayoutReplayContent = findViewById(R.id.layout_reply_content);
        mBtnAddDiscuss = (TextView) findViewById(R.id.btn_add_discuss);
        mTvExchange = (TextView) findViewById(R.id.tv_camp_exchange);
        mEtEditText = (EditText) findViewById(R.id.portrait_reply_text_edit);
        mLayoutVoicebottom = findViewById(R.id.rl_voice_layout_bottom);
        mTvSend = (TextView) findViewById(R.id.tv_camp_send);
        mLayoutVoiceTime = findViewById(R.id.layout_voice_time);
        mVoiceSize = (ImageView) findViewById(R.id.iv_play_voice_size);
        mTvVoiceText = (TextView) findViewById(R.id.tv_text_tips);
        mTvTime = (TextView) findViewById(R.id.tv_voice_recorder_time);
        mBottomView = findViewById(R.id.include_recycleview_btg);
        mLayoutTitle = findViewById(R.id.layout_common_title);
        mIvTitleIcon = (ImageView) findViewById(R.id.iv_common_title_icon);
        mLayoutGlobalNoData = findViewById(R.id.include_global_nodata);
        mIvNavCastScreen = (ImageView) findViewById(R.id.iv_topbar_cast_screen);
    }

    /**
     * Creates the wake lock and voice recorder, then wires touch and input handling for the list
     * and the comment box.
     */
    private void initEvent() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "BaseCampListActivity");
        // Recorder events arrive as messages on micImageHandler, which updates the voice UI and
        // starts uploads.
        mVoiceRecorder = new ShortVoiceRecorder(micImageHandler);
        RelativeLayout listLayout = (RelativeLayout) findViewById(2131755345);
        listLayout.setOnTouchListener(new BottomViewOnTouchListener());

        // Touching the list drops focus from the input and hides the keyboard; returning false
        // lets the RecyclerView still scroll and handle clicks.
        if (getRecyclerView() != null) {
            getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mEtEditText.clearFocus();
                    SoftInputUtil.hideSoftInput(BaseTrainingCampListActivity.this);
                    return false;
                }
            });
        }

        mEtEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the new length plus the inserted count, so typing one character into
                // "ab" gives 3 + 1 = 4; empty text leaves the last value unchanged.
                if (s != null && s.length() > 0) {
                    mLastCommentLength = s.length() + count;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the hint after any edit, so a reply hint such as "回复name:" does not come
                // back when the box is emptied.
                if (mEtEditText != null) {
                    mEtEditText.setHint("");
                }
            }
        });
        mEtEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's search action or an Enter key-down. Returning true
                // consumes the event and keeps the keyboard's default action from running.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
                        .getKeyCode()
                        == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(mEtEditText.getText().toString().trim())) {
                        String commontString = mEtEditText.getText().toString();
                        // Too-long text keeps focus and the keyboard so the user can shorten it;
                        // the toast comes from checkEditTextLength.
                        if (checkEditTextLength(commontString)) {
                            return true;
                        }
                        mEtEditText.clearFocus();
                        SoftInputUtil.hideSoftInput(BaseTrainingCampListActivity.this);
                        mTvSend.setEnabled(true);

                        //添加评论提交,评论/回复
                        if (mReplyItem != null) {
                            // Only a reply with a target is submitted from the keyboard; without
                            // mReplyItem the text stays in the box and nothing is sent.
                            setPointData(true);
                            doCommendReplayText(commontString);
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.discuss_input_string_null));
                    }
                    return true;
                }
                return false;
            }
        });
        fastClickChecker.setView(mTvSend);
        // Send button flow: login check, network check, length check, blank check, then submit.
        // Each early exit re-enables the button, except the login check.
        mTvSend.setOnClickListener(view -> {
            String content = mEtEditText.getText().toString();
            // Returns early when checkUserIsLogin returns true.
            if (checkUserIsLogin()) return;
            if (!CommonUtils.isNetworkAvailable()) {
                mTvSend.setEnabled(true);
                return;
            }
            // Disabled while the checks run; each failing branch below turns it back on.
            mTvSend.setEnabled(false);
            if (checkEditTextLength(content)) {
                mTvSend.setEnabled(true);
                return;
            }
            if (!TextUtils.isEmpty(content.trim())) {
                // Analytics are recorded only when a reply target is set; doCommendReplayText
                // itself also sends nothing without one.
                if (mReplyItem != null) {
                    setPointData(true);
                }
                doCommendReplayText(content);
            } else {
                mTvSend.setEnabled(true);
                ToastUtils.show("评论内容不能为空");
            }
        });
    }

    /**
     * Default returns -1; subclasses can override this protected hook.
     */
    protected int marginBottom(String content) {
        return -1;
    }

    //评论/回复 提交
    protected void doCommendReplayText(String content) {
        if (!CommonUtils.isNetworkAvailable()) {
            mTvSend.setEnabled(true);
            return;
        }
        // The button is enabled again before the request goes out, not after the response.
        mTvSend.setEnabled(true);
        if (mReplyItem != null) {
            mReplyItem.comment = content;
            HttpRequestHelper.addCampCommentReplay(mReplyItem, new StringRequestListener() {
                @Override
                public void onSuccess(String result) {
                    // Success resets the input box and reply bar whatever errcode the response
                    // carries.
                    mEtEditText.setText("");
                    mEtEditText.setHint("");
                    mEtEditText.clearFocus();
                    SoftInputUtil.hideSoftInput(BaseTrainingCampListActivity.this);
                    mlayoutReplayContent.setVisibility(View.GONE);
                    setNormalInputLayout(true);
                    CampCommonBean data = CampCommonBean.parse(result);
                    if (data != null && data.errcode == 0) {
                        if (data.result != null) {
                            List<CampCommentItemData> allData = mCommentRecyclerAdapter.getData();
                            if (allData != null && allData.size() > 0) {
                                CampCommentItemData commentItemData = allData.get(mReplyIndex);
                                CampCommentMsgItem campCommentMsgItem = new CampCommentMsgItem();
                                // commentType 1 adds a new top-level message at the front of
                                // commentList and increments commentCount; any other value treats
                                // mReplyItem as a reply and appends it to replyList.
                                if (mReplyItem.commentType == 1) {
                                    // The server returns the new id as text; Integer.parseInt
                                    // throws NumberFormatException if it is not a plain integer.
                                    campCommentMsgItem.replyId = Integer.parseInt(data.result);
                                    campCommentMsgItem.nickname = KaishuApplication.getMasterUser().getNickname();
                                    campCommentMsgItem.headImgUrl = KaishuApplication.getMasterUser().getHeadimgurl();
                                    campCommentMsgItem.comment = mReplyItem.comment;
                                    campCommentMsgItem.isReply = false;
                                    campCommentMsgItem.createTime = System.currentTimeMillis();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        campCommentMsgItem.createTimeStr = DateUtils.formatCommentTime(campCommentMsgItem.createTime);
                                    }
                                    if (commentItemData.commentList == null) {
                                        commentItemData.commentList = new ArrayList<>();
                                    }
                                    commentItemData.commentList.add(0, campCommentMsgItem);
                                    // readStatus is reset to 0 only when the row already has a
                                    // replyList.
                                    if (commentItemData.replyList != null) {
                                        commentItemData.readStatus = 0;
                                    }
                                    commentItemData.commentCount = commentItemData.commentCount + 1;
                                } else {
                                    // In this branch the new message gets the target's ids swapped
                                    // and is only used for the isSystem check below; the reply
                                    // shown is mReplyItem itself, filled with the current user's
                                    // details.
                                    campCommentMsgItem.replyId = mReplyItem.commentId;
                                    campCommentMsgItem.commentId = mReplyItem.replyId;
                                    mReplyItem.replyId = Integer.parseInt(data.result);
                                    mReplyItem.createTime = System.currentTimeMillis();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        mReplyItem.createTimeStr = DateUtils.formatCommentTime(mReplyItem.createTime);
                                    }
                                    mReplyItem.headImgUrl = KaishuApplication.getMasterUser().getHeadimgurl();
                                    mReplyItem.nickname = KaishuApplication.getMasterUser().getNickname();
                                    // Both user ids come from the logged-in user's id string;
                                    // Long.parseLong throws if that string is not numeric.
                                    mReplyItem.userId = Long.parseLong(KaishuApplication.getMasterUser().getUserid());
                                    mReplyItem.replyUserId = Long.parseLong(KaishuApplication.getMasterUser().getUserid());
                                    mReplyItem.replyCreateTime = mReplyItem.createTime;
                                    mReplyItem.isReply = true;
                                    // index is the position the reply will take in replyList,
                                    // which deleteReply later uses to find and remove it.
                                    // replyList is created here when it is still null.
                                    if (commentItemData.replyList == null) {
                                        commentItemData.replyList = new ArrayList<>();
                                    }
                                    mReplyItem.index = commentItemData.replyList.size();
                                    commentItemData.replyList.add(mReplyItem);
                                    commentItemData.showReplayList = true;
                                    if (commentItemData.replyList != null) {
                                        commentItemData.readStatus = 0;
                                    }
                                }
                                // Writes the patched row back to the same position so the adapter
                                // redraws it.
                                mCommentRecyclerAdapter.setData(mReplyIndex, commentItemData);
                                // Called after a top-level comment, because one was just added;
                                // after a reply, only if the row already had comment messages.
                                if (commentItemData.commentList != null && commentItemData.commentList.size() > 0) {
                                    updateAddCommentSuccessState(commentItemData);
                                }
                                if (campCommentMsgItem.isSystem) { //如果是系统消息, 不能点击
                                    return;
                                }
                                // Posts the calendar refresh for every content type except 4.
                                if (!campCommentMsgItem.isSystem && mContentType != 4) {
                                    EventBus.getDefault().post(new HaselearnedRefreshEvent());//回复时,更新日历
                                }
                            }
                        }
                        // Reloads page one after any errcode 0 response, even when result is null
                        // and no row was patched.
                        queryListData();
                    }
                }

                @Override
                public void onError(HttpException error) {
                    ToastUtils.show(getString(R.string.discuss_comment_fail));
                    mEtEditText.setHint("");
                    mEtEditText.clearFocus();
                    SoftInputUtil.hideSoftInput(BaseTrainingCampListActivity.this);
                    mlayoutReplayContent.setVisibility(View.GONE);
                    setNormalInputLayout(true);
                }
            });
        }
    }

    //在评论输入框上方显示replyContent
    protected void setRelyLayout(String commentName) {
        mlayoutReplayContent.setVisibility(View.VISIBLE);
        mBtnAddDiscuss.setVisibility(View.GONE);
        RelativeLayout.LayoutParams editLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editLayoutParams.setMargins(CommonUtils.dp2px(10f), CommonUtils.dp2px(8f), CommonUtils.dp2px(
                60f), CommonUtils.dp2px(8f));
        mEtEditText.setLayoutParams(editLayoutParams);
        if (TextUtils.isEmpty(commentName)) {
            mEtEditText.setHint("回复留言:");
        } else {
            mEtEditText.setHint("回复" + commentName + ":");
        }
        mEtEditText.requestFocus();
        SoftInputUtil.showSoftInput(mEtEditText);
    }

    /**
     * Puts the input back in plain comment mode with the same margins and the "写留言" hint. Passing
     * true also hides the reply bar and keyboard. mBtnAddDiscuss is not shown again here.
     */
    protected void setNormalInputLayout(boolean isFocusable) {
        RelativeLayout.LayoutParams editLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editLayoutParams.setMargins(CommonUtils.dp2px(10f), CommonUtils.dp2px(8f), CommonUtils.dp2px(
                60f), CommonUtils.dp2px(8f));
        mEtEditText.setLayoutParams(editLayoutParams);
        mEtEditText.setHint("写留言");
        mEtEditText.clearFocus();
        if (isFocusable) {
            mlayoutReplayContent.setVisibility(View.GONE);
            SoftInputUtil.hideSoftInput(BaseTrainingCampListActivity.this);
        }
    }

    /**
     * Text mode: shows the box and send button and hides the voice panel. The argument decides
     * whether the keyboard opens or is hidden.
     */
    private void showEditState(boolean showSoftInput) {
        bVoiceState = false;
        mTvSend.setVisibility(View.VISIBLE);
        mTvSend.setEnabled(true);
        mEtEditText.setVisibility(View.VISIBLE);
        mLayoutVoicebottom.setVisibility(View.GONE);
        mTvExchange.setBackgroundResource(2130837706);
        if (showSoftInput) {
            mEtEditText.requestFocus();
            SoftInputUtil.showSoftInput(mEtEditText);
            return;
        }
        mEtEditText.clearFocus();
        SoftInputUtil.hideSoftInput(this);
    }

    /**
     * Voice mode: hides the box, send button and keyboard, and shows the voice panel;
     * micImageHandler then treats a finished upload as a reply.
     */
    private void showVoiceState() {
        bVoiceState = true;
        mEtEditText.clearFocus();
        SoftInputUtil.hideSoftInput(this);
        mTvSend.setVisibility(View.GONE);
        mEtEditText.setVisibility(View.GONE);
        mLayoutVoicebottom.setVisibility(View.VISIBLE);
        mTvExchange.setBackgroundResource(2130837705);
    }

    /**
     * Returns false for every event, so touches on the list container are never consumed here.
     */
    private class BottomViewOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity; receives ShortVoiceRecorder
     * codes and updates the recording UI or submits the uploaded clip.
     */
    private Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 切换msg切换图片
            switch (msg.what) {
                case ShortVoiceRecorder.START:   //开始录制声音
                    mLayoutVoiceTime.setVisibility(View.VISIBLE);
                    mTvVoiceText.setText(R.string.trainingcamp_voice_up_tip);
                    break;
                // msg.obj carries the uploaded clip's address as a String; it becomes the reply's
                // voiceUrl or the url argument to toAddComment.
                case ShortVoiceRecorder.PLAY_SUCCESS:  //播放成功
                    mLayoutVoiceTime.setVisibility(View.GONE);
                    // Follows the same success steps as doCommendReplayText, but also copies
                    // voiceSeconds, voiceUrl and the row's commentId into a new top-level message,
                    // and does not call updateAddCommentSuccessState.
                    StringRequestListener stringRequestListener = new StringRequestListener() {
                        @Override
                        public void onSuccess(String result) {
                            mEtEditText.setText("");
                            mEtEditText.setHint("");
                            mEtEditText.clearFocus();
                            SoftInputUtil.hideSoftInput(BaseTrainingCampListActivity.this);
                            mlayoutReplayContent.setVisibility(View.GONE);
                            setNormalInputLayout(true);

                            CampCommonBean data = CampCommonBean.parse(result);
                            if (data != null && data.errcode == 0) {
                                if (data.result != null) {
                                    List<CampCommentItemData> allData = mCommentRecyclerAdapter.getData();
                                    if (allData != null && allData.size() > 0) {
                                        CampCommentItemData commentItemData = allData.get(mReplyIndex);
                                        CampCommentMsgItem campCommentMsgItem = new CampCommentMsgItem();
                                        if (mReplyItem.commentType == 1) {
                                            campCommentMsgItem.replyId = Integer.parseInt(data.result);
                                            campCommentMsgItem.nickname = KaishuApplication.getMasterUser().getNickname();
                                            campCommentMsgItem.headImgUrl = KaishuApplication.getMasterUser().getHeadimgurl();
                                            campCommentMsgItem.comment = mReplyItem.comment;
                                            campCommentMsgItem.isReply = false;
                                            campCommentMsgItem.commentId = commentItemData.commentId;
                                            campCommentMsgItem.createTime = System.currentTimeMillis();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                campCommentMsgItem.createTimeStr = DateUtils.formatCommentTime(campCommentMsgItem.createTime);
                                            }
                                            campCommentMsgItem.voiceSeconds = mReplyItem.voiceSeconds;
                                            campCommentMsgItem.voiceUrl = mReplyItem.voiceUrl;

                                            if (commentItemData.commentList == null) {
                                                commentItemData.commentList = new ArrayList<>();
                                            }
                                            commentItemData.commentList.add(0, campCommentMsgItem);
                                            if (commentItemData.replyList != null) {
                                                commentItemData.readStatus = 0;
                                            }
                                            commentItemData.commentCount = commentItemData.commentCount + 1;
                                        } else {
                                            campCommentMsgItem.replyId = mReplyItem.commentId;
                                            campCommentMsgItem.commentId = mReplyItem.replyId;
                                            mReplyItem.replyId = Integer.parseInt(data.result);
                                            mReplyItem.createTime = System.currentTimeMillis();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                mReplyItem.createTimeStr = DateUtils.formatCommentTime(mReplyItem.createTime);
                                            }
                                            mReplyItem.headImgUrl = KaishuApplication.getMasterUser().getHeadimgurl();
                                            mReplyItem.nickname = KaishuApplication.getMasterUser().getNickname();
                                            mReplyItem.userId = Long.parseLong(KaishuApplication.getMasterUser().getUserid());
                                            mReplyItem.replyUserId = Long.parseLong(KaishuApplication.getMasterUser().getUserid());
                                            mReplyItem.replyCreateTime = mReplyItem.createTime;
                                            mReplyItem.isReply = true;
                                            if (commentItemData.replyList == null) {
                                                commentItemData.replyList = new ArrayList<>();
                                            }
                                            mReplyItem.index = commentItemData.replyList.size();
                                            commentItemData.replyList.add(mReplyItem);
                                            commentItemData.showReplayList = true;
                                            if (commentItemData.replyList != null) {
                                                commentItemData.readStatus = 0;
                                            }
                                        }
                                        mCommentRecyclerAdapter.setData(mReplyIndex, commentItemData);

                                        if (campCommentMsgItem.isSystem) { //如果是系统消息, 不能点击
                                            return;
                                        }
                                        if (!campCommentMsgItem.isSystem && mContentType != 4) {
                                            EventBus.getDefault().post(new HaselearnedRefreshEvent());//回复时,更新日历
                                        }
                                    }
                                }
                                queryListData();
                            }
                        }

                        @Override
                        public void onError(HttpException error) {
                            ToastUtils.show(getString(R.string.discuss_comment_fail));
                            setNormalInputLayout(true);
                        }
                    };
                    // In voice mode the clip is sent as a reply, which needs mReplyItem already
                    // set by onEventReplyEvent; otherwise it is added as a new comment on
                    // mContentId with the box's current text.
                    if (bVoiceState) {
                        mReplyItem.voiceUrl = (String) msg.obj;
                        HttpRequestHelper.addCampCommentReplay(mReplyItem, stringRequestListener);
                    } else {
                        toAddComment(mEtEditText.getText().toString(), String.valueOf(mContentId), (String) msg.obj);
                    }
                    break;
                case ShortVoiceRecorder.SHORT_RECORD:   //录音时间太短
                    mTvVoiceText.setText(R.string.trainingcamp_voice_stop_tip);
                    break;
                case ShortVoiceRecorder.PLAY_FINISH:    //播放完毕
                    ShortVoicePlayManager.stopPlayVoice();
                    mVoiceSize.setBackgroundResource(R.drawable.footprint_icon_voice_icon_default_3);
                    break;
                case ShortVoiceRecorder.START_PLAY:  //开始播放音频
                    mVoiceSize.setBackgroundResource(R.drawable.anim_play_back_voice);
                    ShortVoicePlayManager.getInstance().moveAndPosition(null, 0, 0, 0);
                    break;
                case ShortVoiceRecorder.UPLAOD_ERROR:   //上传失败
                    mLayoutVoiceTime.setVisibility(View.GONE);
                    break;
                // Reaching the 60-second mark needs no UI change here.
                case ShortVoiceRecorder.DUATION_60:   //录音完成
                    break;
                // msg.obj is the elapsed whole seconds as an Integer, shown as time left: 10
                // elapsed gives "00:49".
                case ShortVoiceRecorder.DUATION_TICK:
                    int duration = (int) msg.obj;
                    mTvTime.setText(StringUtils.format("00:%02d", 59 - duration));
                default:
                    break;
            }
        }
    };

    //评论提交
    protected void toAddComment(String content, String sectionId, String url) {
        showLoadingDialog();
        HttpRequestHelper.toAddCommentClockin(content, sectionId, new StringRequestListener() {
            @Override
            public void onSuccess(String result) {
                dismissLoadingDialog();
                mEtEditText.setText("");
                mEtEditText.setHint("");
                mEtEditText.clearFocus();
                SoftInputUtil.hideSoftInput(BaseTrainingCampListActivity.this);
                CampCommentBean data = CampCommentBean.parse(result);
                if (data != null && data.errcode == 0) {
                    // The adapter is notified and the calendar refreshed only when result parses
                    // as comment item data; the reload below runs either way.
                    if (data.result != null && data.result instanceof CampCommentItemData) {
                        mCommentRecyclerAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new HaselearnedRefreshEvent());
                    }
                    EventBus.getDefault().post(new CampOrderEvent(CampConstant.CAMP_ORDER_SHOW_TOP_LAYOUT));
                    queryListData();
                    if (mContentType == 2) {
                        setPointData(true);
                    }
                }
            }

            @Override
            public void onError(HttpException error) {
                dismissLoadingDialog();
            }
        });
    }

    //添加数据
    private void addItemCommonTitle(List<CampCommentItemData> mCommonList, int totalCount) {
        // Homework with no progress, or viewed as "my homework", gets no count title at all.
        if (mContentType == 3 && !mHasHomeWork) {
            return;
        }
        if (mContentType == 3 && mShowType == SHOWTYPE_MYHOMEWORK) {
            return;
        }
        CampCommentItemData commentItemData = new CampCommentItemData();
        commentItemData.itemType = 103;
        commentItemData.totalCount = totalCount;
        switch (mContentType) {
            case 1:
                commentItemData.itemTitle = getString(R.string.trainingcamp_discuss_count, String.valueOf(totalCount));
                break;
            case 2:
                commentItemData.itemTitle = getString(R.string.trainingcamp_clockin_count, totalCount);
                break;
            case 3:
                commentItemData.itemTitle = getString(R.string.trainingcamp_homework_count, String.valueOf(totalCount));
                break;
        }
        mCommonList.add(commentItemData);
    }

    /**
     * Adds an untitled 103 count row, but only while no further page is pending.
     */
    private void setCommonTitleLayoutData(int totalCount, List<CampCommentItemData> mCommonList) {
        if (bCanloadMore) {
            return;
        }
        CampCommentItemData commentItemData = new CampCommentItemData();
        commentItemData.itemType = 103;
        commentItemData.totalCount = totalCount;
        mCommonList.add(commentItemData);
    }

    /**
     * Adds a 101 title row followed by the current content itself, re-typed as 102 with a bottom
     * line. It is skipped when more pages are pending or the info is missing or has a zero campId
     * or contentId.
     */
    private void addItemCurrentTitle(CampCommentItemData currentInfo, List<CampCommentItemData> curList) {
        // bCanloadMore here is the value left by the previous page; queryListData resets it to
        // false, so a refresh adds these rows.
        if (bCanloadMore || currentInfo == null || currentInfo.campId == 0 || currentInfo.contentId == 0) {
            return;
        }
        CampCommentItemData commentItemData = new CampCommentItemData();
        commentItemData.itemType = 101;
        switch (mContentType) {
            case 1:
                commentItemData.itemTitle = getString(R.string.trainingcamp_current_discuss);
                break;
            case 2:
                commentItemData.itemTitle = getString(R.string.trainingcamp_current_clockin_title);
                break;
            case 3:
                commentItemData.itemTitle = getString(R.string.trainingcamp_current_homework);
                break;
        }
        currentInfo.isShowBottomLine = true;
        currentInfo.itemType = 102;
        curList.add(commentItemData);
        curList.add(currentInfo);
    }

    //添加空布局的
    private void addEmptyDataView(List<CampCommentItemData> curList) {
        if (mPageNo == 1) {
            if (mContentType == 3 && !mHasHomeWork) { //作业进度为0,不能显示
                return;
            }
            CampCommentItemData commentItemData = new CampCommentItemData();
            commentItemData.itemType = 105;
            switch (mContentType) {
                case 1:
                    commentItemData.nodataText = getString(R.string.trainingcamp_discuss_nodata);
                    break;
                case 2:
                    commentItemData.nodataText = getString(R.string.trainingcamp_clockin_nodata);
                    break;
                case 3:
                    commentItemData.nodataText = getString(R.string.trainingcamp_homework_nodata);
                    break;
            }
            curList.add(commentItemData);
        }
    }

    /**
     * Parses one page and appends its rows to the adapter. Failed parses and nonzero errcodes only
     * stop the refresh indicator, and a missing pageInfo returns the bean without touching the
     * list. The bean is returned in every case.
     */
    private CampCommonListBean parseServerResponse(String result, boolean isRefresh) {
        CampCommonListBean mBean = CampCommonListBean.parse(result);
        if (mBean == null || mBean.result == null || mBean.errcode != 0) {
            endFreshingView();
            return mBean;
        }
        CampCommonListBean.PageInfo pageInfo = mBean.result.getPageinfo();
        CampCommentItemData currentInfo = mBean.result.getCurrentInfo();
        if (pageInfo != null) {
            mPageNo = pageInfo.getPage_no();
            mPageSize = pageInfo.getPage_size();
            int totalCount = pageInfo.getTotal_count();
            List<CampCommentItemData> campCommentItemList = pageInfo.getList();
            List<CampCommentItemData> mCommonList = new ArrayList<>();
            // A refresh request empties the adapter's list before the new page is added.
            if (isRefresh) {
                mCommentRecyclerAdapter.getData().clear();
            }
            // Header rows are built only at the top of the list: when the adapter is empty, or
            // when it holds a single row, which is cleared first so the headers come before it.
            if (mCommentRecyclerAdapter.getData() == null || mCommentRecyclerAdapter.getData().size() == 0) {
                addItemCurrentTitle(currentInfo, mCommonList);
                addItemCommonTitle(mCommonList, totalCount);
            } else if (mCommentRecyclerAdapter.getData() != null && mCommentRecyclerAdapter.getData().size() == 1) {
                mCommentRecyclerAdapter.getData().clear();
                addItemCurrentTitle(currentInfo, mCommonList);
                addItemCommonTitle(mCommonList, totalCount);
            }
            // Example: page 2 with 20 items and isMore true adds no headers, appends 20 rows and
            // keeps load-more on.
            if (campCommentItemList != null && campCommentItemList.size() > 0) {
                if (mContentType != 3 || mHasHomeWork) {
                    mCommonList.addAll(campCommentItemList);
                }
                // bCanloadMore ends up true only when this page has items and the server reports
                // more.
                if (pageInfo.isMore()) {
                    bCanloadMore = true;
                } else {
                    bCanloadMore = false;
                }
            } else {
                bCanloadMore = false;
                addEmptyDataView(mCommonList);
            }
            adapterLoadMore(mCommonList);
            // With no further page the adapter is told loading is complete, so it stops asking for
            // more.
            if (!bCanloadMore) {
                adapterLoadComplete();
            }
            endFreshingView();
            // Hook for subclasses to show the server's total count.
            updateListTotalCount(totalCount);
        }
        return mBean;
    }

    /**
     * Restarts from page one with load-more off, then requests with the clear flag set, so the
     * rebuilt list gets its header rows again.
     */
    @Override
    protected void queryListData() {
        mPageNo = 1;
        bCanloadMore = false;
        getCommentList(true);
    }

    /**
     * Offline, only the spinner is stopped and the list is kept; online, the subclass header and
     * the first page are both reloaded.
     */
    @Override
    public void onRefresh() {
        if (!CommonUtils.isNetworkAvailable()) {
            endFreshingView();
            return;
        }
        mPageNo = 1;
        queryHeaderData();
        queryListData();

    }

    /**
     * Subclasses reload their header content here on every pull-to-refresh.
     */
    protected abstract void queryHeaderData();

    protected abstract void inflateListRecycleViewHeader();

    protected void updateListTotalCount(int totalCount) {

    }

    /**
     * The next page is requested only when online and the last page reported more; otherwise the
     * spinner is stopped.
     */
    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore: ");
        if (CommonUtils.isNetworkAvailable() && bCanloadMore) {
            mPageNo++;
            getCommentList(false);
        } else {
            endFreshingView();
        }
    }

    /**
     * Created once and lazily, using mContentType and mShowType as they are at the first call, so
     * subclasses must set both before the adapter is first requested.
     */
    @Override
    protected BaseMultiItemQuickAdapter getAdapter() {
        if (mCommentRecyclerAdapter == null) {
            mCommentRecyclerAdapter = new CourseCommentWithReplayRecyclerAdapter(mContentType, mShowType);
            mCommentRecyclerAdapter.setOnLoadMoreListener(this);
        }
        return mCommentRecyclerAdapter;
    }

    /**
     * 请求评论列表
     * @param showTop 为true时先清空已有列表
     */
    public void getCommentList(boolean showTop) {
        // 打卡历史按打卡类型请求
        if (mContentType == 4) {
            // The field keeps the value 2 afterwards, so the clock-in-history branches of
            // setPointData and the type-4 checks no longer match once a list has been requested.
            mContentType = 2;
        }
        // getCommonList returns false when no request is sent; the loading dialog is then
        // dismissed at once, because no callback will come.
        if (!HttpRequestHelper.getCommonList(String.valueOf(mContentId), String.valueOf(mContentType), mShowType, mPageNo, mPageSize, mCommentId, new StringRequestListener() {
            @Override
            public void onSuccess(String result) {
                dismissLoadingDialog();
                // showTop is passed on as isRefresh, so true clears the adapter before the page is
                // added.
                parseServerResponse(result, showTop);
            }

            @Override
            public void onError(HttpException error) {
                dismissLoadingDialog();
                ToastUtils.show(getString(R.string.http_error_fail));
            }
        })) {
            dismissLoadingDialog();
        }
    }

    /**
     * 每次有新的评论，更新对应的评论内容
     */
    protected void updateAddCommentSuccessState(CampCommentItemData data) {
    }

    @Override
    public int getVisibleHeightForRecyclerViewInPx() {
        return getWindow().getDecorView().getHeight() - mAppBar.getHeight();
    }

    @Override
    public void unlockAppBarOpen() {
        mAppBar.setExpanded(true, false);
        mAppBar.setActivated(true);
    }

    @Override
    public void lockAppBarClosed() {
        mAppBar.setExpanded(false, false);
        mAppBar.setActivated(false);
        CoordinatorLayout.LayoutParams appBarLayoutParams = (CoordinatorLayout.LayoutParams) mAppBar.getLayoutParams();
        appBarLayoutParams.height = (int) getResources().getDimension(R.dimen.app_bar_height);
    }

    /**
     * 得到页面的标题文本
     */
    protected abstract String getTitleName();

    @Override
    public void collapseAppBar() {
        mAppBar.setExpanded(false, true);
    }

    @Override
    public void expandAppBar() {
        mAppBar.setExpanded(true, true);
    }

    public String getProductId() {
        return mProductId;
    }

    /**
     * Keeps the reply bar visible while a draft exists and hides it only for blank input; the
     * keyboard is hidden either way.
     */
    protected void hideAndshowEdit() {
        if (TextUtils.isEmpty(mEtEditText.getText().toString().trim())) {
            mlayoutReplayContent.setVisibility(View.GONE);
        }
        SoftInputUtil.hideSoftInput(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.trainingcamp_listcomment_activity_layout;
    }

    /**
     * Subclasses decide whether back may close the screen; onBackPressed stops voice playback
     * before asking.
     */
    protected abstract boolean canBackPressed();

    @Override
    public void onBackPressed() {
        if (ShortVoicePlayManager.isPlaying) {
            ShortVoicePlayManager.stopPlayVoice();
        }
        if (canBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Hides the keyboard whenever the screen leaves view.
        super.onStop();
        SoftInputUtil.hideSoftInput(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && mAppBar != null) {
            mAppBar.setExpanded(Math.abs(mAppBar.getY()) / mAppBar.getTotalScrollRange() <= 0.5F, true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Records analytics by content type: true records a comment event, false a delete event that
     * reads mReplyItem's ids, so mReplyItem must be set for false. Homework records only for
     * SHOWTYPE_ALL and SHOWTYPE_MYHOMEWORK.
     */
    private void setPointData(boolean isE2M) {
        if (mContentType == 2) { //打卡
            if (isE2M) {
                AnalysisBehaviorPointRecoder.clockin_push_common_event("comment", mProductId, String.valueOf(mCampId));
            } else {
                AnalysisBehaviorPointRecoder.clockin_push_delete_comment(mProductId, String.valueOf(mContentId), String.valueOf(mReplyItem.commentId), String.valueOf(mCampId), String.valueOf(mReplyItem.replyId));
            }
        } else if (mContentType == 4) {    //打卡历史
            if (isE2M) {
                AnalysisBehaviorPointRecoder.clockin_history_common_event("comment", mProductId, String.valueOf(mCampId));
            } else {
                AnalysisBehaviorPointRecoder.clockin_history_delete_comment("comment", mProductId, String.valueOf(mReplyItem.commentId), String.valueOf(mCampId), String.valueOf(mReplyItem.replyId));
            }
        } else if (mContentType == 1) {  //表达部落
            if (isE2M) {
                AnalysisBehaviorPointRecoder.discuss_common_event("comment", mProductId, String.valueOf(mCampId));
            } else {
                AnalysisBehaviorPointRecoder.discuss_delete_comment( mProductId, String.valueOf(mReplyItem.commentId), String.valueOf(mCampId), String.valueOf(mReplyItem.replyId));
            }
        } else if (mContentType == 3) { //作业
            if (mShowType == SHOWTYPE_ALL) {
                if (isE2M) {
                    AnalysisBehaviorPointRecoder.course_commen_event("comment", mProductId, String.valueOf(mContentId), String.valueOf(mCampId));
                } else {
                    AnalysisBehaviorPointRecoder.course_delete_comment( mProductId, String.valueOf(mContentId), String.valueOf(mReplyItem.commentId), String.valueOf(mCampId), String.valueOf(mReplyItem.replyId));
                }
            } else if (mShowType == SHOWTYPE_MYHOMEWORK) {
                if (isE2M) {
                    AnalysisBehaviorPointRecoder.homework_common_event("comment", mProductId, String.valueOf(mContentId), String.valueOf(mCampId));
                } else {
                    AnalysisBehaviorPointRecoder.homework_delete_comment( "comment", mProductId, String.valueOf(mContentId), String.valueOf(mCampId), String.valueOf(mReplyItem.replyId));
                }
            }
        }

    }

    /**
     * On a successful commit the list and header reload one second later on mHandler. Homework
     * (type 3) also shows the notification-permission dialog, and an open guide dialog is
     * dismissed even when the event is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshEvent(CommitSuccessEvent event) {
        if (event != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                }
            }, 1000);
            if (event.contentType == 3) {
                DialogFactory.showNotificationPermissionDialog(getContext());
            }
        }
        if (mGuideDialog != null && mGuideDialog.isShowing()) {
            mGuideDialog.dismiss();
        }
    }

    /**
     * Without a threadMode, EventBus runs this on the posting thread. A logged-in user is
     * required. The event's message and row position become the reply target.
     */
    @Subscribe
    public void onEventReplyEvent(CampCommentReplayEvent event) {
        MasterUser user = KaishuApplication.getMasterUser();
        if (user == null) {
            return;
        }
        mReplyItem = null;
        mReplyItem = event.replyItem;
        if (mReplyItem != null) {
            mReplyIndex = event.position;
            // Long.parseLong throws if the user id is not numeric.
            long userId = Long.parseLong(user.getUserid());
            // A message flagged isDelete and written by the current user opens the delete sheet
            // instead of the reply input.
            if (mReplyItem.isDelete && userId == mReplyItem.replyUserId) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "回复");
                showDelelteDialog();
                return;
            }
            mlayoutReplayContent.setVisibility(View.VISIBLE);
            // A comment analytics event is recorded as soon as the reply input opens, as well as
            // again when a reply is sent.
            setPointData(true);
            setRelyLayout(mReplyItem.originNickname);
        }
    }

    /**
     * Bottom sheet for the user's own reply: the select_statistics option deletes it, and the
     * select_report option opens the report dialog after a login check. Both close the sheet.
     */
    private void showDelelteDialog() {
        if (mReplyItem == null) {
            return;
        }
        mEtEditText.clearFocus();
        SoftInputUtil.hideSoftInput(BaseTrainingCampListActivity.this);
        ViewHolder viewHolder = new ViewHolder(R.layout.dialog_common_select_layout);
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setContentHolder(viewHolder)
                .setGravity(Gravity.BOTTOM)
                .setOnDismissListener(null)
                .setOnCancelListener(null)
                .setExpanded(false)
                .setCancelable(true)
                .create();
        View statisticView = dialog.findViewById(R.id.select_statistics);
        View reportView = dialog.findViewById(R.id.select_report);
        statisticView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReply();
                dialog.dismiss();
            }
        });

        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkUserIsLogin()) return;
                showReportDialog();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Updated by the input's TextWatcher on each non-empty change.
     */
    private int mLastCommentLength; //记录最近一次评论长度

    /**
     * Returns true and shows a long toast when content has 1000 or more characters; null returns
     * false. The excess count is at least 1: 1005 characters gives 5, and exactly 1000 gives 1.
     */
    private boolean checkEditTextLength(String content) {
        boolean maxLength = false;
        if (content == null) {
            return maxLength;
        }
        if ((content.length()) >= MAX_REPLAY_CONTENT_LENGTH) {
            int number = 1;
            if (content.length() - MAX_REPLAY_CONTENT_LENGTH > 0) {
                number = content.length() - MAX_REPLAY_CONTENT_LENGTH;
            }
            Toast toast = Toast.makeText(this, getString(R.string.max_replay_string_length_hint,
                    MAX_REPLAY_CONTENT_LENGTH, number), Toast.LENGTH_LONG);
            // The toast is pinned to the top of the screen, 360 px down.
            toast.setGravity(Gravity.TOP, 0, 360);
            toast.show();
            maxLength = true;
        }
        return maxLength;
    }

    /**
     * Finds the reply at mReplyItem.index in the row at mReplyIndex and asks the server to delete
     * it by that entry's commentId and replyId. On errcode 0 it removes the same index and redraws
     * the whole adapter; errors are ignored.
     */
    protected void deleteReply() {
        if (mReplyIndex >= 0) {
            List<CampCommentItemData> allData = mCommentRecyclerAdapter.getData();
            if (allData != null) {
                CampCommentItemData commentItemData = allData.get(mReplyIndex);
                List<CampCommentMsgItem> replyList = commentItemData.replyList;
                // The index must lie inside replyList; it was set to the list's size when the
                // reply was appended, so a reply added to a list of 3 sits at index 3.
                if (replyList != null && !replyList.isEmpty() && replyList.size() > mReplyItem.index) {
                    CampCommentMsgItem item = replyList.get(mReplyItem.index);
                    if (item != null) {
                        HttpRequestHelper.deleteCampCommentReply(item.commentId, item.replyId, new StringRequestListener() {
                            @Override
                            public void onSuccess(String result) {
                                CampCommonBean data = CampCommonBean.parse(result);
                                if (data != null && data.errcode == 0) {
                                    // mReplyItem.index is read again when the response arrives.
                                    replyList.remove(mReplyItem.index);
                                    mCommentRecyclerAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(HttpException error) {

                            }
                        });
                    }
                }
            }
        }
    }
}
