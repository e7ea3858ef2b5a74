/*
 * Shows a training camp stage's own course page: the opening ceremony, the enrolment notice,
 * today's check-in and the stage's lessons. Data can arrive before or after the view is created,
 * so both initView and refreshCourseData call bind once both mData and mRoot are set, and bind
 * rebuilds everything from mData each time. Tapping an entry opens the matching camp page with the
 * camp and stage ids last given.
 */
package com.ks.kaishustory.pages.xly;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.fragment.AbstractFatherFragment;
import com.ks.kaishustory.bean.smallknowledge.XLYCard;
import com.ks.kaishustory.bean.trainingcamp.CampCourseItemData;
import com.ks.kaishustory.bean.trainingcamp.MyCouseDeatailData;
import com.ks.kaishustory.pages.trainingcamp.CampClockInActivity;
import com.ks.kaishustory.pages.trainingcamp.CampCourseDetailActivity;

import java.util.List;

/**
 * 训练营详情的"我的课程": 开学典礼、入学须知、今日打卡和这一期的课
 */
public class CampDetailCourseListFragment extends AbstractFatherFragment {

    private MyCouseDeatailData mData;
    private long mCampId;
    private int mStageId;
    /**
     * Set by the host before a refresh; bind uses it once and clears it.
     */
    private boolean mNeedScrollToProduct;
    /**
     * Kept so the host can close the notice dialog; replaced each time the notice is opened.
     */
    private Dialog mCardDialog;
    private View mRoot;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_camp_course_list;
    }

    @Override
    protected void initView(View view) {
        mRoot = view;
        if (mData != null) {
            bind();
        }
    }

    public void refreshCourseData(MyCouseDeatailData data, long campId, String title, int stageId) {
        mData = data;
        mCampId = campId;
        mStageId = stageId;
        // Before initView there is no root yet; the data is kept and initView binds it.
        if (mRoot != null) {
            bind();
        }
    }

    /** 下次刷新后滚到课程列表 */
    public void setNeedScrollToProduct(boolean need) {
        mNeedScrollToProduct = need;
    }

    /** 关掉入学须知 */
    public void dissMissCardDialog() {
        if (mCardDialog != null && mCardDialog.isShowing()) {
            mCardDialog.dismiss();
        }
        // The reference is dropped even when the dialog was already closed, so the next call does
        // nothing.
        mCardDialog = null;
    }

    private void bind() {
        final MyCouseDeatailData.SignInfoBean sign = mData.getSignInfo();
        final MyCouseDeatailData.StageCremonyInfoBean ceremony = mData.getStageCremonyInfo();
        // The product id is only known when the host is the camp detail activity; elsewhere
        // lessons open with null.
        final String productId = getActivity() instanceof TrainingCampDetailActivity
                ? ((TrainingCampDetailActivity) getActivity()).getProductId() : null;

        mRoot.findViewById(R.id.tv_camp_ceremony).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are read when tapped, so a later refreshCourseData changes where the
                // button leads.
                SchoolOpenActivity.startActivity(getActivity(), String.valueOf(mCampId), String.valueOf(mStageId));
            }
        });
        // Without ceremony data the notice entry is hidden, since its card is built from that
        // data.
        mRoot.findViewById(R.id.tv_camp_notice).setVisibility(ceremony == null ? View.GONE : View.VISIBLE);
        mRoot.findViewById(R.id.tv_camp_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XLYCard card = new XLYCard();
                card.imgurl = ceremony.getEnrolmentNotice();
                card.qrCodeUrl = ceremony.getSmallProgramCodeUrl();
                card.campId = ceremony.getCampId();
                mCardDialog = EntranceNoticeDialog.showEntranceNoticeDialog(getActivity(), card, true);
            }
        });

        TextView signStatus = (TextView) mRoot.findViewById(R.id.tv_camp_sign_status);
        View signLayout = mRoot.findViewById(R.id.layout_camp_sign);
        signLayout.setVisibility(sign == null ? View.GONE : View.VISIBLE);
        if (sign != null) {
            // 0 未到打卡时间 1 可打卡 2 已打卡 3 已结束
            String[] states = {"未到打卡时间", "去打卡", "今日已打卡", "打卡已结束"};
            // Status values outside 0 to 3 show an empty label instead of failing on the array.
            signStatus.setText(sign.getSignStatus() >= 0 && sign.getSignStatus() < states.length ? states[sign.getSignStatus()] : "");
            signLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CampClockInActivity.startActivity(getActivity(), sign);
                }
            });
        }

        LinearLayout lessons = (LinearLayout) mRoot.findViewById(R.id.ll_camp_lessons);
        // Rows are removed first because bind runs on every refresh; otherwise lessons would
        // repeat.
        lessons.removeAllViews();
        List<CampCourseItemData> list = mData.getCampStageCourseInfo() == null ? null
                : mData.getCampStageCourseInfo().getCampStageCourseVoList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                final CampCourseItemData item = list.get(i);
                View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_camp_lesson, lessons, false);
                ((TextView) row.findViewById(R.id.tv_lesson_name)).setText("第" + (i + 1) + "课 " + item.getCourseName());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CampCourseDetailActivity.startActivity(getActivity(), item.getCourseId(), mCampId, mStageId,
                                productId, item.getCourseUrl());
                    }
                });
                lessons.addView(row);
            }
        }
        if (mNeedScrollToProduct) {
            mNeedScrollToProduct = false;
            // Asks the scrolling parents to bring the whole lesson list on screen, using the
            // list's own current size.
            lessons.requestRectangleOnScreen(new android.graphics.Rect(0, 0, lessons.getWidth(), lessons.getHeight()));
        }
    }
}
