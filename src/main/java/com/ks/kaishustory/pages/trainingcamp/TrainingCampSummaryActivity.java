/*
 * Shows a camp's summary of today's check-ins and submitted homework, with the viewer's role.
 * startActivity packs the camp id and user type into the intent. initView reads them back, labels
 * the role, then asks the server for the summary and fills the three text views from the JSON
 * reply. A loading dialog covers the request and is dismissed on both the success and the failure
 * path.
 */
package com.ks.kaishustory.pages.trainingcamp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivityBottomBar;
import com.ks.kaishustory.request.HttpRequestCallBack;
import com.ks.kaishustory.request.HttpRequestHelper;

/**
 * 班主任/助教看的营概况: 今天打卡人数和作业数
 */
public class TrainingCampSummaryActivity extends KSAbstractActivityBottomBar {

    private String mCampId;
    private int mUserType;
    private TextView mTvTitle;
    private TextView mTvRole;
    private TextView mTvSignCount;
    private TextView mTvHomeworkCount;

    /**
     * The extra keys must match the literals initView reads back; a renamed key would silently
     * give a null camp id or user type 0.
     */
    public static void startActivity(Context context, String campId, int userType, String productId) {
        Intent intent = new Intent(context, TrainingCampSummaryActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("camp_id", campId);
        intent.putExtra("user_type", userType);
        intent.putExtra("product_id", productId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_training_camp_summary;
    }

    @Override
    protected String getTitleName() {
        return "营概况";
    }

    @Override
    protected String getUmPageName() {
        return "营概况";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mCampId = getIntent().getStringExtra("camp_id");
        // A missing extra gives 0, which the role label below shows as a student.
        mUserType = getIntent().getIntExtra("user_type", 0);
        mTvTitle = (TextView) findViewById(R.id.tv_summary_title);
        mTvRole = (TextView) findViewById(R.id.tv_summary_role);
        mTvSignCount = (TextView) findViewById(R.id.tv_summary_sign_count);
        mTvHomeworkCount = (TextView) findViewById(R.id.tv_summary_homework_count);
        // Maps 1 to teacher and 2 to assistant; every other value, including the default 0, shows
        // as student.
        mTvRole.setText(mUserType == 1 ? "老师" : mUserType == 2 ? "助教" : "学员");
        showLoadingDialog();
        // The reply is a raw JSONObject, so each field is read by name; the view fields must
        // already be bound above, because the callback writes to them.
        HttpRequestHelper.getCampSummary(mCampId, new HttpRequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                dismissLoadingDialog();
                mTvTitle.setText(result.getString("campTitle"));
                // fastjson's getIntValue yields 0 for a missing key, so an absent count reads
                // "今日打卡 0 人" rather than failing.
                mTvSignCount.setText("今日打卡 " + result.getIntValue("signCount") + " 人");
                mTvHomeworkCount.setText("已交作业 " + result.getIntValue("homeworkCount") + " 份");
            }

            @Override
            public void onFailure(String error) {
                dismissLoadingDialog();
                // The error text is shown as given; the title and counts keep their layout
                // defaults.
                toast(error);
            }
        });
    }
}
