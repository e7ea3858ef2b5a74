/*
 * Lets the user write and submit the homework for one training-camp course. The camp, stage and
 * course ids arrive in the intent, but only the course id and the trimmed text go to
 * HttpRequestHelper.addCampHomework. On a reply with errcode 0 it posts a CommitSuccessEvent on
 * the bus and closes. Otherwise it shows the server's message, or a generic failure toast.
 */
package com.ks.kaishustory.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivityBottomBar;
import com.ks.kaishustory.bean.trainingcamp.CampCommentBean;
import com.ks.kaishustory.event.CommitSuccessEvent;
import com.lidroid.xutils.exception.HttpException;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.StringRequestListener;
import com.ks.kaishustory.utils.BusProvider;

/**
 * 写作业: 训练营一节课的作业, 交了之后通知列表刷新
 */
public class WriteRecitationContainerAvivity extends KSAbstractActivityBottomBar {

    private String mCampId;
    private String mStageId;
    private String mCourseId;
    private EditText mEtContent;

    public static void startFromTrainingCamp(Context context, String campId, String stageId, String courseId) {
        Intent intent = new Intent(context, WriteRecitationContainerAvivity.class);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK, since Android refuses to start an
        // activity from it otherwise.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("camp_id", campId);
        intent.putExtra("stage_id", stageId);
        intent.putExtra("course_id", courseId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_write_homework;
    }

    @Override
    protected String getTitleName() {
        return "写作业";
    }

    @Override
    protected String getUmPageName() {
        return "写作业";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mCampId = getIntent().getStringExtra("camp_id");
        mStageId = getIntent().getStringExtra("stage_id");
        mCourseId = getIntent().getStringExtra("course_id");
        mEtContent = (EditText) findViewById(R.id.et_homework_content);
        findViewById(R.id.btn_homework_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void commit() {
        // The text is trimmed, so whitespace-only input counts as empty and is refused with a
        // toast before any request is sent.
        String content = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast(getString(R.string.discuss_input_string_null));
            return;
        }
        // The loading dialog is dismissed on both reply paths, success and error.
        showLoadingDialog();
        HttpRequestHelper.addCampHomework(content, mCourseId, new StringRequestListener() {
            @Override
            public void onSuccess(String result) {
                dismissLoadingDialog();
                // A null parse result shows the generic failure text; a parsed reply with a
                // nonzero errcode shows the server's errmsg instead.
                CampCommentBean data = CampCommentBean.parse(result);
                if (data != null && data.errcode == 0) {
                    // The event is posted before finish, so its subscribers hear of the submission
                    // while this screen still exists.
                    BusProvider.getInstance().post(new CommitSuccessEvent(3, false));
                    finish();
                } else {
                    toast(data == null ? getString(R.string.discuss_comment_fail) : data.errmsg);
                }
            }

            @Override
            public void onError(HttpException error) {
                dismissLoadingDialog();
                // A network error shows only the generic failure text, without the error's
                // details.
                toast(getString(R.string.discuss_comment_fail));
            }
        });
    }
}
