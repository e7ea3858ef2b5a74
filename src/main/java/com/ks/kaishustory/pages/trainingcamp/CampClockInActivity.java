/*
 * Shows today's clock-in card for one camp stage above that stage's comment list, and lets the
 * user clock in while the window is open. The launch data arrives as a SignInfoBean; getIntentData
 * copies its ids, then initContentView builds the card, draws the first button state from the bean
 * and starts a refresh. That refresh is delayed by one second when the bean asks for it.
 * queryHeaderData fetches today's clock-in info, whose parse step redraws the date, total count
 * and button. The static postClockIn is also used by CampClockHistoryActivity; after a successful
 * clock-in here, the bean's status becomes 2 and a guide dialog opens.
 */
package com.ks.kaishustory.pages.trainingcamp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.atopom.cityselector.util.DeviceUtil;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.trainingcamp.CampCommentItemData;
import com.ks.kaishustory.bean.trainingcamp.ClockInHeaderBean;
import com.ks.kaishustory.bean.trainingcamp.MyCouseDeatailData;
import com.ks.kaishustory.event.CampClickOnlyMeEvent;
import com.ks.kaishustory.request.HttpRequestCallBack;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpRequestListener;
import com.ks.kaishustory.utils.DialogFactory;
import com.ks.kaishustory.utils.SoftInputUtil;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.view.TranslateDraweeView;
import com.ksjgs.app.libmedia.utils.FastClickChecker;

import org.greenrobot.eventbus.Subscribe;

public class CampClockInActivity extends BaseTrainingCampListActivity {
    private TextView mTvDate;
    private TranslateDraweeView mIvCampClockIn;
    /**
     * Launch data. Its status and open/close times drive the first render, and it is set to status
     * 2 after a successful clock-in.
     */
    private MyCouseDeatailData.SignInfoBean mSignInfoBean;
    private TextView mBtnClockin;
    private TextView mTvMyClockinCount;
    /**
     * Latest list total from updateListTotalCount; it decides whether the bottom view is shown.
     */
    private int mListTotalCnt;
    private ImageView mIvClockinImage;
    /**
     * Copied from the bean. When true, the first refresh waits 1000 ms.
     */
    private boolean isDelayPostData;
    /**
     * Set by the offset listener: true once the absolute offset reaches the total scroll range.
     * For a range of 300, offset -300 gives true and -100 gives false.
     */
    private boolean mIsExpand = false;

    /**
     * Stores vo under the "SignInfoBean" extra, which getIntentData reads back.
     * FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity.
     */
    public static void startActivity(Context activity, MyCouseDeatailData.SignInfoBean vo) {
        Intent intent = new Intent(activity, CampClockInActivity.class);
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("SignInfoBean", vo);
        activity.startActivity(intent);
    }

    /**
     * 打卡的结果: 打卡成功后的那条打卡
     */
    public interface ClockInListener {
        void onPostClockInResult(CampCommentItemData data);
    }

    /**
     * 今天在这一期打卡(一天一次, 在打卡时间内); 成功时把打卡交给 listener, 失败提示原因
     */
    public static void postClockIn(Activity activity, long stageId, String campTitle, ClockInListener listener) {
        // A returned camp title that is empty is replaced by the caller's campTitle, so a title
        // from the server is kept. The listener is skipped when it is null or the activity is
        // finishing. Failures show the error text as a toast and never reach the listener.
        HttpRequestHelper.campClockIn(stageId, new HttpRequestCallBack<CampCommentItemData>() {
            @Override
            public void onSuccess(CampCommentItemData data) {
                if (data != null && TextUtils.isEmpty(data.campTitle)) {
                    data.campTitle = campTitle;
                }
                if (listener != null && !activity.isFinishing()) {
                    listener.onPostClockInResult(data);
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.showMessage(error);
            }
        });
    }

    @Override
    protected void inflateListRecycleViewHeader() {
    }

    /**
     * Stops after the base setup when getIntentData reports missing data or zero ids. Otherwise it
     * builds the card, wires the events and starts the first refresh, in that order.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        if (getIntentData()) {
            return;
        }
        initAppBarLayout();
        initEvent();
        // The delayed path also needs mHandler; if the handler is null, the refresh runs at once.
        if (isDelayPostData && mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                }
            }, 1000);
        } else {
            onRefresh();
        }
    }

    @Override
    protected void setContentViewBefore() {
        super.setContentViewBefore();
        // Content type 2 with show type 0, and the only-me event later switches the show type to
        // 1. This list has no homework.
        mContentType = 2;
        mShowType = 0;
        mHasHomeWork = false;

    }

    @Override
    protected String getTitleName() {
        return "打卡记录";
    }

    protected String getUmPageName() {
        return "打卡记录";
    }

    @Override
    protected boolean canBackPressed() {
        return true;
    }

    /**
     * The soft keyboard is hidden after the base back handling.
     */
    @Override
    protected void customBack() {
        super.customBack();
        SoftInputUtil.hideSoftInput(this);
    }

    /**
     * Collapses the app bar with animation before the base class handles the target id.
     */
    @Override
    protected void setRelyLayout(String targetId) {
        mAppBar.setExpanded(false, true);
        super.setRelyLayout(targetId);
    }

    /**
     * EventBus handler for the only-me toggle. It maps isSelected to show type 1 or 0, logs the
     * history analytics event and queries the list again.
     */
    @Subscribe

    public void onClickOnlyMeEvent(CampClickOnlyMeEvent event) {
        if (event == null) {
            return;
        }
        Log.d("OnCLick", "onClick:  just look at myself");
        mShowType = event.isSelected ? 1 : 0;
        AnalysisBehaviorPointRecoder.clockin_history_common_event("mine_only", mProductId, String.valueOf(mCampId));
        queryListData();
    }

    /**
     * Created in initAppBarLayout and attached to the clock-in button.
     */
    private FastClickChecker mFastClickChecker;

    private void initAppBarLayout() {
        // The card is added to the inherited mLinearLayout. Every card view used later comes from
        // here, so this must run before initEvent and before any header response is parsed.
        View view = View.inflate(this, R.layout.activity_campclock_in, null);
        mLinearLayout.addView(view);
        mTvDate = (TextView) view.findViewById(R.id.tv_date);
        mIvCampClockIn = (TranslateDraweeView) view.findViewById(R.id.iv_camp_clock_in);
        mBtnClockin = (TextView)view. findViewById(R.id.btn_clock_in);
        mIvClockinImage = (ImageView) view.findViewById(R.id.iv_clockin_image);
        mTvMyClockinCount = (TextView) view.findViewById(R.id.tv_myclockin_count);
        // The bean's date is shown until a header response replaces it.
        mTvDate.setText(mSignInfoBean.getDate());
        setSupportActionBar(mToolBar);
        mFastClickChecker = new FastClickChecker();
        mFastClickChecker.setView(mBtnClockin);
        mIvCampClockIn.setImageURI(Uri.parse("res://com.ks.kaishustory/" + R.mipmap.img_camp_data_card));
    }

    private void initEvent() {
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) < (appBarLayout.getTotalScrollRange())) {
                    mIsExpand = false;
                } else {
                    mIsExpand = true;
                }
            }
        });

        // 0 显示打卡时段 1 可打卡 2 已打卡 3 已结束
        initClockInTopView(mSignInfoBean.getSignStatus(), mSignInfoBean.getSignOpenTime(), mSignInfoBean.getSignCloseTime(), "");

    }

    /**
     * Hides both the button and the image first, then shows one of them for the status: 0 a grey
     * button with the window times, 1 a green clock-in button, 2 the clocked-in image and 3 the
     * overtime image. Any other status leaves both hidden.
     */
    private void initClockInTopView(int status, String openTime, String closeTime, String camp) {
        mBtnClockin.setVisibility(View.GONE);
        mIvClockinImage.setVisibility(View.GONE);
        switch (status) {
            case 0:
                mBtnClockin.setVisibility(View.VISIBLE);
                switchClockinBtn(false);
                // Null times become empty strings, so the formatted text never contains "null".
                mBtnClockin.setText(getString(R.string.trainingcamp_clock_duration_time, openTime == null ? "" : openTime, closeTime == null ? "" : closeTime));
                // When both times are empty, for example status 0 with null open and close times,
                // the method calls itself with status 3. That call hides the button again and
                // shows the overtime image instead.
                if (TextUtils.isEmpty(openTime) && TextUtils.isEmpty(closeTime)) {
                    initClockInTopView(3, "", "", "");
                }
                break;
            case 1:
                mBtnClockin.setVisibility(View.VISIBLE);
                mBtnClockin.setText(R.string.trainingcamp_clockin);
                // Fresh layout params are built each time status 1 is drawn, aligning the button
                // right and vertically centred with a 15 dp right margin.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMargins(0, 0, DeviceUtil.dp2px(this, 15), 0);
                mBtnClockin.setLayoutParams(params);
                switchClockinBtn(true);
                mBtnClockin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // camp is the title handed on to postClockIn. It is an empty string from
                        // the first render and the server's camp title after a header response.
                        postClockIn(CampClockInActivity.this, mStageId, camp, new ClockInListener() {
                            @Override
                            public void onPostClockInResult(CampCommentItemData data) {
                                // Updates the local status and shows the guide dialog first, then
                                // reloads the header and the list.
                                updateAddCommentSuccessState(data);
                                queryHeaderData();
                                queryListData();
                            }
                        });
                    }
                });
                break;
            case 2:
                mIvClockinImage.setVisibility(View.VISIBLE);
                mIvClockinImage.setImageResource(R.drawable.img_campinfo_clock_in);
                break;
            case 3:
                mIvClockinImage.setVisibility(View.VISIBLE);
                mIvClockinImage.setImageResource(R.drawable.img_campinfo_clock_overtime);
                break;
            default:
                break;
        }
    }

    /**
     * true gives a green background with white text. false also makes the button unclickable and
     * gives it grey colours.
     */
    private void switchClockinBtn(boolean status) {
        if (status) {
            mBtnClockin.setBackground(getResources().getDrawable(R.drawable.shape_trainingcamp_clockin_green_bg));
            mBtnClockin.setTextColor(getResources().getColor(R.color.global_color_white));
        } else {
            mBtnClockin.setClickable(false);
            mBtnClockin.setBackground(getResources().getDrawable(R.drawable.shape_trainingcamp_clockin_gray_bg));
            mBtnClockin.setTextColor(getResources().getColor(R.color.global_color_gray_999999));
        }
    }

    /**
     * Returns true, stopping the load, when the bean is missing or when either the stage id or the
     * camp id is 0. The stage id fills both mContentId and mStageId. The show analytics event
     * fires only on success, with finished true when the sign status is 2.
     */
    private boolean getIntentData() {
        mSignInfoBean = (MyCouseDeatailData.SignInfoBean) getIntent().getSerializableExtra("SignInfoBean");
        if (mSignInfoBean == null) {
            ToastUtil.showMessage("数据获取异常");
            return true;
        } else {
            mProductId = String.valueOf(mSignInfoBean.getProductId());
            mContentId = mStageId = mSignInfoBean.getStageId();
            mCampId = mSignInfoBean.getCampId();
            isDelayPostData = mSignInfoBean.isDelayToPostData();
            if (mContentId == 0 || mCampId == 0) {
                ToastUtil.showMessage("数据获取异常");
                return true;
            } else {
                AnalysisBehaviorPointRecoder.clockin_history_show(mProductId, String.valueOf(mCampId), mSignInfoBean.getSignStatus() == 2);
                return false;
            }
        }
    }

    /**
     * Stores the total, then updates the bottom view's visibility from it.
     */
    @Override
    protected void updateListTotalCount(int total) {
        this.mListTotalCnt = total;
        updateNoDataText();
    }

    /**
     * Hides the inherited bottom view when the list is empty and shows it otherwise. A null bottom
     * view is skipped in both cases.
     */
    protected void updateNoDataText() {
        if (mListTotalCnt == 0) {
            if (mBottomView != null) {
                mBottomView.setVisibility(View.GONE);
            }
        } else if (mBottomView != null) {
            mBottomView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void queryHeaderData() {
        queryToadyClockInInfo();
    }

    /**
     * Shows the loading dialog and dismisses it on both success and failure. The view updates
     * happen in the parse callback, not in the success callback.
     */
    private void queryToadyClockInInfo() {
        showLoadingDialog();
        HttpRequestHelper.queryTodayClockInInfo(String.valueOf(mCampId), String.valueOf(mContentId), new HttpRequestListener() {
            @Override
            public PublicUseBean parseResponseData(String reponseStr) {
                return CampClockInActivity.this.parseResponseData(reponseStr);
            }

            @Override
            public void onRequestResultFail(int errorCode, String responseStr, Throwable throwableerror) {
                dismissLoadingDialog();
            }

            @Override
            public void onRequestResultSuccess(PublicUseBean responseBean) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Updates the date, the total clock-in count and the button only when errcode is 0 and the
     * sign config is present; otherwise these views stay as they were. Returns null in every case.
     */
    private PublicUseBean parseResponseData(String reponseStr) {
        ClockInHeaderBean bean = ClockInHeaderBean.parse(reponseStr);
        if (bean != null && bean.result != null && bean.errcode == 0) {
            ClockInHeaderBean.CampSignConf signData = bean.result.campSignConf;
            if (signData != null) {
                mTvDate.setText(signData.date);
                mTvMyClockinCount.setText(getString(R.string.trainingcamp_clockin_totalcount, signData.totalCount));
                initClockInTopView(signData.signStatus, signData.signOpenTime, signData.signCloseTime, signData.campTitle);
            }
        }
        return null;
    }

    /**
     * Ignored when the bean or the data is null. Setting status 2 on the bean makes the card
     * redraw with the clocked-in image. The product id is stamped on the data before the guide
     * dialog opens with the bean's guide type.
     */
    @Override
    protected void updateAddCommentSuccessState(CampCommentItemData data) {
        if (mSignInfoBean == null || data == null) {
            return;
        }
        mSignInfoBean.setSignStatus(2);
        initClockInTopView(mSignInfoBean.getSignStatus(), mSignInfoBean.getSignOpenTime(), mSignInfoBean.getSignCloseTime(), data.campTitle);
        data.productId = mProductId;
        showGuideDialog(data, mSignInfoBean.getGuideType());
    }

    /**
     * The dialog is kept in the inherited mGuideDialog field.
     */
    private void showGuideDialog(CampCommentItemData clockInContent, int guideType) {
        mGuideDialog = DialogFactory.showGuideDialog(getContext(), clockInContent, guideType, false, null);
    }
}
