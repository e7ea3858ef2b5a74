/*
 * Fills a vertical container with intro rows built from maps that carry "title" and "content". A
 * row whose map has "freeCourseId" opens that free preview lesson when tapped, and the page can
 * scroll to it. The data and the view can arrive in either order: refreshDescDatas stores the data
 * and binds if the view exists, and initView binds if the data exists. So bind runs once both are
 * present and again on every later refresh.
 */
package com.ks.kaishustory.pages.xly;

import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.fragment.AbstractFatherFragment;
import com.ks.kaishustory.pages.trainingcamp.CampCourseDetailActivity;

import java.util.List;
import java.util.Map;

/**
 * 训练营详情的"简介": 营的介绍段落, 有试看课的段落点开试看
 */
public class TrainingCampDescFragment extends AbstractFatherFragment {

    /**
     * A raw list; bind skips any item that is not a Map.
     */
    private List mLayouts;
    /**
     * A one-shot request: bind clears it after scrolling, so later rebinds do not scroll again.
     */
    private boolean mScrollToFreeLook;
    private View mRoot;
    /**
     * The last row built that has a freeCourseId; it is reset on each bind, so if several rows
     * qualify, the last one wins.
     */
    private View mFreeLookView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_camp_desc;
    }

    @Override
    protected void initView(View view) {
        mRoot = view;
        if (mLayouts != null) {
            bind();
        }
    }

    /**
     * @param layouts        介绍段落: {"title","content"}, 试看段落带 "freeCourseId"
     * @param scrollToFree   填好后滚到试看段落
     */
    public void refreshDescDatas(List layouts, boolean scrollToFree) {
        mLayouts = layouts;
        mScrollToFreeLook = scrollToFree;
        if (mRoot != null) {
            bind();
        }
    }

    public void scrollToFreeLook() {
        // Does nothing unless the root view is a NestedScrollView and a preview row exists; the
        // scroll target is that row's top within its parent.
        if (mFreeLookView != null && mRoot instanceof NestedScrollView) {
            ((NestedScrollView) mRoot).smoothScrollTo(0, mFreeLookView.getTop());
        }
    }

    /** 简介页自己不拦返回键 */
    public boolean onBackPressed() {
        return true;
    }

    private void bind() {
        LinearLayout container = (LinearLayout) mRoot.findViewById(R.id.ll_camp_desc);
        // Clearing first makes a refresh replace the rows instead of appending a second copy.
        container.removeAllViews();
        mFreeLookView = null;
        for (Object o : mLayouts) {
            if (!(o instanceof Map)) {
                continue;
            }
            final Map item = (Map) o;
            // The row is not attached here so that it takes the container's layout params; it is
            // added at the end of the loop.
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_camp_desc, container, false);
            ((TextView) row.findViewById(R.id.tv_desc_title)).setText(String.valueOf(item.get("title")));
            ((TextView) row.findViewById(R.id.tv_desc_content)).setText(String.valueOf(item.get("content")));
            final Object freeCourseId = item.get("freeCourseId");
            if (freeCourseId != null) {
                mFreeLookView = row;
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host must be TrainingCampDetailActivity; the cast supplies the
                        // product id for the lesson page.
                        TrainingCampDetailActivity page = (TrainingCampDetailActivity) getActivity();
                        // Parsing through Double accepts both "42" and "42.0" and truncates to the
                        // long 42.
                        CampCourseDetailActivity.startActivity(page, (long) Double.parseDouble(String.valueOf(freeCourseId)),
                                0, 0, page.getProductId(), true);
                    }
                });
            }
            container.addView(row);
        }
        // Runs after all rows are added, so mFreeLookView is already set when the scroll happens.
        if (mScrollToFreeLook) {
            mScrollToFreeLook = false;
            scrollToFreeLook();
        }
    }
}
