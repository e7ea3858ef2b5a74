/*
 * Shows the comment list for one story or special and lets the logged-in user post text or voice
 * comments, reply to comments and delete their own replies. The static launchers put a story, a
 * reply target or a show-input flag into the Intent. onCreate and initContentView read these,
 * build the input bar and call reFreshList, which loads page 1 in pages of 30; onLoadMore appends
 * later pages. Text goes through doCommendText. Voice goes through PressToSpeakListen, then
 * handleCommonSendVoice (upload to OSS), then doCommendVoice. Every successful or failed post is
 * handed to updateSucItem or updateFaildItemUI, which rebuild the adapter data with the new item
 * placed below any pinned items. Reply state (isReplyType, mReplyItem, replyIndex) and the running
 * count mListSize are shared across these paths, and mListSize is returned to the caller on back.
 */
package com.ks.kaishustory.pages.simple;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeListener;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.CommentRecyclerAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.RecycleViewWithAudioActivity;
import com.ks.kaishustory.bean.BaseResult;
import com.ks.kaishustory.bean.CommendResult;
import com.ks.kaishustory.bean.Comment;
import com.ks.kaishustory.bean.CommentListResult;
import com.ks.kaishustory.bean.CommentMsgItem;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.CommentDeleteClickEvent;
import com.ks.kaishustory.event.CommentReplyEvent;
import com.ks.kaishustory.fresco.FrescoUtils;
import com.ks.kaishustory.listner.KeyboardChangeListener;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.StringJsonRequstCallback;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.shortvoice.ShortVoiceRecorder;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.AliOssUploadHelper;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.DeviceUtils;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.ToastUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Also serves as the adapter's remove callback through removed(), and as the audio focus listener
 * passed to AudioManager; focus changes themselves are ignored because onAudioFocusChange is
 * empty.
 */
public class StoryOrSpecialCommentListActivity extends RecycleViewWithAudioActivity implements View.OnClickListener , CommentRecyclerAdapter.IRemoveClearListener,AudioManager.OnAudioFocusChangeListener{
    private static final String DATA = "DATA";
    private static final String EXTRA_KEY_REPLY_COMMENT = "reply_comment";
    private static final String EXTRA_KEY_SHOW_INPUT = "show_input";
    private static final String KEY_STORY_BEAN = "story_data";
    private CommentRecyclerAdapter  adapter;
    private ScrollView emptyScrollView;
    /**
     * True while the hold-to-talk panel replaces the text field. showVoiceState sets it;
     * showEditState and hideAndshowEdit clear it. The switch button reads it to decide which way
     * to toggle.
     */
    boolean bVoiceState;//语音的状态  按住 说话 状态
    /**
     * Set by setNoMoreStatu(true), which hides both footer texts. A message-mode refresh in
     * reFreshList checks it and restores the "no more" footer through setNoMoreStatu(false).
     */
    private boolean isSetEmpty;
    /**
     * Storycommentid of the first loaded item when that item is flagged isCurrentMsg.
     * getNewCommentList drops this id from later pages so the pinned message is not shown twice.
     */
    private int mCurrentCommentId;//当前消息留言的id
    /**
     * Comment count shown in the header or passed to adapter.setListSize. After a refresh it is
     * the server total when that total is numeric, otherwise the loaded item count. It is then
     * incremented per successful post, decremented per removal, and returned as
     * "comment_back_count".
     */
    private int mListSize;//列表展示的数量
    /**
     * True when the launch Intent carried a non-empty "comment_id". In that case the list is
     * requested for that comment, the header arrow is hidden and the adapter gets a list size
     * instead of a header count. removed() turns it off once the current message is deleted.
     */
    private boolean isFromMsg;

    private boolean isSpecialComment;
    private boolean needShowInputMethods = false;
    /**
     * One-based page number for storyCommentList. reFreshList resets it to 1. onLoadMore
     * increments it before requesting and takes it back on failure, so a failed page is requested
     * again.
     */
    protected int page = 0;
    /**
     * Reply target chosen in handleReplyEvent. doCommendText writes the typed text into its
     * comment field and sends the whole item; a successful reply sets it back to null. deleteReply
     * reads its index to find the reply inside the comment's reply list.
     */
    private CommentMsgItem mReplyItem;

    private KeyboardChangeListener mKeyboardChangeListener;
    private TextView mSendTv;
    private SimpleDraweeView simple_icon_drawwview;
    private TextView tv_empty;
    private String mUserId;
    /**
     * Posts the delayed scroll that follows each list rebuild in updateFaildItemUI and
     * updateSucItem.
     */
    private Handler mDelayHandler = new Handler();
    private String mStoryName;
    private View view_no_more;
    private SimpleDraweeView blur_bg;

    /**
     * True while the input bar is in reply mode, with a narrower margin and a "回复…" hint. It is
     * cleared by a touch on the list, by the keyboard closing on empty text, by a delete-dialog
     * path, and synchronously inside doCommendText once a request has been started.
     */
    private boolean isReplyType;
    /**
     * True when the reply target has no originnickname. getReplyPointJson then reports the type as
     * "评论" instead of "回复".
     */
    private boolean isPonitPinglunType;


    //评论按钮
    private EditText editview;
    private View tvexchage;
    private View vbottom;
    private View voicebottom;
    private TextView voice_text;
    private RelativeLayout mTimeLayout;//计时器
    private ImageView voice_size;
    private TextView mTimeTv;
    private View voiceicon;

    private StoryBean mStoryBean;

    private TextView seed_name;
    private TextView seed_name_sub;
    private TextView tv_comment;
    private TextView tv_commentcount;
    private SimpleDraweeView seed_icon;
    private View mHeadlayout;
    private ImageView headRightArrowIv;

    private ShortVoiceRecorder voiceRecorder;
    /**
     * Replaced by the recorder's upload path before each upload in handleCommonSendVoice.
     */
    private String uploadFilePath = "<upload_file_path>";
    /**
     * Replaced by the recorder's voice name before each upload. The name becomes the last segment
     * of the OSS object key.
     */
    private String uploadObject =  "haha.mp3";
    /**
     * Value of the "comment_id" extra. When it is non-empty it selects message mode and is sent
     * with every list request. removed() clears it when the current message is deleted.
     */
    private String mStoryCommentId;
    /**
     * Screen-dim wake lock held from ACTION_DOWN on the talk button until the press ends. It is
     * also released by the swipe-back edge touch and by onPause, and each release first checks
     * isHeld.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Receives status messages from ShortVoiceRecorder, which gets this handler in initInputUI.
     * Only messages with what 10 are handled. arg1 is applied as the level image. arg2 picks the
     * hint: 0 shows the timer and the slide-up hint; 50 shows "时间太短", hides the timer and stops
     * the countdown; 100 and 500 show the release-to-cancel hint on red.
     */
    private Handler micImageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 切换msg切换图片
            switch (msg.what) {
            case 10:
                // Any exception while updating the views is printed and the message is dropped, so
                // the handler keeps running.
                try {
                    voice_size.setImageResource(msg.arg1);

                    switch (msg.arg2) {
                        case 0:
                            voice_text.setText("手指上滑，取消发送");
                            mTimeLayout.setBackgroundResource(2130838323);
                            voice_text.setBackgroundColor(Color.TRANSPARENT);
                            mTimeLayout.setVisibility(View.VISIBLE);
                            break;
                        case 50:
                            voice_text.setText("时间太短");
                            mTimeLayout.setVisibility(View.GONE);
                            destoryDownTimer();
                            break;
                        case 100:
                        case 500:
                            voice_text.setText("松开取消...");
                            mTimeLayout.setBackgroundResource(2130838324);
                            voice_text.setBackgroundColor(Color.RED);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    };
    /**
     * Created lazily by startTimeDown and reused for later recordings. destoryDownTimer cancels it
     * and sets it back to null.
     */
    private CountDownTimer mDownTimer;
    /**
     * -1 means no countdown is running. Because CountDownTimer fires onTick once right at start,
     * the value becomes 0 and then 1 after the first second. From then on ACTION_DOWN refuses a
     * new recording. onFinish sets 0 and destoryDownTimer sets -1, and either value allows a new
     * recording.
     */
    private int mTimerSeconds = -1;//语音时长

    /**
     * Sends a logged-out user to the phone login page with mode 1 and opens nothing. Otherwise it
     * opens the list for the given story. The Parcelable cast picks the putExtra overload that
     * getParcelableExtra in onCreate reads back.
     */
    public static void showStoryComments(Context context, StoryBean story) {
        if(!KaishuApplication.isLogined()){
            LoginByPhoneActivity.startActivity(context, 1);
            return;
        }
        Intent intent = new Intent(context, StoryOrSpecialCommentListActivity.class);
        intent.putExtra(KEY_STORY_BEAN, (Parcelable) story);
        context.startActivity(intent);
    }

    /**
     * Opens the list with a reply target only; onCreate reads the item with getSerializableExtra.
     * No story is passed, so onCreate falls back to the playing story, and the reply is applied
     * after the first successful load.
     */
    public static void showWithReplyComment(Context context,CommentMsgItem commentMsgItem) {
        if(!KaishuApplication.isLogined()){
            LoginByPhoneActivity.startActivity(context, 1);
            return;
        }
        Intent intent = new Intent(context, StoryOrSpecialCommentListActivity.class);
        intent.putExtra(EXTRA_KEY_REPLY_COMMENT, commentMsgItem);
        context.startActivity(intent);
    }

    /**
     * A null story is replaced by the playing story before launch. The show-input flag makes the
     * first load end by opening the keyboard.
     */
    public static void showStoryCommentsWithComment(Context context, StoryBean storyBean) {
        if(!KaishuApplication.isLogined()){
            LoginByPhoneActivity.startActivity(context, 1);
            return;
        }
        if(storyBean == null){
            storyBean = PlayingControlHelper.getPlayingStory();
        }
        Intent intent = new Intent(context, StoryOrSpecialCommentListActivity.class);
        intent.putExtra(KEY_STORY_BEAN, (Parcelable) storyBean);
        intent.putExtra(EXTRA_KEY_SHOW_INPUT, true);
        context.startActivity(intent);
    }

    /**
     * Skips the login check that the other launchers make. It builds a bare StoryBean holding only
     * the id, the name and groupType "2". The list and post requests send that groupType as their
     * story type.
     */
    public static void openSpecialComments(Context context, int specialId, String specialName, boolean bShowInput) {
        Intent intent = new Intent(context, StoryOrSpecialCommentListActivity.class);
        StoryBean story = new StoryBean();
        story.setStoryid(specialId);
        story.setStoryname(specialName);
        story.groupType = "2";
        intent.putExtra(KEY_STORY_BEAN, (Parcelable) story);
        intent.putExtra(EXTRA_KEY_SHOW_INPUT, bShowInput);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the fields are already set for any setup
        // the base class runs from there.
        mStoryCommentId = getIntent().getStringExtra("comment_id");
        mStoryBean = (StoryBean) getIntent().getParcelableExtra(KEY_STORY_BEAN);
        needShowInputMethods = getIntent().getBooleanExtra(EXTRA_KEY_SHOW_INPUT, false);
        mCommentMsgItem = (CommentMsgItem) getIntent().getSerializableExtra(EXTRA_KEY_REPLY_COMMENT);
        if (mStoryBean != null) {
            isSpecialComment = mStoryBean.isSpecial();
        } else {
            // With no story extra, the playing story is used, and isSpecialComment keeps its
            // default false, so the story header is added.
            mStoryBean = PlayingControlHelper.getPlayingStory();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
        SwipeBackHelper.getCurrentPage(this).addListener(new SwipeListener() {
            @Override
            public void onScroll(float percent, int px) {
            }

            // An edge touch that starts a swipe-back while recording discards the take and resets
            // the recording UI the same way a finished press does, so no wake lock, audio focus or
            // countdown outlives the page.
            @Override
            public void onEdgeTouch() {
                // 侧滑返回时放弃正在进行的录音
                try {
                    if (voiceRecorder != null && voiceRecorder.isRecording()) {
                        voiceRecorder.discardRecording();
                        destoryDownTimer();
                        giveUpAudioFocus();
                        if (wakeLock != null && wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        mTimeLayout.setVisibility(View.GONE);
                        voiceicon.setPressed(false);
                        voice_text.setText("按住 说话");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScrollToClose() {
            }
        });
    }

    protected boolean isSwipteBackEnable(){
        return true;
    }

    protected String getTitleName(){
        return "全部留言";
    }

    protected String getUmPageName(){
        return "全部留言";
    }

    @Override
    protected void initView(Bundle savedInstanceState){
        super.initView(savedInstanceState);
        vbottom = findViewById(R.id.vbottom);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        // A non-empty comment id selects message mode. Without it, a story is required, and the
        // page closes at once if there is none.
        if (TextUtils.isEmpty(mStoryCommentId)) {
            isFromMsg = false;
        } else {
            isFromMsg = true;
        }

        if (!isFromMsg) {
            if (mStoryBean == null) {
                finish();
                return;
            }
            mStoryName = mStoryBean.getStoryname();
        }

        // The "ready" analytics point carries the story id and whether the page was opened from a
        // message (Y/N).
        AnalysisBehaviorPointRecoder.story_comment_comment_ready(getShowPointJson());//打点

        mUserId = KaishuApplication.getMasterUserId();
        // Returning true consumes every touch on the input bar, so the touches do not fall through
        // to the list behind it.
        RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_input_comment);
        rl_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Touching the list drops focus, closes the keyboard and leaves reply mode. Returning
        // false lets the RecyclerView still scroll on the same touch.
        getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editview.clearFocus();
                hideKeyboard();
                if (isReplyType) {
                    isReplyType = false;
                    setNormalInputLayout(true);
                }
                return false;
            }
        });

        simple_icon_drawwview = (SimpleDraweeView) findViewById(R.id.simple_icon_drawwview);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_empty.setText("期待宝贝儿的留言哦~");
        FrescoUtils.bindFrescoFromResource( simple_icon_drawwview, R.drawable.icon_empty_comment);
        showFreshingView();

        initInputUI();
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        // When the keyboard closes in reply mode with nothing typed, the bar goes back to a normal
        // comment. It passes false because the keyboard is already hidden.
        mKeyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                // 键盘收起且未输入内容时，回复状态恢复为普通留言
                if (!isShow && isReplyType && TextUtils.isEmpty(editview.getText().toString())) {
                    isReplyType = false;
                    setNormalInputLayout(false);
                }
            }
        });
        emptyScrollView = (ScrollView) findViewById(R.id.empty_scrollview);
        // Touching the empty-state area hides the bottom bar and the keyboard. Returning false
        // leaves scrolling to the ScrollView.
        emptyScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (vbottom.getVisibility() == View.VISIBLE) {
                    vbottom.setVisibility(View.GONE);
                }
                hideKeyboard();
                return false;
            }
        });
        // The keyboard is hidden only when a drag starts, not on every scroll frame.
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard();
                }
            }
        });
        // Makes the empty-state text as tall as the visible window frame, for example bottom 1920
        // minus top 72 gives 1848 px, so it fills the screen under the title.
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        ViewGroup.LayoutParams layoutparams = tv_empty.getLayoutParams();
        layoutparams.height = outRect.bottom - outRect.top;
        reFreshList();
    }

    protected int getLayoutResId() {
        return R.layout.activity_story_comment_list;
    }

    protected boolean isFragmentContainer() {
        return false;
    }

    /**
     * Builds the adapter only once and reuses it afterwards. The seed header is added only for
     * story comments. Its view is inflated once into mHeadlayout and returned again on later
     * onCreateView calls. The "no more" footer is inflated here unless setNoMoreStatu already
     * created it.
     */
    protected RecyclerArrayAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CommentRecyclerAdapter(this);
            adapter.setStoryData(mStoryBean);
            adapter.setClearListener(this);
            adapter.setMore(R.layout.layout_loadmore, this);
            if (view_no_more == null) {
                view_no_more = LayoutInflater.from(this.getContext()).inflate(
                        R.layout.layout_nomore_comment, null, false);
            }
            TextView tvContent = (TextView) view_no_more.findViewById(R.id.tv_no_more);
            if (tvContent != null) {
                tvContent.setText("没有更多了");
            }
            if (!isSpecialComment) {
                adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                    @Override
                    public View onCreateView(ViewGroup parent) {
                        if (mHeadlayout == null) {
                            mHeadlayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_seed_info, parent, false);
                            seed_icon = (SimpleDraweeView) mHeadlayout.findViewById(R.id.seed_icon);
                            seed_name = (TextView) mHeadlayout.findViewById(R.id.seed_name);
                            seed_name_sub = (TextView) mHeadlayout.findViewById(R.id.seed_name_sub);
                            tv_commentcount = (TextView) mHeadlayout.findViewById(R.id.tv_commentcount);
                            tv_comment = (TextView) mHeadlayout.findViewById(R.id.tv_comment);
                            headRightArrowIv = (ImageView) mHeadlayout.findViewById(R.id.iv_right_arrow);
                            mHeadlayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the header asks for confirmation before playing this
                                    // story.
                                    showToPlayDialog();
                                }
                            });
                        }
                        // In message mode the header arrow is hidden; the header tap itself is
                        // still wired.
                        headRightArrowIv.setVisibility(isFromMsg ? View.GONE : View.VISIBLE);
                        updateHeadStoryUI();
                        return mHeadlayout;
                    }

                    @Override
                    public void onBindView(View headerView) {
                    }
                });
            }
            adapter.setNoMore(view_no_more);
        }
        return adapter;
    }

    /**
     * Fills the header from mStoryBean and does nothing while it is null. The MMWK check runs
     * last, so it decides the subhead visibility: an MMWK voice title gets two lines and no
     * subhead, and any other title gets one line with the subhead visible.
     */
    private void updateHeadStoryUI() {
        if (mStoryBean == null) return;
        seed_icon.setImageURI(mStoryBean.getIconurl());
        seed_name.setText(mStoryBean.getStoryname());
        if (!TextUtils.isEmpty(mStoryBean.getSubhead())) {
            seed_name_sub.setVisibility(View.VISIBLE);
            seed_name_sub.setText(mStoryBean.getSubhead());
        } else {
            seed_name_sub.setVisibility(View.GONE);
        }
        if(mStoryBean.isMMWKVoiceType()){
            seed_name.setLines(2);
            seed_name_sub.setVisibility(View.GONE);
        }else{
            seed_name.setLines(1);
            seed_name_sub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For a pull-to-refresh, the refresh stops without a request when offline or when there is
     * neither a comment id nor a story. The pending launch reply and the show-input flag are
     * cleared so a manual refresh does not replay them.
     */
    public void onRefresh() {
        if (!CommonUtils.isNetworkAvailable()) {
            endFreshingView();
            return;
        }
        if (TextUtils.isEmpty(mStoryCommentId) && mStoryBean == null) {
            endFreshingView();
            return;
        }
        mCommentMsgItem = null;
        needShowInputMethods = false;
        reFreshList();
    }

    /**
     * Always loads page 1 with 30 items and replaces the list. An empty user id is sent as "".
     * Without a story, the id sent is 0 and the type "1".
     */
    public void reFreshList() {
        String cachedAppUserId = getLoginUserId();
        String appUserId = cachedAppUserId;
        if (TextUtils.isEmpty(cachedAppUserId)) {
            appUserId = "";
        }
        int storyId = 0;
        String storyType = "1";
        if (mStoryBean != null) {
            storyId = mStoryBean.getStoryid();
            storyType = mStoryBean.groupType;
        }
        page = 1;
        HttpRequestHelper.storyCommentList(appUserId, storyId, mStoryCommentId, page + "", "30", storyType, new StringJsonRequstCallback() {
            @Override
            protected void onWrong(int i, String s) {
                endFreshingView();
                // Even after a failed first load, a requested keyboard is still shown once.
                if (needShowInputMethods) {
                    needShowInputMethods = false;
                    showInputMethods();
                }
            }

            @Override
            public void onSuccess(int i, String s) {
                CommentListResult json_category = JSON.parseObject(s, CommentListResult.class);
                CommentListResult.Pair datapair = json_category == null ? null : json_category.data;
                if (datapair != null) {
                    ArrayList<Comment> list = datapair.commentlist;
                    String totalcount = datapair.getTotalcount();
                    if (list != null) {
                        // An empty page shows the empty-state image and text and hides the footer;
                        // any other page does the reverse.
                        if (list.isEmpty()) {
                            simple_icon_drawwview.setVisibility(View.VISIBLE);
                            tv_empty.setVisibility(View.VISIBLE);
                            view_no_more.setVisibility(View.GONE);
                        } else {
                            simple_icon_drawwview.setVisibility(View.GONE);
                            tv_empty.setVisibility(View.GONE);
                            view_no_more.setVisibility(View.VISIBLE);
                            // The server can put the message being answered first. Its id is
                            // remembered so onLoadMore can drop it from later pages.
                            if (list.get(0).isCurrentMsg) {
                                isHavaCurrentMsg = true;
                                mCurrentCommentId = list.get(0).storycommentid;
                            }
                        }
                        adapter.clear();
                        adapter.addAll(list);
                    }
                    // In message mode the adapter gets the loaded size, and a footer hidden by
                    // setNoMoreStatu(true) is restored. Otherwise the header shows the server's
                    // total text.
                    if (isFromMsg) {
                        adapter.setListSize(list == null ? 0 : list.size());
                        if (isSetEmpty) {
                            setNoMoreStatu(false);
                        }
                    } else {
                        setCommentCount(totalcount);
                    }
                }
                // Example: 30 items loaded with totalcount "57" gives 57. A total of "当前留言" or any
                // other non-numeric text keeps 30. A null data pair keeps whatever the adapter
                // already holds.
                mListSize = adapter.getAllData().size();
                // Outside message mode the count is the server's total, as the header shows it.
                if (!isFromMsg && datapair != null && !TextUtils.isEmpty(datapair.getTotalcount())
                        && TextUtils.isDigitsOnly(datapair.getTotalcount())) {
                    mListSize = Integer.parseInt(datapair.getTotalcount());
                }

                if (needShowInputMethods) {
                    needShowInputMethods = false;
                    showInputMethods();
                }
                // A reply target from the launch Intent is applied only after the list exists.
                // handleReplyEvent sees mCommentMsgItem set and only opens the keyboard, then
                // clears it.
                if (mCommentMsgItem != null) {
                    handleReplyEvent(mCommentMsgItem, null);
                }
                endFreshingView();
            }
        });
    }

    /**
     * Does nothing until the header has been inflated, which never happens for special comments.
     * The label next to the number is hidden when the text is exactly "当前留言".
     */
    private void setCommentCount(String totalcount) {
        if (tv_commentcount != null && tv_comment != null) {
            tv_commentcount.setText(totalcount);
            tv_comment.setVisibility(("当前留言").equals(totalcount) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Once bCanloadMore is false, every later call only stops the footer spinner and sends no
     * request.
     */
    public void onLoadMore() {
        if (!bCanloadMore) {
            getAdapter().stopMore();//停止加载
            return;
        }
        String cachedAppUserId = getLoginUserId();
        String appUserId = cachedAppUserId;
        if (TextUtils.isEmpty(cachedAppUserId)) {
            appUserId = "";
        }
        int storyId = 0;
        String storyType = "1";
        if (mStoryBean != null) {
            storyId = mStoryBean.getStoryid();
            storyType = mStoryBean.groupType;
        }
        page++;
        HttpRequestHelper.storyCommentList(appUserId,storyId, mStoryCommentId, page + "", "30", storyType, new StringJsonRequstCallback() {
            @Override
            protected void onWrong(int i, String s) {
                // The failed page is asked for again by the next load more.
                page--;
                endFreshingView();
            }

            @Override
            public void onSuccess(int i, String s) {
                CommentListResult json_category = JSON.parseObject(s, CommentListResult.class);
                CommentListResult.Pair datapair = json_category == null ? null : json_category.data;
                ArrayList<Comment> list = datapair == null ? null : datapair.commentlist;
                // A missing or empty page ends paging for good, because only this branch clears
                // bCanloadMore.
                if (list != null && list.size() > 0) {
                    // 去掉已置顶展示的当前消息留言
                    if (isHavaCurrentMsg) {
                        list = getNewCommentList(list);
                    }
                    adapter.addAll(list);
                } else {
                    bCanloadMore = false;
                    adapter.stopMore();
                }
                endFreshingView();
            }
        });
    }

    /**
     * Returns a new list without any comment whose id equals mCurrentCommentId. For example, ids
     * [12, 40, 13] with current id 40 give [12, 13]. The input list is not changed.
     */
    private ArrayList<Comment> getNewCommentList(List<Comment> list) {
        ArrayList<Comment> newList = new ArrayList<>();
        for (Comment comment : list) {
            if (comment.storycommentid != mCurrentCommentId) {
                newList.add(comment);
            }
        }
        return newList;
    }

    /**
     * true hides both the voice icon and the text of the footer and redraws the list. false
     * restores the "没有更多了" text. Both branches inflate the footer if it is missing and set it on
     * the adapter again.
     */
    private void setNoMoreStatu(boolean isVoice) {
        if (isVoice) {
            isSetEmpty = true;
            if (view_no_more == null)
                view_no_more = LayoutInflater.from(this.getContext()).inflate(
                        R.layout.layout_nomore_comment, null, false);
            ImageView voice = (ImageView) view_no_more.findViewById(R.id.tv_no_more_voice);
            if (voice != null) {
                voice.setVisibility(View.GONE);
            }
            TextView tvContent = (TextView) view_no_more.findViewById(R.id.tv_no_more);
            if (tvContent != null) {
                tvContent.setVisibility(View.GONE);
            }
            adapter.setNoMore(view_no_more);
            adapter.notifyDataSetChanged();
        } else {
            isSetEmpty = false;
            if (view_no_more == null)
                view_no_more = LayoutInflater.from(this.getContext()).inflate(
                        R.layout.layout_nomore_comment, null, false);
            TextView tvContent = (TextView) view_no_more.findViewById(R.id.tv_no_more);
            if (tvContent != null) {
                tvContent.setText("没有更多了");
            }
            adapter.setNoMore(view_no_more);
        }
    }

    /**
     * Reply target passed in the launch Intent. It is cleared by onRefresh, by changeStory, and by
     * handleReplyEvent once applied.
     */
    private CommentMsgItem mCommentMsgItem = null;//待回复的留言消息

    public void showKeyboard(View view) {
        InputMethodManager inputManager =
                              (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(view, 0);
        }
    }

    /**
     * Closes the keyboard only when the input manager reports an active input, using the decor
     * view's window token so whichever view has focus is covered.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager =
                              (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(
                    this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * The text field starts unfocusable, so no keyboard appears on entry; showInputMethods makes
     * it focusable. The wake lock and the recorder are created here, before any touch on the talk
     * button can reach them.
     */
    private void initInputUI() {

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
        voiceRecorder = new ShortVoiceRecorder(micImageHandler);

        voicebottom = findViewById(R.id.voicebottom);
        voicebottom.setBackgroundColor(Color.parseColor("#ffffff"));
        mTimeLayout = (RelativeLayout) findViewById(R.id.time_down_layout);
        mTimeTv = (TextView) findViewById(R.id.time_down_tv);
        voice_size = (ImageView) findViewById(R.id.voice_size);
        voice_text = (TextView) findViewById(R.id.tv_show_voice_information);
        voiceicon = findViewById(R.id.tv_input_voice);
        voiceicon.setOnTouchListener(new PressToSpeakListen());
        editview = (EditText) findViewById(R.id.et_sendmessage);
        editview.setFocusable(false);
        editview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAndshowEdit();
                showInputMethods();
            }
        });

        // Any change to the text takes the bar out of voice mode; hideAndshowEdit does nothing in
        // text mode.
        editview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideAndshowEdit();
            }
        });

        editview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action 4 is EditorInfo.IME_ACTION_SEND. Empty text shows a prompt and returns
                // false so the IME keeps its default handling. Otherwise the send button is
                // disabled and true is returned.
                if (actionId == 4) {
                    AnalysisBehaviorPointRecoder.story_comment_send_text_comments(getReplyPointJson());
                    if (TextUtils.isEmpty(editview.getText().toString())) {
                        if (isReplyType) {
                            ToastUtil.showMessage("请输入回复内容");
                        } else {
                            ToastUtil.showMessage("请输入消息内容");
                        }
                        return false;
                    }
                    // Disabling the send button blocks double sends. showEditState, or the reply
                    // path in doCommendText, enables it again.
                    mSendTv.setEnabled(false);
                    doCommendText(editview.getText().toString());
                    return true;
                }
                return false;
            }
        });
        mSendTv = (TextView) findViewById(R.id.tv_send_message);
        mSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisBehaviorPointRecoder.story_comment_send_text_comments(getReplyPointJson());//打点
                if (TextUtils.isEmpty(editview.getText().toString())) {
                    if (isReplyType) {
                        ToastUtil.showMessage("请输入回复内容");
                    } else {
                        ToastUtil.showMessage("请输入消息内容");
                    }
                    return;
                }
                mSendTv.setEnabled(false);
                doCommendText(editview.getText().toString());
            }
        });
        tvexchage = findViewById(R.id.iv_change_input_type);
        tvexchage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bVoiceState) {
                    showEditState(true);
                } else {
                    showVoiceState();
                }
            }
        });
    }

    /**
     * True only for a logged-in user.
     */
    private boolean isCanRequestWithJump() {
        if (!KaishuApplication.isLogined()) {
            return false;
        }
        return true;
    }

    /**
     * Unlike showEditState, it acts only when leaving voice mode and never touches the keyboard,
     * so text edits do not open or close it.
     */
    private void hideAndshowEdit() {
        if (bVoiceState) {
            bVoiceState = false;
            mSendTv.setVisibility(View.VISIBLE);
            mSendTv.setEnabled(true);
            editview.setVisibility(View.VISIBLE);
            editview.clearFocus();
            voicebottom.setVisibility(View.GONE);
            tvexchage.setBackgroundResource(R.drawable.icon_comment_change);
        }
    }

    /**
     * Switches to text input and re-enables sending. true focuses the field and opens the
     * keyboard; false clears focus and closes it.
     */
    private void showEditState(boolean isKeyboard) {
        bVoiceState = false;
        mSendTv.setVisibility(View.VISIBLE);
        mSendTv.setEnabled(true);
        editview.setVisibility(View.VISIBLE);
        voicebottom.setVisibility(View.GONE);
        tvexchage.setBackgroundResource(R.drawable.icon_comment_change);
        if (isKeyboard) {
            editview.requestFocus();
            showKeyboard(editview);
        } else {
            editview.clearFocus();
            hideKeyboard();
        }
    }

    /**
     * Closes the keyboard before hiding the text field and the send button, and shows the
     * hold-to-talk panel.
     */
    private void showVoiceState() {
        bVoiceState = true;
        editview.clearFocus();
        hideKeyboard();
        mSendTv.setVisibility(View.GONE);
        editview.setVisibility(View.GONE);
        voicebottom.setVisibility(View.VISIBLE);
        tvexchage.setBackgroundResource(R.drawable.icon_comment_keyboard);
    }

    //评论语音内容
    private class PressToSpeakListen implements View.OnTouchListener {
        /**
         * A press starts recording and the countdown; a move updates the hint; release or cancel
         * stops the take and either sends it or discards it. Every handled action returns true, so
         * the view keeps receiving the gesture.
         */
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                // While the countdown runs (one second or more in), a new press is refused, and
                // false lets the gesture go.
                if (mTimerSeconds > 0) {
                    ToastUtil.showMessage("正在录音");
                    return false;
                }
                v.setPressed(true);
                // If any start step throws, the button is unpressed, the wake lock released, a
                // failure message shown, and the text input shown again in place of the voice
                // panel.
                try {
                    wakeLock.acquire();
                    tryToGetAudioFocus();
                    voiceRecorder.startRecoding(StoryOrSpecialCommentListActivity.this);
                    startTimeDown();
                } catch (Exception e) {
                    e.printStackTrace();
                    v.setPressed(false);
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    voice_text.setText("发送失败，录音时中断了");
                    mSendTv.setVisibility(View.VISIBLE);
                    editview.setVisibility(View.VISIBLE);
                    voicebottom.setVisibility(View.GONE);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A negative y means the finger has moved above the button's top edge, which is
                // the cancel zone.
                if (event.getY() < 0) {
                    voice_text.setText("松开手指，取消发送");
                } else {
                    voice_text.setText("手指上滑，取消发送");
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                giveUpAudioFocus();
                mTimeLayout.setVisibility(View.GONE);
                destoryDownTimer();
                // A press the system or a parent view takes away sends nothing, as one slid up.
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getY() < 0) {
                    voiceRecorder.discardRecording();
                } else {
                    // true travels through the upload to doCommendVoice, where it starts playback
                    // of the sent voice once the post succeeds.
                    handleCommonSendVoice(true);
                }
                return true;
            default:
                return false;
            }
        }
    }

    /**
     * Resetting to -1 lets the next press start a recording again.
     */
    private void destoryDownTimer(){
        mTimerSeconds = -1;
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
    }

    //启动定时器
    private void startTimeDown(){
        // A 60-second countdown with one-second ticks. The timer text shows whole seconds left,
        // for example 59 after the first second. The same instance is restarted on later
        // recordings.
        if(mDownTimer ==  null){
            mDownTimer = new CountDownTimer(60 * 1000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTimerSeconds++;
                    mTimeTv.setText( (millisUntilFinished / 1000) + "");
                }

                @Override
                public void onFinish() {
                    // Only the countdown display ends here; setting 0 makes the button accept a
                    // new press.
                    mTimerSeconds = 0;
                    mTimeLayout.setVisibility(View.GONE);
                }
            };
        }
        mDownTimer.start();
    }

    /**
     * A single placeholder reused for every failed send. It is removed by changeStory and dropped
     * in onDestroy.
     */
    private Comment mFaildComment;

    /**
     * stopRecoding returns the duration when positive, INVALID_FILE when the file is unusable, and
     * anything else counts as too short. A positive take is uploaded under
     * "kstory/comments-audio/" plus the voice name. The object key is then posted, and an upload
     * failure becomes a failed item that holds the local path. Any exception shows "发送失败".
     */
    private void handleCommonSendVoice(boolean isCancel) {
        try {
            int vCount = voiceRecorder.stopRecoding();
            if(vCount  > 0){
                uploadFilePath = voiceRecorder.getUploadPath();
                uploadObject = voiceRecorder.getVoiceName();
                if(uploadFilePath != null){
                    AliOssUploadHelper aliOssUploadHelper = new AliOssUploadHelper(context);
                    aliOssUploadHelper.upload(uploadFilePath, "kstory/comments-audio/" + uploadObject, new AliOssUploadHelper.ImageUploadListener() {
                        @Override
                        public void uploadSucess(String putObjectKey) {
                            doCommendVoice(putObjectKey, vCount,isCancel);
                        }
                        @Override
                        public void uploadFailed(int resCode) {
                            updateFaildItemUI(true, uploadFilePath, vCount);
                        }
                    });
                }
            }else if (vCount ==INVALID_FILE) {//文件无效
                ToastUtil.showMessage("没有权限");
                destoryDownTimer();
                voiceRecorder.discardRecording();
            }
            else {
                ToastUtil.showMessage("时间太短");
                destoryDownTimer();
                voiceRecorder.discardRecording();
            }
        } catch (Exception e ) {
            e.printStackTrace();
            Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The placeholder gets id -1, the user's avatar, the current time, and type 2 with duration
     * for voice or type 1 for text. It goes first, after a current message, or just below the
     * pinned items. Example: [current, pinned, pinned, normal] makes isTop true through the second
     * item, and getFirstNormalIndex gives 3.
     */
    private void updateFaildItemUI(boolean isVoice, String comment, int vcount) {
        String headimgurl = null;
        MasterUser userInfo = KaishuApplication.getMasterUser();
        if (userInfo != null) {
            headimgurl = userInfo.getHeadimgurl();
        }
        if(mFaildComment == null){
            mFaildComment = new Comment();
        }
        mFaildComment.storycommentid = -1;
        mFaildComment.headimgurl = headimgurl;
        mFaildComment.delstatus = 1;
        mFaildComment.isSendFaild = true;
        mFaildComment.createtime = System.currentTimeMillis() + "";
        mFaildComment.comment = comment;
        if (isVoice) {
            mFaildComment.type = 2;
            mFaildComment.duration = vcount;
        } else {
            mFaildComment.type = 1;
        }
        ArrayList<Comment> temps = new ArrayList();
        List<Comment> array = adapter.getAllData();
        if (array != null && !array.isEmpty()) {
            int insertPos = 0;
            Comment fistItem = array.get(0);
            boolean isTop = false;
            if(fistItem.isCurrentMsg){
                insertPos = 1;
            }
            if(fistItem.istop == 1 || fistItem.isboutique ==1){
                isTop = true;
            } else {
                if(fistItem.isCurrentMsg && array.size() > 1){
                    Comment fistItemAfter = array.get(1);
                    if(fistItemAfter.istop == 1 || fistItemAfter.isboutique ==1){
                        isTop = true;
                    }
                }
            }
            if(isTop){
                insertPos = getFirstNormalIndex(array);
                // A failed item already at the target slot is replaced, so the list keeps one
                // failed entry. The bounds check covers the case where every item is pinned and
                // the index equals the size.
                if(insertPos < array.size()){
                    Comment normalItem = array.get(insertPos);
                    if(normalItem.isSendFaild) {
                        array.remove(insertPos);
                    }
                }
                tempScrollIndex = insertPos;
                temps.addAll(array);
                temps.add(insertPos,mFaildComment);// 向列表添加失败的评论
            }else{
                if(fistItem.isSendFaild){
                    array.remove(insertPos);
                }
                temps.addAll(array);
                temps.add(insertPos,mFaildComment);// 向列表添加失败的评论
            }
        }else{
            temps.add(mFaildComment);
        }

        // The adapter is cleared and refilled from the copy, because items are inserted into the
        // copy and not into the adapter.
        adapter.clear();
        adapter.addAll(temps);
        adapter.notifyDataSetChanged();
        // Scrolls only when the insert point is past 1. Example: index 3 in a list of 7 becomes 4,
        // and position 3 is scrolled to after 500 ms, which is the inserted item's row once the
        // header is counted. The field keeps its last value when this call did not set it.
        if(tempScrollIndex >1){
            if(tempScrollIndex + 1 <=temps.size()){
                tempScrollIndex = tempScrollIndex+1;
            }
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRecyclerView().scrollToPosition(tempScrollIndex -1);
                }
            },500);
        }
    }

    private int tempScrollIndex = 0;
    /**
     * Adds the server's comment with the same placement rules as a failed item, but does not
     * replace a failed entry. The count goes up first, so 57 becomes 58 in the header, or in the
     * adapter list size in message mode. The empty state is hidden.
     */
    private void updateSucItem(Comment comment) {
        MasterUser user = KaishuApplication.getMasterUser();
        if (user != null) {
            comment.gifthatsurl = user.getGiftImgUrl();
        }
        simple_icon_drawwview.setVisibility(View.GONE);
        tv_empty.setVisibility(View.GONE);
        mListSize++;
        if (isFromMsg) {
            adapter.setListSize(mListSize);
        } else {
            setCommentCount(String.valueOf(mListSize));
        }
        ArrayList<Comment> temps = new ArrayList();
        List<Comment> array = adapter.getAllData();
        if (array != null && !array.isEmpty()) {
            int insertPos = 0;
            Comment fistItem = array.get(0);
            boolean isTop = false;
            if(fistItem.isCurrentMsg){
                insertPos = 1;
            }
            if(fistItem.istop == 1 || fistItem.isboutique ==1){
                isTop = true;
            } else {
                if(fistItem.isCurrentMsg && array.size() > 1){
                    Comment fistItemAfter = array.get(1);
                    if(fistItemAfter.istop == 1 || fistItemAfter.isboutique ==1){
                        isTop = true;
                    }
                }
            }
            if(isTop){
                 insertPos = getFirstNormalIndex(array);
                tempScrollIndex = insertPos;
                temps.addAll(array);
                temps.add(insertPos,comment);// 向列表添加成功的评论
            }else{
                temps.addAll(array);
                temps.add(insertPos,comment);// 向列表添加成功的评论
            }
        }else{
            temps.add(comment);
        }
        adapter.clear();
        adapter.addAll(temps);
        adapter.notifyDataSetChanged();
        if(tempScrollIndex >1){
            if(tempScrollIndex + 1 <=temps.size()){
                tempScrollIndex = tempScrollIndex+1;
            }
            Log.e("zqx", "tempScrollIndex---end=" + tempScrollIndex);
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRecyclerView().scrollToPosition(tempScrollIndex -1);
                }
            },500);
        }
    }


    /**
     * Returns the first index, starting after a current message, whose item is neither pinned nor
     * boutique. 0 is used as "not found" and turned into the list size so the caller appends.
     * Example: [current, pinned, normal] gives 2, and [pinned, pinned] gives 2. Callers use it
     * only when the leading items are pinned.
     */
    private int getFirstNormalIndex(List<Comment> temps){
        int index = 0;
        if(temps == null || temps.isEmpty()){
            return index;
        }
        int limit = 0;
        if(temps.get(0).isCurrentMsg && temps.size() > 1){
            limit = 1;
        }
        for(int i = limit;i < temps.size();i++){
            Comment item = temps.get(i);
            if(item.istop!=1 && item.isboutique !=1){
                index = i;
                break;
            }
        }
        if(index == 0){
            index = temps.size();
        }
        return index;
    }

    /**
     * Without a story, it posts with id 0, an empty title and type "1". A failed post shows the
     * failed item with the uploaded key in place of text.
     */
    private void doCommendVoice(final String putObjectKey, final int vcount,boolean isNotPlay) {
        int playingStoryId = 0;
        String title = "";
        String storyType = "1";
        if (mStoryBean != null) {
            playingStoryId = mStoryBean.getStoryid();
            title = mStoryBean.getStoryname();
            storyType = mStoryBean.groupType;
        }
        HttpRequestHelper.doCommendVoice(playingStoryId, title, putObjectKey, vcount, storyType, new StringJsonRequstCallback() {
            @Override
            protected void onWrong(int i, String s) {
                updateFaildItemUI(true, putObjectKey, vcount);
            }

            @Override
            public void onSuccess(int i, String s) {
                // Playback starts from position 0 of the uploaded key. The comment returned by the
                // server is then inserted. A null parse result skips the insert.
                if(isNotPlay){//加入每次播放一遍
                    startPlaySelVoice(0,putObjectKey);
                }
                BaseResult<CommendResult.Data> baseBean = JSON.parseObject(s, new TypeReference<BaseResult<CommendResult.Data>>() {
                });
                if (baseBean != null) {
                    CommendResult.Data result = baseBean.getData();
                    Comment comment = result.comment;
                    updateSucItem(comment);
                }
            }
        });
    }

    /**
     * Set when the first loaded item is the current message, and again after any successful reply.
     * It turns on the filtering of later pages in onLoadMore.
     */
    private boolean isHavaCurrentMsg;
    /**
     * Offline, a new comment becomes a failed item and the field is reset, while a reply only
     * re-enables sending, so the text can be sent again. A reply re-enables sending at once and
     * needs mReplyItem. A new comment is posted for the story, or with id 0 and type "1" when
     * there is none.
     */
    private void doCommendText(final String comment) {
        if (!CommonUtils.isNetworkAvailable()) {
            if (!isReplyType) {
                updateFaildItemUI(false, comment, 0);
                editview.setText("");
                showEditState(false);
            } else {
                mSendTv.setEnabled(true);
            }
            return;
        }
        if (isReplyType) {
            mSendTv.setEnabled(true);
            if (mReplyItem == null) {
                return;
            }
            mReplyItem.comment = comment;
            HttpRequestHelper.replyComment(mReplyItem, new StringJsonRequstCallback() {
                @Override
                protected void onWrong(int i, String s) {
                    ToastUtil.showMessage(s);
                }

                @Override
                public void onSuccess(int i, String s) {
                    isHavaCurrentMsg = true;
                    ToastUtil.showMessage("回复留言成功");
                    // replyIndex is checked against the data list before the adapter is redrawn.
                    if (replyIndex >= 0 && adapter.getAllData().size() > replyIndex) {
                        adapter.notifyDataSetChanged();
                    }
                    vbottom.setVisibility(View.GONE);
                    editview.setText("");
                    showEditState(false);
                    mReplyItem = null;
                }
            });
        } else {
            int playingStoryId = 0;
            String title = "";
            String storyType = "1";
            if (mStoryBean != null) {
                playingStoryId = mStoryBean.getStoryid();
                title = mStoryBean.getStoryname();
                storyType = mStoryBean.groupType;
            }
            HttpRequestHelper.doCommendText(playingStoryId, title, storyType, comment, new StringJsonRequstCallback() {
                @Override
                protected void onWrong(int i, String s) {
                    updateFaildItemUI(false, comment, 0);
                    editview.setText("");
                    showEditState(false);
                }
                @Override
                public void onSuccess(int i, String s) {
                    BaseResult<CommendResult.Data> baseBean = JSON.parseObject(s, new TypeReference<BaseResult<CommendResult.Data>>() {
                    });
                    if (baseBean != null) {
                        CommendResult.Data result = baseBean.getData();
                        Comment newComment = result.comment;
                        updateSucItem(newComment);
                    }
                    editview.setText("");
                    showEditState(false);
                }
            });
        }
        // Runs as soon as a request has been started, before its answer arrives, so the bar leaves
        // reply mode whatever the outcome. The offline return above skips this, and reply mode
        // stays on.
        isReplyType = false;
    }

    /**
     * Maps an empty cached id to null; the list requests turn that null into "".
     */
    private String getLoginUserId() {
        String cacheUserId = KaishuApplication.getMasterUserId();
        String userId = cacheUserId;
        if (TextUtils.isEmpty(cacheUserId)) {
            userId = null;
        }
        return userId;
    }

    /**
     * Example: story 123 while writing a normal comment gives {"story-id":"123","type":"留言"}.
     * Without a story it returns an empty string.
     */
    private String getReplyPointJson() {
        if (mStoryBean == null)
            return "";
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("story-id", mStoryBean.getStoryid() + "");
        String str = "";
        str = isReplyType ? (isPonitPinglunType ? "评论" : "回复") : "留言";
        jSONObject.put("type", str);
        return jSONObject.toString();
    }

    /**
     * The field is created unfocusable, so it must become focusable, in touch mode too, before
     * focus and the keyboard can reach it.
     */
    private void showInputMethods(){
        editview.setFocusable(true);
        editview.setFocusableInTouchMode(true);
        editview.requestFocus();
        editview.findFocus();
        showKeyboard(editview);
    }

    /**
     * Without a given item view, the comment row is found by child index. The index is shifted by
     * one for the story header, and then narrowed to the reply row inside the nested list.
     * getChildAt counts attached children, so this matches adapter positions only while the list
     * is at its top. No row means no scroll.
     */
    private void showInputMethodsWithScrollCommentPosition(View item,int commentIndex,int replyIndex){
        showInputMethods();
        if(item == null ){
            RecyclerView mRecyclerView = getRecyclerView();
            int rvPosition = commentIndex;
            if(!isSpecialComment){
                rvPosition = rvPosition+1;
            }
            ViewGroup ll_content = (ViewGroup) mRecyclerView.getChildAt(rvPosition);
            View accurateItem = ll_content;
            if(replyIndex != -1 && ll_content != null){
                RecyclerView innerrv = (RecyclerView)ll_content.findViewById(R.id.inner_replay_commentRv);
                if(innerrv != null){
                    accurateItem = innerrv.getChildAt(replyIndex);
                }
            }
            item = accurateItem;
            if(item == null){
                return;
            }
        }
        // The scroll waits 200 ms, letting the keyboard open first, and then moves by the measured
        // value plus the row's own height.
        final int targetHeight = DeviceUtils.getViewHeight(item);// 评论internel条目的位置
        final int selfHeight = item.getHeight();
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                getRecyclerView().scrollBy(0, targetHeight + selfHeight);
            }
        },200);
    }


    private int replyIndex;
    /**
     * Replies are allowed for special comments, and for stories that are free ("00"), paid ("01")
     * and bought, or have an audition duration above zero. A deletable reply of the user's own
     * opens the delete dialog instead. Otherwise the bar enters reply mode and the row is scrolled
     * into view.
     */
    private void handleReplyEvent(CommentMsgItem replyItem,View itemView) {
        if (replyItem == null)
            return;
        boolean ismyStory = isSpecialComment;
        if (!ismyStory) {
            StoryBean storyBean = mStoryBean;
            boolean sourceStory = storyBean != null && ("01".equals(storyBean.getFeetype()) && storyBean.isAlreadybuyed()
                    || "00".equals(storyBean.getFeetype())
                    || storyBean.getAuditiduration() > 0);
            ismyStory = sourceStory;
        }
        if (!(ismyStory)) {
            ToastUtil.showMessage("购买后才可以发表留言哦~");
            return;
        }
        MasterUser localUser = KaishuApplication.getMasterUser();

        if (localUser != null) {
            mReplyItem = replyItem;
            replyIndex = mReplyItem.commentIndex;
            // Long.parseLong throws NumberFormatException when the stored user id is not numeric.
            long userId = Long.parseLong(localUser.getUserid());
            if(mReplyItem.isDelete && userId == mReplyItem.replyuserid){
                JSONObject jSONObject = new JSONObject();
                if(mStoryBean != null){
                    jSONObject.put("story-id", mStoryBean.getStoryid() + "");
                }
                jSONObject.put("type", "回复");
                AnalysisBehaviorPointRecoder.story_comment_delete_comment(jSONObject.toString());
                isReplyType = false;
                showDelelteDialog();
                return;
            }
            if (TextUtils.isEmpty(mReplyItem.originnickname)) {
                isPonitPinglunType = true;
            } else {
                isPonitPinglunType = false;
            }
            isReplyType = true;
            setRelyLayout(mReplyItem.originnickname);
            // A reply from the launch Intent has no row view, so it only opens the keyboard and is
            // consumed here.
            if(mCommentMsgItem != null) {
                showInputMethods();
                mCommentMsgItem = null;
                return;
            }
            showInputMethodsWithScrollCommentPosition(itemView,replyIndex,replyItem.index);
        }
    }

    /**
     * replyIndex indexes the adapter data, which excludes the header, and mReplyItem.index indexes
     * that comment's reply list. The reply is removed locally only after the server confirms. A
     * failed request changes nothing.
     */
    private void deleteReply(){
        if(this.replyIndex >= 0 && adapter.getAllData().size() > this.replyIndex) {
            Comment comment = adapter.getAllData().get(this.replyIndex);
            List<CommentMsgItem> replylist =  comment.replylist;
            if(replylist != null && !replylist.isEmpty() && replylist.size() > this.mReplyItem.index && this.mReplyItem.index >=0){
                CommentMsgItem test = replylist.get(this.mReplyItem.index);
                if(test != null){
                    HttpRequestHelper.deleteCommentReply(test.replyid,test.storycommentid,new StringJsonRequstCallback() {
                        @Override
                        protected void onWrong(int i, String s) {

                        }

                        @Override
                        public void onSuccess(int i, String s) {
                            replylist.remove(mReplyItem.index);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    private void showDelelteDialog(){
        if(mReplyItem == null)
            return;
        editview.clearFocus();
        hideKeyboard();
        ViewHolder holder = new com.orhanobut.dialogplus.ViewHolder(R.layout.layout_deletebottom);
        // Built as a non-expanded, cancelable bottom sheet. Confirm dismisses and deletes; cancel
        // only dismisses.
        DialogPlus injectNumDialog = DialogPlus.newDialog(this.getContext()).setContentHolder(holder).setGravity(Gravity.BOTTOM).setOnDismissListener(null).setOnCancelListener(null).setExpanded(false).setCancelable(true).create();
        View tv_do_inject = injectNumDialog.findViewById(R.id.tv_do_inject);
        View tv_cancle = injectNumDialog.findViewById(R.id.tv_cancle);
        tv_do_inject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                injectNumDialog.dismiss();
                deleteReply();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                injectNumDialog.dismiss();
            }
        });
        injectNumDialog.show();
    }

    /**
     * Does nothing without a story. The view held in tv_do_inject carries the "取消" label and only
     * dismisses. The one in tv_cancle carries "开始播放" and starts this story through playOrPause
     * after dismissing.
     */
    private void showToPlayDialog(){
        if(mStoryBean == null){
            return ;
        }
        ViewHolder viewHolder = new com.orhanobut.dialogplus.ViewHolder(R.layout.layout_tips_common_play);
        DialogPlus injectNumDialog = DialogPlus.newDialog(getContext()).setContentHolder(viewHolder).setContentWidth(-2).setContentHeight(-2).setGravity(Gravity.CENTER).setOnDismissListener(null)
                .setOnCancelListener(null).setExpanded(false).setCancelable(true).setBackgroundColorResId(R.color.colorTransparent).create();

        TextView tv_tips = (TextView) injectNumDialog.findViewById(R.id.tv_tips);
        tv_tips.setText("确定开始播放当前内容吗？");
        final TextView tv_do_inject = (TextView) injectNumDialog.findViewById(R.id.tv_tips_cancel);
        tv_do_inject.setText("取消");
        tv_do_inject.setTextColor(Color.parseColor("#ff4285f4"));
        final TextView tv_cancle = (TextView) injectNumDialog.findViewById(R.id.tv_tips_confirm);
        tv_cancle.setText("开始播放");
        tv_cancle.setTextColor(Color.parseColor("#ff4285f4"));
        tv_do_inject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                injectNumDialog.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                injectNumDialog.dismiss();
                PlayingControlHelper.playOrPause(mStoryBean,true,null);
            }
        });
        injectNumDialog.show();
    }


    /**
     * The left margin shrinks from 60 dp to 10 dp in reply mode, so the field widens over the
     * switch button. The hint names the person replied to, or reads "回复留言:" when the name is
     * empty.
     */
    private void setRelyLayout(String name) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        params.setMargins(CommonUtils.dp2px(10), CommonUtils.dp2px(8), CommonUtils.dp2px(60), CommonUtils.dp2px(8));
        editview.setLayoutParams(params);
        if (TextUtils.isEmpty(name)) {
            editview.setHint("回复留言:");
        } else {
            editview.setHint("回复" + name + ":");
        }
        editview.requestFocus();
        showKeyboard(editview);
    }

    /**
     * Restores the 60 dp side margins and the "写留言" hint. The keyboard is closed only when asked,
     * because the keyboard listener calls this after it has already closed.
     */
    private void setNormalInputLayout(boolean isHideInput){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        params.setMargins(CommonUtils.dp2px(60), CommonUtils.dp2px(8), CommonUtils.dp2px(60), CommonUtils.dp2px(8));
        editview.setLayoutParams(params);
        editview.setHint("写留言");
        editview.clearFocus();
        if(isHideInput){
            hideKeyboard();
        }
    }

    /**
     * Drops the failed placeholder and reloads. When nothing is playing, it only stops the refresh
     * spinner and sends no request.
     */
    public void changeStory() {
        if (mFaildComment != null) {
            adapter.remove(mFaildComment);
            mFaildComment = null;
        }
        if (PlayingControlHelper.getPlayingStory() == null) {
            endFreshingView();
            return;
        }
        mCommentMsgItem = null;
        needShowInputMethods = false;
        reFreshList();
    }

    /**
     * A clear-all removal reloads the list. A single removal lowers the count. Deleting the
     * current message in message mode switches the page to story mode, so later loads are no
     * longer tied to that comment. Example: a count of 1 drops to 0 and the empty state returns.
     */
    public void removed(boolean isClearAll, boolean isCurrentMsg) {
        if (isClearAll) {
            changeStory();
        } else {
            mListSize--;
            if (isFromMsg) {
                if (isCurrentMsg) {
                    setCommentCount(String.valueOf(mListSize));
                    adapter.setListSize(0);
                    mStoryCommentId = null;
                    isFromMsg = false;
                } else {
                    adapter.setListSize(mListSize);
                }
            } else {
                setCommentCount(String.valueOf(mListSize));
            }
            if (mListSize == 0) {
                simple_icon_drawwview.setVisibility(View.VISIBLE);
                tv_empty.setVisibility(View.VISIBLE);
                view_no_more.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the typed text and closes the keyboard when a comment's delete is tapped.
     */
    @Subscribe
    public void onEventDelClickEvent(CommentDeleteClickEvent deleteClickEvent){
        editview.setText("");
        showEditState(false);
    }


    /**
     * Reply taps from list rows arrive here with the row view, and the scroll then uses that view
     * directly.
     */
    @Subscribe
    public void onEventReplyEvent(CommentReplyEvent replyItem) {
        if (replyItem == null) {
            return;
        }
        handleReplyEvent(replyItem.replyItem,replyItem.itemView);
    }

    /**
     * Returns the current count to the caller; unlike onBackPressed, it does not include the story
     * id.
     */
    @Override
    protected void customBack() {
        Intent intent = new Intent();
        intent.putExtra("comment_back_count", mListSize);
        setResult(RESULT_OK, intent);
        super.customBack();
    }

    /**
     * Returns the count and, when known, the story id, so the caller can update that story's
     * count.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("comment_back_count", mListSize);
        if (mStoryBean != null) {
            intent.putExtra("comment_story_id", mStoryBean.getStoryid());
        }
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * A paused page releases the wake lock, discards any recording in progress and stops voice
     * playback, so nothing keeps recording or playing in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        try {
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ShortVoicePlayManager.stopPlayVoice();
    }

    /**
     * Sends the exit analytics point with the story id, or an empty string without a story.
     */
    @Override
    protected void onDestroy() {
        isReplyType = false;
        hideKeyboard();
        mFaildComment = null;
        AnalysisBehaviorPointRecoder.story_comment_back(getSingleIdPointJson());//打点 推出界面
        hideKeyboard();
        super.onDestroy();
    }

    private String getSingleIdPointJson(){
        if (mStoryBean == null)
            return "";
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("story-id", mStoryBean.getStoryid() + "");
        return jSONObject.toString();
    }

    /**
     * Example: story 123 opened from a message gives {"story-id":"123","is_msg_win_show":"Y"}.
     */
    private String getShowPointJson(){
        if (mStoryBean == null)
            return "";
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("story-id", mStoryBean.getStoryid() + "");
        jSONObject.put("is_msg_win_show",isFromMsg?"Y":"N");
        return jSONObject.toString();
    }


    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    //音频管理器
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;
    //是否拥有播放焦点
    private int mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;//默认未获得焦点

    /*
        录制语音前请求音频焦点
     */
    private void tryToGetAudioFocus() {
        // Requests music-stream focus only when it is not already marked as held. The state
        // changes only when the request is granted.
        LogUtil.e("tryToGetAudioFocus");
        if (mAudioFocus != AUDIO_FOCUSED) {   //如果播放器没有正常的焦点, 则尝试获取焦点
            int result = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(
                    this,    //AudioManager.OnAudioFocusChangeListener对象
                    AudioManager.STREAM_MUSIC, // 音频类型
                    AudioManager.AUDIOFOCUS_GAIN); //音频焦点类型

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AUDIO_FOCUSED;
            }
        }
    }

    private void giveUpAudioFocus() {
        // The state returns to not-focused only when focus was held and the abandon request is
        // granted.
        LogUtil.e("giveUpAudioFocus");
        if (mAudioFocus == AUDIO_FOCUSED//如果有焦点, 则释放
                && (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)) {
            mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    /**
     * Value of stopRecoding that handleCommonSendVoice reports as "没有权限".
     */
    public static final int INVALID_FILE = -1011;

    /**
     * Returns -1 whatever comment text is passed in.
     */
    protected int marginBottom(String userLastComment) {
        return -1;
    }


}
