/*
 * Lists the user's homework for one camp, with no list header. The launcher packs the camp, stage
 * and product ids as extras, and getIntentData reads them back, putting the stage id into
 * mContentId. Loading stops when the camp id is 0. onCreate refreshes only when the network is
 * available; otherwise it shows the no-data layout through updateListTotalCount(0). A
 * delete-comment event triggers another refresh 300 ms later.
 */
package com.ks.kaishustory.pages.trainingcamp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.event.DeleteCommentEvent;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.ToastUtil;

import org.greenrobot.eventbus.Subscribe;

public class MyHomeWorkActivity extends BaseTrainingCampListActivity {
    private final String MY_HOMEWORK_TITLE = "我的作业";

    /**
     * The extra keys written here must match the keys read in getIntentData.
     */
    public static void startAcitivity(Context activity, int campId, int stageId, String productId) {
        Intent intent = new Intent(activity, MyHomeWorkActivity.class);
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("param_camp_id", campId);
        intent.putExtra("param_stege_id", stageId);
        intent.putExtra("param_product_id", productId);
        activity.startActivity(intent);
    }

    @Override
    protected void inflateListRecycleViewHeader() {
    }

    @Override
    protected void queryHeaderData() {
    }

    @Override
    protected void setContentViewBefore() {
        super.setContentViewBefore();
        // Content type 3, show type 2, homework on and no recycler header, which leaves both
        // header hooks above empty.
        mContentType = 3;
        mShowType = 2;
        mHasHomeWork = true;
        mHasRecycleHeader = false;
    }

    @Override
    protected String getTitleName() {
        return MY_HOMEWORK_TITLE;
    }

    protected String getUmPageName() {
        return MY_HOMEWORK_TITLE;
    }

    @Override
    protected boolean canBackPressed() {
        // Logs the back analytics event and then always allows the back press.
        AnalysisBehaviorPointRecoder.list_home_work_back();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDefaultListTopView();
        if (getIntentData()) {
            return;
        }
        // Without a network, no request is made and the list is treated as empty, so the no-data
        // layout appears.
        if (CommonUtils.isNetworkAvailable()) {
            showLoadingDialog();
            onRefresh();
        } else {
            updateListTotalCount(0);
        }
    }

    /**
     * Missing extras default to 0, or null for the product id. The stage id goes into mContentId.
     * Returns true, after a toast, only when the camp id is 0; otherwise it logs the show event
     * and returns false.
     */
    private boolean getIntentData() {
        mCampId = getIntent().getIntExtra("param_camp_id", 0);
        mContentId = getIntent().getIntExtra("param_stege_id", 0);
        mProductId = getIntent().getStringExtra("param_product_id");
        if (mCampId == 0) {
            ToastUtil.showMessage("数据获取异常");
            return true;
        } else {
            AnalysisBehaviorPointRecoder.homework_common_event("show", mProductId, String.valueOf(mContentId), String.valueOf(mCampId));
            return false;
        }
    }

    /**
     * A total of 0 shows the inherited no-data layout and any other total hides it. A null layout
     * is skipped.
     */
    @Override
    protected void updateListTotalCount(int total) {
        if (total==0){
            if (mLayoutGlobalNoData!=null){
                mLayoutGlobalNoData.setVisibility(View.VISIBLE);
            }
        }else if (mLayoutGlobalNoData!=null){
            mLayoutGlobalNoData.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus handler for a deleted comment. It refreshes the list after a 300 ms delay and does
     * nothing when the event or mHandler is null.
     */
    @Subscribe

    public void onHomeworkDeleteEvent(DeleteCommentEvent deleteEvent) {
        if (deleteEvent==null||mHandler==null){
            return;
        }

        mHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        },300);

    }
}
