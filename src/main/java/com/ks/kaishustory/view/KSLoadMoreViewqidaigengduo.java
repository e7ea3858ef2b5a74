package com.ks.kaishustory.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.ks.kaishustory.R;

/**
 * 加载更多的行, whose end reads "更多内容，敬请期待" (more to come) instead of "no more data".
 */
public class KSLoadMoreViewqidaigengduo extends LoadMoreView {

    /**
     * The layout must contain all three ids below. The load-end view is the one reading
     * "更多内容，敬请期待".
     */
    @Override
    public int getLayoutId() {
        return R.layout.view_load_more_qidai;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
