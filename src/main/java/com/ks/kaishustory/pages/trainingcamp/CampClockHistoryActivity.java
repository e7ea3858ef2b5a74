/*
 * Shows a training camp's clock-in history list, opened from a MessageSkipData payload, with a
 * header card for the camp and today's clock-in state. onCreate reads the ids from the intent,
 * starts a refresh, then adds the header view to the inherited adapter. The header request parses
 * its response through parseResponse, which passes the header info to setHeaderData and then to
 * initClockInTopView. Those methods write into the views that getHeaderView assigns. An only-me
 * event switches mShowType and reloads the list.
 */
package com.ks.kaishustory.pages.trainingcamp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.atopom.cityselector.util.DeviceUtil;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.bean.MessageSkipData;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.trainingcamp.CampCommentItemData;
import com.ks.kaishustory.bean.trainingcamp.SignOrDicussHeaderBean;
import com.ks.kaishustory.event.CampClickOnlyMeEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpRequestListener;
import com.ks.kaishustory.utils.ToastUtil;
import com.ks.kaishustory.view.TrainingCampTitleLayout;
import com.ks.kaishustory.view.TranslateDraweeView;

import org.greenrobot.eventbus.Subscribe;

public class CampClockHistoryActivity extends BaseTrainingCampListActivity {
    /**
     * Returned by both getTitleName and getUmPageName, so the screen title and the page name stay
     * the same.
     */
    private final String CLOCK_HISOTY_TITLE = "打卡记录";
    private TrainingCampTitleLayout mLayoutTitle;
    private SignOrDicussHeaderBean.SignOrDicussInfo mHeaderData;
    private View mLayoutStoryTitle;
    private TranslateDraweeView mIvCampIcon;
    private TextView mTvCampDesc;
    private TextView mTvClockInText;
    /**
     * Launch payload. getIntentData copies its comment, camp, stage and content ids into inherited
     * fields.
     */
    private MessageSkipData mMessageData;

    /**
     * Stores vo under the "push_message" extra, which getIntentData reads back.
     * FLAG_ACTIVITY_NEW_TASK is added only when the context is not an Activity, because such a
     * context has no task for the new screen to join.
     */
    public static void startActivity(Context activity, MessageSkipData vo) {
        Intent intent = new Intent(activity, CampClockHistoryActivity.class);
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("push_message", vo);
        activity.startActivity(intent);
    }

    @Override
    protected void inflateListRecycleViewHeader() {
        mCommentRecyclerAdapter.addHeaderView(getHeaderView());
    }

    @Override
    protected void setContentViewBefore() {
        super.setContentViewBefore();
        // Inherited query settings. Show type 0 is the value the only-me event restores when it is
        // deselected (1 when selected), and content type 4 identifies this list's kind to the base
        // class.
        mShowType = 0;
        mContentType = 4;

    }

    private View getHeaderView() {
        // Inflated with no parent and then handed to the adapter as its header view. The views
        // found here are the ones that setHeaderData and initClockInTopView fill later.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_campclock_history, null);
        mIvCampIcon = (TranslateDraweeView) view.findViewById(R.id.iv_camp_icon);
        mTvCampDesc = (TextView) view.findViewById(R.id.tv_camp_desc);
        mLayoutStoryTitle = view.findViewById(R.id.layout_story_title);

        mLayoutTitle = (TrainingCampTitleLayout) view.findViewById(R.id.layout_camp_title);
        mLayoutTitle.setTitleStr(getString(R.string.trainingcamp_today_clockin_title));
        mTvClockInText = (TextView) view.findViewById(R.id.tv_clock_in_text);
        return view;
    }

    @Override
    protected String getTitleName() {
        return CLOCK_HISOTY_TITLE;
    }

    protected String getUmPageName() {
        return CLOCK_HISOTY_TITLE;
    }

    @Override
    protected boolean canBackPressed() {
        return true;
    }

    /**
     * EventBus handler for the only-me toggle. isSelected true maps to show type 1 and false to 0.
     * The analytics event is logged with the current product and camp ids before the list is
     * queried again with the new filter.
     */
    @Subscribe

    public void onClickOnlyMeEvent(CampClickOnlyMeEvent event) {
        if (event == null) {
            return;
        }
        Log.d("OnCLick", "onClick:  just look at myself");
        mShowType = event.isSelected ? 1 : 0;
        AnalysisBehaviorPointRecoder.clockin_push_common_event("mine_only", mProductId, String.valueOf(mCampId));
        queryListData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default top view is set up before the intent check, so it exists even when the
        // screen stops early.
        initDefaultListTopView();
        // getIntentData returns true when the payload is missing, and in that case nothing is
        // loaded.
        if (getIntentData()) {
            return;
        }
        onRefresh();
        inflateListRecycleViewHeader();
    }

    /**
     * Returns true, after a toast, only when the "push_message" extra is absent. Otherwise it
     * copies the payload's ids into the inherited fields and returns false, so callers read true
     * as "stop".
     */
    private boolean getIntentData() {
        mMessageData = (MessageSkipData) getIntent().getSerializableExtra("push_message");
        if (mMessageData == null) {
            ToastUtil.showMessage("数据获取异常");
            return true;
        } else {
            mCommentId = mMessageData.commentId;
            mCampId = mMessageData.campId;
            mStageId = mMessageData.stageId;
            mContentId = mMessageData.contentId;
            return false;
        }
    }

    public void queryClockinHistoryHeader() {
        showLoadingDialog();
        // Requests the header for this camp and stage, passing both ids as strings and 1 as the
        // third argument. The parse callback already updates the header views through
        // parseResponse, which leaves the success callback with nothing to do.
        HttpRequestHelper.getSignordiscussHeader(String.valueOf(mCampId), String.valueOf(mStageId), 1, new HttpRequestListener() {
            @Override
            public PublicUseBean parseResponseData(String reponseStr) {
                return parseResponse(reponseStr);
            }

            @Override
            public void onRequestResultFail(int errorCode, String responseStr, Throwable throwableerror) {
                // Failures go to the inherited handler along with the raw response text.
                onRequestFailInfo(responseStr);
            }

            @Override
            public void onRequestResultSuccess(PublicUseBean responseBean) {
            }
        });
    }


    /**
     * Hook for the base class's header query. It is also called again after a successful clock-in
     * from the title button.
     */
    @Override
    protected void queryHeaderData() {
        queryClockinHistoryHeader();
    }

    /**
     * Returns the parsed bean in every case, including null or a non-zero errcode. The header is
     * updated only when errcode is 0 and both result and its header info are present.
     */
    private PublicUseBean parseResponse(String responseStr) {
        SignOrDicussHeaderBean parse = SignOrDicussHeaderBean.parse(responseStr);
        if (parse != null && parse.result != null && parse.errcode == 0) {
            if (parse.result.signOrDicussHeaderInfo != null) {
                setHeaderData(parse.result.signOrDicussHeaderInfo);
            }
        }
        return parse;
    }

    /**
     * A null argument is ignored. The product id is stored first because the only-me analytics
     * event also reads mProductId. The story title row opens CampInfoActivity with this data's own
     * camp, stage and product ids.
     */
    public void setHeaderData(SignOrDicussHeaderBean.SignOrDicussInfo data) {
        if (data == null) {
            return;
        }
        mProductId = String.valueOf(data.productId);
        // True only for sign status 2. Status 2 logs the show event with true, while status 1 or a
        // missing sign config logs false.
        boolean hadFinished = data.campSignConfVo != null && data.campSignConfVo.signStatus == 2;
        AnalysisBehaviorPointRecoder.clockin_push_show(mProductId, String.valueOf(mCampId), hadFinished);

        // Stored before initClockInTopView runs, because case 0 there reads the open and close
        // times from mHeaderData.
        mHeaderData = data;
        if (!TextUtils.isEmpty(data.iconUrl)) {
            mIvCampIcon.setImageURI(Uri.parse(data.iconUrl));
        }
        mTvCampDesc.setText(data.campTitle);
        mLayoutStoryTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CampInfoActivity.startActivity(CampClockHistoryActivity.this, data.campId, data.stageId, data.productId);
            }
        });
        if (data.campSignConfVo != null) {
            // The camp title is passed as the second argument. initClockInTopView calls it time
            // and forwards it to postClockIn as the camp title.
            initClockInTopView(data.campSignConfVo.signStatus,data.campTitle);
            mTvClockInText.setText(data.campSignConfVo.signDesc);
        }
    }

    /**
     * Sets the title button from the sign status: 0 shows the clock-in window times, 1 a clock-in
     * button, 2 an already-clocked-in label and 3 a finished label. Other values change nothing,
     * and only status 1 attaches a click listener.
     */
    private void initClockInTopView(int status,String time) {
        switch (status) {
            case 0:
                mLayoutTitle.setClickButtonVisibility(View.VISIBLE);
                // Every status except 1 uses button style 2; status 1 uses style 1.
                mLayoutTitle.switchBtnStatus(2);
                if (mHeaderData.campSignConfVo != null) {
                    mLayoutTitle.setButtonText(getString(R.string.trainingcamp_clock_duration_time, mHeaderData.campSignConfVo.signOpenTime, mHeaderData.campSignConfVo.signCloseTime));
                }
                break;
            case 1:
                mLayoutTitle.switchBtnStatus(1);
                mLayoutTitle.setButtonText(getString(R.string.trainingcamp_clockin));
                // The 58 by 18 dp button size is converted to pixels for the current screen
                // density.
                mLayoutTitle.setButtonSize(DeviceUtil.dp2px(CampClockHistoryActivity.this,58f), DeviceUtil.dp2px(CampClockHistoryActivity.this,18f));
                mLayoutTitle.setOnBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CampClockInActivity.postClockIn(CampClockHistoryActivity.this, mStageId, time, new CampClockInActivity.ClockInListener() {
                            @Override
                            public void onPostClockInResult(CampCommentItemData data) {
                                // After a successful clock-in the button switches to the
                                // clocked-in state at once. The header and the list are then
                                // reloaded from the server, and the header reload can set the
                                // status again.
                                initClockInTopView(2,time);
                                queryHeaderData();
                                queryListData();
                            }
                        });
                    }
                });
                break;
            case 2:
                mLayoutTitle.switchBtnStatus(2);
                mLayoutTitle.setButtonText(getString(R.string.trainingcamp_already_clockin));
                break;
            case 3:
                mLayoutTitle.setClickButtonVisibility(View.VISIBLE);
                mLayoutTitle.switchBtnStatus(2);
                mLayoutTitle.setButtonText(getString(R.string.trainingcamp_finished));
                break;
            default:
                break;
        }
    }
}
