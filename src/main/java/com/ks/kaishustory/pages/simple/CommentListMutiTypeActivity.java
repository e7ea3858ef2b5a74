/*
 * Shows one story's comment list and lets the user post a new comment, reply to a comment, or
 * delete their own reply, all from the input bar at the bottom. Launch parameters are read in
 * initIntentData before the layout is set; initContentView then binds views, creates and
 * subscribes the presenter, and requests page one. The contract's View callbacks take the request
 * results and merge them into the shared CommentsCompatibleAdapter list. EventBus events for
 * replies and for comments posted elsewhere take the same reply and insert paths. Failed sends
 * become a local placeholder item, kept in mFaildComment and inserted after any pinned or featured
 * entries.
 */
package com.ks.kaishustory.pages.simple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.CommentsCompatibleAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.RecycleViewWithAudioUseMultiAdapterActivity;
import com.ks.kaishustory.bean.CommentMsgItem;
import com.ks.kaishustory.bean.CommentsCompatible;
import com.ks.kaishustory.bean.CommentsCompatibleViewModule;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.accompany.CourseCommentItemData;
import com.ks.kaishustory.event.CommentCommitSuccessEvent;
import com.ks.kaishustory.event.CommentReplyEvent;
import com.ks.kaishustory.pages.login.activity.LoginByPhoneActivity;
import com.ks.kaishustory.pages.publish.PublishActivity;
import com.ks.kaishustory.pages.simple.viewmodel.CommentListMutiTypeContract;
import com.ks.kaishustory.pages.simple.viewmodel.CommentListMutiTypeContract.Presenter;
import com.ks.kaishustory.pages.simple.viewmodel.CommentListMutiTypePresenter;
import com.ks.kaishustory.shortvoice.ShortVoicePlayManager;
import com.ks.kaishustory.utils.CommentsCompatibleUtil;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.DeviceUtils;
import com.ks.kaishustory.utils.SoftInputUtil;
import com.ks.kaishustory.utils.ToastUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Pagination and the list UI come from the base class; this class supplies the adapter, the layout
 * and the comment-specific flows.
 */
public class CommentListMutiTypeActivity extends RecycleViewWithAudioUseMultiAdapterActivity implements CommentListMutiTypeContract.View{

    public static final String PARAM_REPLY_TYPE = "reply_type";
    /**
     * mReplyType chooses the bottom layout at start: the simple type shows the reply input bar,
     * the complex type shows the add-message button.
     */
    public static final int REPLY_TYPE_SIMPLE = 1;// 简单回复类型
    public static final int REPLY_TYPE_COMPLEX = 2; // 复杂回复类型
    public static final String KEY_STORY_BEAN = "story_data";
    public static final String KEY_COMMENT_ID = "comment_id";
    public static final String EXTRA_KEY_SHOW_INPUT = "show_input";
    public static final String EXTRA_KEY_REPLY_COMMENT = "reply_comment";

    private int mStoryId;

    @BindView(R.id.btn_add_message)
    TextView mBtnAddMessage;

    //评论区主体内容
    @BindView(R.id.layout_comment_root)
    View mLayoutCommentRoot;

    //评论布局
    @BindView(R.id.layout_voice_bottom)
    View mLayoutVoiceBottom;

    //回复UI布局
    @BindView(R.id.layout_reply)
    View mLayoutReply;

    //底部布局
    @BindView(R.id.layout_bottom)
    View mLayoutBottom;

    // 底部编辑布局
    @BindView(R.id.commentEdit)
    EditText mEditview;
    @BindView(R.id.tv_comment_send)
    TextView mTvCommentSend;

    /**
     * Running comment total shown by the adapter; set from the server total on each page and
     * incremented locally on each successful post.
     */
    private int mTotalCount;
    private boolean isSetEmpty;
    /**
     * True while the input bar sends a reply to mReplyItem instead of a new top-level comment;
     * doCommendText branches on it.
     */
    private boolean isReplyType;//标记是否为回复评论
    /**
     * Set when a reply targets an item with no reply nickname; only used to pick the "type" value
     * in getReplyPointJson.
     */
    private boolean isPonitPinglunType;
    private int mReplyType;
    /**
     * Index of the replied comment, copied from mReplyItem.commentIndex; passed to the presenter
     * for reply and delete, and used to find the row to scroll to.
     */
    private int mReplyIndex;
    private CommentsCompatibleAdapter mCommentAdapter;
    private Presenter mPresenter;
    private StoryBean mStoryBean;
    private boolean mNeedShowInputMethods;
    private final int MAX_INPUT_TEXT_SIZE = 200;
    private final String PAGE_NAME = "全部留言";
    /**
     * One-based page number. onLoadMore increments it before requesting, and getCommentFailed
     * rolls it back.
     */
    private int mPageNo = 1;
    private String mGroupType = "1";
    private String mStoryName;
    /**
     * Comment to reply to, passed in the launch intent; it is consumed once after the first data
     * load and then cleared, and onRefresh also clears it.
     */
    private CommentMsgItem mCommentMsgItem = null;
    /**
     * Single reused placeholder for a comment that failed to send; it is reinserted into the list
     * after reloads until the activity is destroyed.
     */
    private CommentsCompatible mFaildComment;//发送失败的item项
    /**
     * True when the activity was opened with a reply item. Purchase checks are then skipped, and
     * no header row is assumed when rows are located.
     */
    private boolean isSpecialComment;
    private CommentMsgItem mReplyItem;
    private String mStoryCommentId;
    /**
     * Adapter position where the last successful or failed comment was inserted; the delayed
     * scroll reads it.
     */
    private int mTempScrollIndex = 0;
    boolean bVoiceState = false;
    private boolean bCanloadMore;
    /**
     * Compared against getIstop and getIsboutique in getFirstNormalIndex to detect pinned and
     * featured entries.
     */
    private int IS_TOP = 1;
    private int IS_BOUTIQUE = 1;

    private static String PARAM_JUMP_PUBLISH = "param_jump_publish";

    /**
     * Opens the list pre-targeted at a reply; initIntentData treats this as a special comment and
     * takes the story id from the item.
     */
    public static void startActivity(Context context, int replyType, CommentMsgItem item){
        Intent intent = assemblyIntent(context, replyType);
        intent.putExtra(EXTRA_KEY_REPLY_COMMENT, item);
        context.startActivity(intent);
    }

    /**
     * Opens the list and also launches the publish screen on top, because PARAM_JUMP_PUBLISH is
     * read in initIntentData together with a non-null story bean.
     */
    public static void startActivity(Context context, StoryBean storyBean){
        Intent intent = assemblyIntent(context, REPLY_TYPE_COMPLEX);
        intent.putExtra(KEY_STORY_BEAN, (Parcelable) storyBean);
        intent.putExtra(PARAM_JUMP_PUBLISH, true);
        context.startActivity(intent);
    }
    /**
     * Opens the list for a single comment id; requestList sends the id, and isAlreadyBuyed stays
     * silent while it is set.
     */
    public static void startActivity(Context context, String commentid){
        Intent intent = assemblyIntent(context, REPLY_TYPE_COMPLEX);
        intent.putExtra(KEY_COMMENT_ID, commentid);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, int replyType, StoryBean storyBean){
        Intent intent = assemblyIntent(context, replyType);
        intent.putExtra(KEY_STORY_BEAN, (Parcelable) storyBean);
        context.startActivity(intent);
    }

    private static Intent assemblyIntent(Context context, int replyType){
        Intent intent = new Intent(context, CommentListMutiTypeActivity.class);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PARAM_REPLY_TYPE,replyType);
        return intent;
    }

    @Override
    protected void setContentViewBefore() {
        // Runs before the layout is inflated, so mReplyType and the ids are ready when
        // initContentView wires listeners and requests data.
        initIntentData();
    }

    @Override
    public void initIntentData() {
        boolean jump = getIntent().getBooleanExtra(PARAM_JUMP_PUBLISH, false);
        mStoryBean = getIntent().getParcelableExtra(CommentListMutiTypeActivity.KEY_STORY_BEAN);
        // The publish screen is started immediately, so it appears above this list, which still
        // loads underneath.
        if (jump && mStoryBean != null){
            CourseCommentItemData courseCommentItemData = new CourseCommentItemData(mStoryBean);
            PublishActivity.startActivityCourseComment(KaishuApplication.getContext(), "comment", courseCommentItemData);
        }
        // A missing reply type defaults to the simple type, so the reply input bar is shown.
        mReplyType = getIntent().getIntExtra(CommentListMutiTypeActivity.PARAM_REPLY_TYPE, REPLY_TYPE_SIMPLE);
        mStoryCommentId = getIntent().getStringExtra(KEY_COMMENT_ID);
        mNeedShowInputMethods = getIntent().getBooleanExtra(EXTRA_KEY_SHOW_INPUT, false);
        mCommentMsgItem = (CommentMsgItem) getIntent().getSerializableExtra(EXTRA_KEY_REPLY_COMMENT);

        if (mStoryBean != null) {
            mStoryId = mStoryBean.getStoryid();
            mGroupType = mStoryBean.groupType;
            mStoryName = mStoryBean.getStoryname();
            if (mStoryBean.getProduct() != null){
                // The analytics event is sent only for beans that carry a product, because
                // getSingleIdPointJson adds product_id only in that case.
                String json = getSingleIdPointJson().toString();
                AnalysisBehaviorPointRecoder.talk_detail_show(json);
            }
        }
        //携带回复项进入时，按特殊评论处理
        if (mCommentMsgItem != null) {
            isSpecialComment = true;
            // The reply item's story id replaces any id taken from the story bean, so the list
            // request targets that story.
            mStoryId = mCommentMsgItem.storyId;
        }
    }

    /***
     * 设置回复布局的显示
     */
    private void displayReplyLayout(boolean isShowReply){
        // The input bar and the add-message button are mutually exclusive; each call makes exactly
        // one of them visible.
        if (isShowReply){
            mLayoutReply.setVisibility(View.VISIBLE);
            mBtnAddMessage.setVisibility(View.GONE);
        }else{
            mBtnAddMessage.setVisibility(View.VISIBLE);
            mLayoutReply.setVisibility(View.GONE);
        }
    }

    /**
     * 显示编辑框，并按参数弹出或收起键盘
     */
    private void showEditState(boolean isKeyBoardShow){
        // Leaves voice mode and re-enables send, which doCommentText disabled while the request
        // was in flight.
        bVoiceState = false;
        mTvCommentSend.setVisibility(View.VISIBLE);
        mTvCommentSend.setEnabled(true);
        mEditview.setVisibility(View.VISIBLE);
        if (isKeyBoardShow){
            mEditview.requestFocus();
            SoftInputUtil.showSoftInput(mEditview);
        }else{
            mEditview.clearFocus();
            SoftInputUtil.hideSoftInput(CommentListMutiTypeActivity.this);
        }
    }


    /**
     * Must run after ButterKnife.bind, because it dereferences the bound views.
     */
    private void addListener() {
        if(mReplyType == REPLY_TYPE_SIMPLE){
            displayReplyLayout(true);
        }else{
            displayReplyLayout(false);
        }

        // The adapter is created lazily by getAdapter, so it may be null here; if so it gets no
        // presenter.
        if(mCommentAdapter != null){
            mCommentAdapter.setPresenter(mPresenter);
        }
        //点击区域外收起键盘
        if (getRecyclerView() != null){
            // Touches on the list or on the content root dismiss an open keyboard; see
            // onTouchListener.
            getRecyclerView().setOnTouchListener(onTouchListener);
        }
        mLayoutCommentRoot.setOnTouchListener(onTouchListener);

        //编辑框输入事件监听
        mEditview.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Caps input at MAX_INPUT_TEXT_SIZE characters: pasting 250 characters deletes
                // 200..250. The deletion fires onTextChanged again with length 200, which does
                // nothing.
                if (!TextUtils.isEmpty(s)) {
                    if (s.length() > MAX_INPUT_TEXT_SIZE) {
                        mEditview.getText().delete(MAX_INPUT_TEXT_SIZE, s.length());
                    }
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });

        // 输入框回车 或 完成事件
        mEditview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME send action and a hardware Enter key; returning true
                // consumes the event, so no newline is inserted.
                if(actionId==EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    doCommentText();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 显示删除对话框
     */
    private void showDelelteDialog() {
        // mReplyItem is set by handleReplyEvent just before this is called; without it there is
        // nothing to delete.
        if (mReplyItem == null){
            return;
        }
        mEditview.clearFocus();
        SoftInputUtil.hideSoftInput(CommentListMutiTypeActivity.this);
        ViewHolder viewHolder = new ViewHolder(R.layout.layout_md_delete);
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setContentHolder(viewHolder)
                .setGravity(Gravity.BOTTOM)
                .setOnDismissListener(null)
                .setOnCancelListener(null)
                .setExpanded(false)
                .setCancelable(true)
                .create();
        //初始化布局控件
        View cancle_delete = dialog.findViewById(R.id.cancle_delete);
        View btn_delete = dialog.findViewById(R.id.btn_delete);
        cancle_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter receives both the list index and the item; deleteReplyStatus
                // handles the result.
                mPresenter.deleteReply(mReplyIndex, mReplyItem);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Returns false so the touch still reaches the list for scrolling and clicks; it only hides
     * the keyboard and sets the bar from the text.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (SoftInputUtil.isSoftKeyboradOpen(CommentListMutiTypeActivity.this)) {
                //点击收起键盘
                SoftInputUtil.hideSoftInput(CommentListMutiTypeActivity.this);
                View view = CommentListMutiTypeActivity.this.getCurrentFocus();
                // Clears the touch listener of the view that currently has focus, if any view has
                // focus.
                if (view != null)
                    view.setOnTouchListener(null);
                hideAndshowEdit();
            }
            return false;
        }
    };

    /**
     * 根据输入内容切换回复布局
     */
    private void hideAndshowEdit() {
        // Whitespace-only text counts as empty, so the add-message button comes back instead of
        // the input bar.
        if (mEditview.getText().toString().trim().length() > 0) {
            displayReplyLayout(true);
        } else {
            displayReplyLayout(false);
        }
    }

    /**
     * Resets the input to new-comment style with 60dp side margins and the plain hint; used after
     * a successful reply.
     */
    private void setNormalInputLayout(boolean hideKeyboard){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(CommonUtils.dp2px(60.0F), CommonUtils.dp2px(8.0F), CommonUtils.dp2px(60.0F), CommonUtils.dp2px(8.0F));
        mEditview.setLayoutParams(layoutParams);
        mEditview.setHint("写留言");
        mEditview.clearFocus();
        if (hideKeyboard){
            SoftInputUtil.hideSoftInput(this);
        }
    }

    /**
     * Switches the input to reply style: the left margin shrinks to 10dp and the hint names the
     * person being replied to, or uses a generic reply hint when the nickname is empty. Focus and
     * the keyboard then open.
     */
    private void setRelyLayout(String replynickname){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(CommonUtils.dp2px(10.0F), CommonUtils.dp2px(8.0F), CommonUtils.dp2px(60.0F), CommonUtils.dp2px(8.0F));
        mEditview.setLayoutParams(layoutParams);
        if(TextUtils.isEmpty(replynickname)){
            mEditview.setHint(getString(R.string.str_reply_msg)+":");
        }else{
            mEditview.setHint(getString(R.string.str_reply_someone_msg, replynickname)+":");
        }
        displayReplyLayout(true);
        mEditview.requestFocus();
        SoftInputUtil.showSoftInput(mEditview);
    }

    private void requestList() {
        // mStoryCommentId is sent with the story id; which one the presenter uses is up to it.
        mPresenter.getCommentList(mStoryCommentId, mStoryId, mGroupType, mPageNo);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        ButterKnife.bind(this);
        // The presenter gets this activity as its View, and subscribe is paired with unSubscribe
        // in onDestroy.
        mPresenter = new CommentListMutiTypePresenter(this);
        mPresenter.subscribe();
        // Listeners are attached before the first request, so the bar state and the length cap are
        // in place when data arrives.
        addListener();
        showLoadingDialog();
        requestList();
    }

    @Override
    public void onRefresh() {
        // Offline refreshes just stop the spinner and keep the current page and list.
        if(!CommonUtils.isNetworkAvailable()){
            endFreshingView();
            return;
        }
        // Pull-to-refresh drops any pending auto-open of the keyboard or launch reply, so they do
        // not fire again after the reload.
        mNeedShowInputMethods = false;
        mCommentMsgItem = null;
        mPageNo = 1;
        requestList();
    }

    @Override
    protected void onLoadMore() {
        // Incremented before the request; refreshCommentData sees mPageNo > 1 and appends, and
        // getCommentFailed undoes the increment.
        mPageNo++;
        requestList();
    }

    @Override
    public void refreshCommentData(CommentsCompatibleViewModule viewModule) {
        if(viewModule == null){
            return;
        }
        if(viewModule.getStoryInfo() != null){
            // The story id from the response replaces the local one, so later posts and analytics
            // use the server's id. A bean is adopted only when none came in the intent.
            mStoryId = viewModule.getStoryInfo().getStoryid();
            if (mStoryBean == null){
                mStoryBean = viewModule.getStoryInfo();
            }
        }
        bCanloadMore = viewModule.isMore();
        List<CommentsCompatible> data = viewModule.getCommonList();
        setAdapterListCount(viewModule.getTotalCount());
        // Page 1 replaces the list and later pages append. For example, the first onLoadMore sets
        // mPageNo to 2, so the data is appended.
        if(mPageNo > 1){
            adapterLoadMore(data);
        }else{
            adapterFresh(data);
        }
        // Without more pages the adapter is told loading is complete, so it stops triggering
        // onLoadMore.
        if (!bCanloadMore) {
            adapterLoadComplete();
        }
        endFreshingView();

        // The 200ms delay lets the list lay out before the keyboard opens or the reply row is
        // located. Only one of the two launch actions runs per load.
        if (mNeedShowInputMethods) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInputMethods();
                }
            }, 200);
            mNeedShowInputMethods = false;
        } else if (mCommentMsgItem != null) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passes a null view, so the target row is looked up by index. mCommentMsgItem
                    // is cleared here, and also inside handleReplyEvent.
                    handleReplyEvent(mCommentMsgItem, null);
                    mCommentMsgItem = null;
                }
            }, 200);
        }
    }

    @Override
    public void endRefreshView() {
        endFreshingView();
    }

    @Override
    public void doCommentStatus(CommentsCompatible comment) {
        if (comment != null){
            mTotalCount++;
            setAdapterListCount(mTotalCount);
            updateSucItem(comment);
        }else{
            updateFaildItemUI(false, mEditview.getText().toString().trim(), 0);
        }

        //把文本的内容置为空
        mEditview.setText("");
        showEditState(false);
    }

    @Override
    public void getCommentFailed() {
        // Rolls back the page counter and clamps it to 1. A failure on page 3 returns to 2; a
        // failure on page 1 would give 0, which is clamped to 1.
        --mPageNo;
        if(mPageNo<=1){
            mPageNo =1;
        }
        endFreshingView();
        ToastUtil.toast("服务异常");
        // A failed reload would otherwise lose a locally shown unsent comment, so the placeholder
        // is put back into the list.
        addFailedCommentItem();
    }

    @Override
    public void deleteReplyStatus(boolean isSuc) {
        if (isSuc) {
            ToastUtil.showMessage("删除成功");
            mEditview.setText("");
            //实现刷新操作
            if (getAdapter() != null){
                // Only redraws the list; removing the deleted reply from the data is left to the
                // presenter.
                getAdapter().notifyDataSetChanged();
            }
        }else{
            ToastUtil.showMessage("删除失败");
        }
    }

    @Override
    public void doReplyMsgStatus(boolean success) {
        if(success){
            mEditview.setText("");
            mCommentAdapter.notifyDataSetChanged();
            setNormalInputLayout(true);
            displayReplyLayout(false);

        }else{
            // On failure the text stays, so the user can retry; only the keyboard is dismissed.
            SoftInputUtil.hideSoftInput(this);
        }
    }

    @Override
    public String getStoryCommentId() {
        return mStoryCommentId;
    }

    /**
     * 请求失败的评论项
     */
    private void addFailedCommentItem() {
        // Nothing to restore unless a send has failed since the activity was created.
        if(mFaildComment == null || mCommentAdapter == null){
            return;
        }
        List<CommentsCompatible> data1 = new ArrayList<CommentsCompatible>();
        List<CommentsCompatible> data = mCommentAdapter.getData();
        if(data != null && !data.isEmpty()) {
            // When the first row is the user's current message, it stays on top, and the pinned or
            // featured check looks at the second row.
            boolean isSelfCommentCurrent = false;
            CommentsCompatible tempItem = data.get(0);
            if (tempItem.isCurrentMsg()) {
                isSelfCommentCurrent = true;
            }
            boolean isInsertFirst = false;
            if (tempItem.getIstop() == 1 || tempItem.getIsboutique() == 1) {
                //第一个是精华或置顶
                isInsertFirst = true;
            } else if (isSelfCommentCurrent && data.size() > 1) {
                tempItem = data.get(1);
                if (tempItem.getIstop() == 1 || tempItem.getIsboutique() == 1) {
                    isInsertFirst = true;
                }
            }

            data1.addAll(data);
            if (isInsertFirst) {
                // With pinned or featured rows present, the placeholder goes after the last of
                // them. Otherwise it goes to index 1 behind the user's current message, or to
                // index 0.
                data1.add(getFirstNormalIndex(data), mFaildComment);
            }else {
                data1.add(isSelfCommentCurrent ? 1 : 0, mFaildComment);
            }
        }else {
            data1.add(mFaildComment);
        }

        // The copy in data1 becomes the adapter's list. getFirstNormalIndex may also have removed
        // a type 107 row from the old list.
        mCommentAdapter.setNewData(data1);
        mCommentAdapter.notifyDataSetChanged();
    }

    /**
     * 获取不是置顶或者精华 评论的开始角标 新评论插入在当前位置
     * @param data
     * @return
     */
    private int getFirstNormalIndex(List<CommentsCompatible> data) {
        if(data == null || data.isEmpty()){
            return 0;
        }
        int tempScrollIndex = 0;
        int removedLastItemPosition = 0;
        for (int i = 0; i < data.size(); i++) {
            CommentsCompatible item = data.get(i);
            if(item.getItemType() == 102
                    || item.getItemType() == 106
                    || item.getIstop() == IS_TOP || item.getIsboutique() == IS_BOUTIQUE){
                tempScrollIndex = i;
            }

            if (item.getItemType() == 107){
                removedLastItemPosition = i;
            }
        }
        if (removedLastItemPosition > 0){
            // 删除最后一项
            data.remove(removedLastItemPosition);
        }

        // With no matching rows tempScrollIndex stays 0, so new items go to index 1, after the
        // first row.
        return tempScrollIndex + 1;
    }

    @Override
    protected String getUmPageName() {
        return PAGE_NAME;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected int marginBottom(String tag) {
        // Returns MATCH_PARENT for every tag.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Subscribe
    public void onEventReplyEvent(CommentReplyEvent event) {
        if (event == null){
            return;
        }
        CommentMsgItem replyMsgItem = event.replyItem;
        View itemView = event.itemView;
        handleReplyEvent(replyMsgItem, itemView);
    }

    private void handleReplyEvent(CommentMsgItem replyMsgItem, View itemView) {
        if(replyMsgItem != null){
            // The purchase check comes first; isAlreadyBuyed returns true at once for special
            // comments.
            if (!isAlreadyBuyed()) {
                ToastUtil.showMessage(getString(R.string.str_comment_after_buyed));
                return;
            }
            String mUserId = KaishuApplication.getMasterUserId();
            // A logged-out user has no id, so the event is ignored; the id is parsed as a long
            // below.
            if (TextUtils.isEmpty(mUserId)){
                return;
            }
            mReplyItem = replyMsgItem;
            mReplyIndex = mReplyItem.commentIndex;
            isReplyType = true;
            // Tapping a reply the current user wrote, on an item flagged as deletable, opens the
            // delete dialog instead of the reply input.
            if(mReplyItem.isDelete && Long.parseLong(mUserId) == mReplyItem.replyuserid){
                isPonitPinglunType = false;
                AnalysisBehaviorPointRecoder.talk_detail_del_comment(getReplyPointJson());
                isReplyType = false;
                showDelelteDialog();

            }else{
                // An empty reply nickname marks a direct comment on the item, not a reply to
                // another reply; this only affects the analytics type.
                isPonitPinglunType = TextUtils.isEmpty(mReplyItem.replynickname) ? true : false;
                isReplyType = true;
                setRelyLayout(mReplyItem.replynickname);
                AnalysisBehaviorPointRecoder.talk_detail_comment(getSingleIdPointJson().toString());
                // A reply started from the launch intent just opens the keyboard; a tapped row
                // also scrolls that row above the input bar.
                if(mCommentMsgItem != null ) {
                    showInputMethods();
                    mCommentMsgItem = null;
                }else {
                    showInputMethodsWithScrollCommentPosition(itemView, mReplyIndex, mReplyItem.index);
                }
            }

        }
    }

    private String getReplyPointJson(){
        // Without a story bean no analytics JSON is built and the empty string is returned.
        if (mStoryBean == null){
            return "";
        }
        JSONObject json = new JSONObject();
        json.put("story-id",String.valueOf(mStoryBean.getStoryid()));
        if (mReplyItem != null){
            json.put("reply_id", String.valueOf(mReplyItem.replyid));
        }
        String type;
        // "评论" is a direct comment on an item, "回复" a reply to a reply, and "留言" a new top-level
        // message.
        if (isReplyType){
            if (isPonitPinglunType){
                type = "评论";
            }else{
                type = "回复";
            }
        }else{
            type = "留言";
        }
        json.put("type", type);
        return json.toString();
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            // Pairs with subscribe in initContentView. mFaildComment is dropped, so an unsent
            // comment does not outlive the screen.
            mPresenter.unSubscribe();
        }
        isReplyType = false;
        SoftInputUtil.hideSoftInput(this);
        mFaildComment = null;
        // Must run before super.onDestroy, while the story fields are still set.
        AnalysisBehaviorPointRecoder.story_comment_back(getSingleIdPointJson().toString());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Voice clips stop whenever the page leaves the foreground. onBackPressed repeats the
        // check because pressing back may reach it before onPause.
        if (ShortVoicePlayManager.isPlaying){
            ShortVoicePlayManager.stopPlayVoice();
        }
    }

    @Override
    public void onBackPressed() {
        if (ShortVoicePlayManager.isPlaying){
            ShortVoicePlayManager.stopPlayVoice();
        }
        super.onBackPressed();
    }

    @OnClick({R.id.commentEdit, R.id.tv_comment_send, R.id.btn_add_message})
    public void onViewClick(View view){
        switch (view.getId()){
            case R.id.commentEdit:
                // A tap on the input is ignored when the story is not purchased, unless this is a
                // special comment; isAlreadyBuyed shows the toast.
                if (!isSpecialComment && !isAlreadyBuyed()) {
                    return;
                }
                showInputMethods();
                break;

            case R.id.tv_comment_send:
                doCommentText();
                break;
            case R.id.btn_add_message:
                // Blocked only when both are true: the story is not purchased and no comment id
                // was given.
                if(!isAlreadyBuyed() && TextUtils.isEmpty(mStoryCommentId)){
                    return;
                }
                // The publish screen gets a fresh bean that carries only the story id, not the
                // full story data.
                StoryBean bean = new StoryBean();
                bean.setStoryid(mStoryId);

                CourseCommentItemData itemData = new CourseCommentItemData(bean);
                AnalysisBehaviorPointRecoder.talk_detail_create_talk(getSingleIdPointJson().toString());
                PublishActivity.startActivityCourseComment(KaishuApplication.getContext(), "comment", itemData);
                break;

        }
    }

    private boolean isAlreadyBuyed() {
        // Special comments always pass. Otherwise a story passes when its fee type is "01" and it
        // is bought, when the fee type is "00", or when auditiduration is positive.
        if(!isSpecialComment){
            if(mStoryBean != null){
                int auditiduration = mStoryBean.getAuditiduration();
                if(("01".equals(mStoryBean.getFeetype()) && mStoryBean.isAlreadybuyed())
                        || "00".equals(mStoryBean.getFeetype())
                        || auditiduration > 0){
                    return true;
                }
            }
            // The toast is skipped when the list was opened for a single comment id, and the call
            // still returns false.
            if (TextUtils.isEmpty(mStoryCommentId)){
                ToastUtil.showMessage(getString(R.string.str_comment_after_buyed));
            }
            return false;
        }
        return true;
    }

    @Subscribe
    public void onEventCommitSuccess(CommentCommitSuccessEvent event) {
        if (event == null || event.mStoryComment == null) {
            return;
        }
        mTotalCount ++;
        CommentsCompatible commentsCompatible = CommentsCompatibleUtil.transformViewModule(event.mStoryComment);
        updateSucItem(commentsCompatible);
    }

    /**
     * 更新发送成功评论项
     * @param comment
     */
    private void updateSucItem(CommentsCompatible comment){
        // The adapter's total is set before the insert, so headers built from it show the new
        // count.
        mCommentAdapter.setCommentTotalCount(mTotalCount);
        List<CommentsCompatible> data1 = new ArrayList<CommentsCompatible>();
        List<CommentsCompatible> data = mCommentAdapter.getData();
        if(data != null && !data.isEmpty()) {
            // data1 now refers to the adapter's own list, so the insert below changes it in place
            // before setNewData.
            data1 = data;
            mTempScrollIndex = getFirstNormalIndex(data1);
            data1.add(mTempScrollIndex, comment);
        }else {
            // On an empty list a title row of type 106 is created first, and the comment is shown
            // as type 105 beneath it.
            CommentsCompatible courseCommentTitle = CommentsCompatibleUtil.addViewModuleTitle(106,
                    getString(R.string.str_comment, ""), null);
            data1.add(courseCommentTitle);

            comment.setItemType(105);
            data1.add(comment);
        }
        mCommentAdapter.setNewData(data1);
        mCommentAdapter.notifyDataSetChanged();
        // A scroll is scheduled only when the new item is below the first rows and within the
        // list. The 500ms delay lets the adapter lay out the new data.
        if (mTempScrollIndex > 1 && mTempScrollIndex<=data1.size()) {
            Log.e("CommentList", "tempScrollIndex---end="+mTempScrollIndex);
            mEditview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRecyclerView().smoothScrollToPosition(mTempScrollIndex);
                }
            }, 500);
        }
    }

    private void doCommentText() {
        // Whitespace-only input is ignored before any login check.
        if(TextUtils.isEmpty(mEditview.getText().toString().trim())){
            return;
        }
        if(!KaishuApplication.isLogined()){
            // Logged-out users are sent to login and the text stays in the box.
            LoginByPhoneActivity.startActivity(getContext(), 7);
            return;
        }
        // Send stays disabled until doCommentStatus calls showEditState, or until the reply path
        // re-enables it.
        mTvCommentSend.setEnabled(false);
        AnalysisBehaviorPointRecoder.talk_detail_comment(getReplyPointJson());
        String mCommentContent = mEditview.getText().toString();
        doCommendText(mCommentContent);
    }
    /**
     * 点击发送处理
     */
    private void doCommendText(String mCommentContent) {
        //先检查网络
        if (!networkAvailable(mCommentContent)) return;

        if(!isReplyType){//发布评论
            mPresenter.doCommentText(mStoryId, mStoryName, mGroupType, mCommentContent);
            isReplyType = false;
        }else{
            // The reply path re-enables send at once and writes the text into mReplyItem. The
            // presenter receives the whole list, along with the index, for the update.
            mTvCommentSend.setEnabled(true);
            if(mReplyItem != null ) {
                mReplyItem.comment = mCommentContent;
                List<CommentsCompatible> data = null;
                if(mCommentAdapter != null){
                    data = mCommentAdapter.getData();
                }
                mPresenter.replyComment(mReplyIndex, mReplyItem, data);
            }
        }
    }

    /**
     * 检查网络是否有
     * @param mCommentContent
     * @return
     */
    private boolean networkAvailable(String mCommentContent) {
        //先检查网络
        if (!CommonUtils.isNetworkAvailable()) {
            // When offline, a reply keeps its text for retry, while a new comment becomes a failed
            // placeholder and the input is cleared.
            if(isReplyType){
                mTvCommentSend.setEnabled(true);
                return false;
            }else {
                // 更新失败状态
                updateFaildItemUI(false, mCommentContent, 0);
                mEditview.setText("");
                showEditState(false);
                return false;
            }
        }

        return true;
    }

    /**
     * 更新错误项UI
     * @param isVoice
     */
    private void updateFaildItemUI(boolean isVoice, String content, int duration) {
        String headImgUrl = null;
        MasterUser masterUser = KaishuApplication.getMasterUser();
        if (masterUser != null){
            headImgUrl = masterUser.getHeadimgurl();
        }
        if (mFaildComment == null){
            mFaildComment = new CommentsCompatible();
        }
        mFaildComment.setCommentId(-1L);
        mFaildComment.setHeadImgUrl(headImgUrl);
        mFaildComment.setDelStatus(1);
        mFaildComment.setSendFaild(true);
        mFaildComment.setCreateTime(System.currentTimeMillis());
        mFaildComment.setComment(content);
        if(isVoice){
            mFaildComment.setType(2);
            mFaildComment.setDuration(duration);
        }else {
            mFaildComment.setType(1);
        }
        List<CommentsCompatible> data = mCommentAdapter.getData();
        // Computed before the empty check, and it may remove a type 107 row; the placeholder is
        // inserted at the resulting index.
        mTempScrollIndex = getFirstNormalIndex(data);
        if(data != null && !data.isEmpty()){
            data.add(mTempScrollIndex, mFaildComment);
        }else {
            data = new ArrayList<CommentsCompatible>();
            CommentsCompatible courseCommentTitle = CommentsCompatibleUtil.addViewModuleTitle(106,
                    getString(R.string.str_comment, ""), null);
            data.add(courseCommentTitle);

            // On an empty list the placeholder follows a new type 106 title row and is shown as
            // type 100.
            mFaildComment.setItemType(100);
            data.add(mFaildComment);
        }
        mCommentAdapter.setNewData(data);
        mCommentAdapter.notifyDataSetChanged();
        if (mTempScrollIndex > 1){
            mEditview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRecyclerView().smoothScrollToPosition(mTempScrollIndex);
                }
            }, 500);
        }

    }

    private void setAdapterListCount(int totalCount) {
        // The count is stored only once the adapter exists; earlier calls change nothing.
        if(mCommentAdapter != null){
            this.mTotalCount = totalCount;
            mCommentAdapter.setCommentTotalCount(totalCount);
        }
    }

    /**
     * 使输入框获取焦点并显示出输入法
     */
    private void showInputMethods() {
        // Enables focus in touch mode first, so requestFocus can succeed before the keyboard is
        // shown.
        mEditview.setFocusable(true);
        mEditview.setFocusableInTouchMode(true);
        mEditview.requestFocus();
        mEditview.findFocus();
        SoftInputUtil.showSoftInput(mEditview);
    }

    /**
     * 使输入框获取焦点并显示出输入法，并且把列表上移
     * @param replyIndex
     */
    private void showInputMethodsWithScrollCommentPosition(View view, final int replyIndex,
                                                           final int commentIndex) {
        showInputMethods();

        View itemView = view;
        if (itemView == null) {
            // A null view is resolved from the child views currently attached to the RecyclerView.
            // The index is shifted by one unless this is a special comment, and a commentIndex
            // other than -1 selects a child of that row's inner rvInner list.
            int index = replyIndex;
            if(!isSpecialComment) {
                index += 1;
            }
            ViewGroup childAt = (ViewGroup) getRecyclerView().getChildAt(index);
            View childView = childAt;
            if (commentIndex!=-1 && childAt != null) {
                RecyclerView recyclerView1 = (RecyclerView) childAt.findViewById(R.id.rvInner);
                if (recyclerView1 != null) {
                    childView = recyclerView1.getChildAt(commentIndex);
                }
            }
            // An index outside the attached children yields null, so no scroll happens and the
            // keyboard is still shown.
            if(childView == null){
                return;
            }
            DeviceUtils.getViewHeight(childView);
            childView.getHeight();
            itemView = childView;
        }

        // The value DeviceUtils.getViewHeight returns is taken as the item's top, measured before
        // the keyboard opens. After 200ms the list scrolls so the item's bottom sits at the input
        // bar: a top of 1500, a height of 200 and a bar at 1400 scroll by 300.
        final int itemLocationY = DeviceUtils.getViewHeight(itemView);
        final int itemHeight = itemView.getHeight();
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                int y = itemLocationY;
                int top = y + itemHeight;
                if (top > mLayoutVoiceBottom.getY()){
                    getRecyclerView().scrollBy(0, top - (int) mLayoutVoiceBottom.getY());
                }else{
                    getRecyclerView().scrollBy(0, itemLocationY);
                }
            }
        }, 200);
    }

    /**
     * 创建评论列表适配器
     * @return
     */
    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created once, so the inner item touch listener is registered with the RecyclerView only
        // once.
        if(mCommentAdapter == null){
            mCommentAdapter = new CommentsCompatibleAdapter("comment_list");
            mCommentAdapter.setContext(this);
            mCommentAdapter.setOnLoadMoreListener(this);

            getRecyclerView().addOnItemTouchListener(mCommentAdapter.innerItemListner);
        }

        return mCommentAdapter;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_comment_list_all_layout;
    }

    @Override
    protected String getTitleName() {
        return PAGE_NAME;
    }

    public JSONObject getSingleIdPointJson(){
        JSONObject json = new JSONObject();
        // Returns an empty object when there is neither a bean nor an id. Otherwise product_id is
        // added when available, and story-id prefers the non-zero mStoryId over the bean's id.
        if (mStoryBean == null && mStoryId == 0){
            return json;
        }
        if (mStoryBean != null && mStoryBean.getProduct() != null){
            json.put("product_id", mStoryBean.getProduct().getProductid());
        }
        // 直接通过进入，没有storubean
        json.put("story-id", (mStoryId!=0?mStoryId:mStoryBean.getStoryid())+"");
        return json;
    }

}
