/*
 * Handles a list page's next-page request. Each response, cached or not, goes to the subclass's
 * onPageResult. A failure only marks the list's load-more footer as failed, and the rows already
 * shown stay as they are.
 */
package com.ks.kaishustory.pages.simple;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.base.activity.impl.RecycleViewActivityTwinklingRefresh;
import com.ks.kaishustory.request.KsstoryResponseListener;

import java.util.List;

/**
 * 列表页下一页的请求回调：拿到一页数据交给 onPageResult；失败时列表底部显示加载失败（点了重试）
 */
public abstract class NetworkLoadMoreListListener<T> extends KsstoryResponseListener<List<T>> {

    private final RecycleViewActivityTwinklingRefresh page;

    public NetworkLoadMoreListListener(RecycleViewActivityTwinklingRefresh page) {
        this.page = page;
    }

    protected abstract void onPageResult(List<T> result);

    @Override
    public void onResponse(List<T> response, boolean isCache) {
        onPageResult(response);
    }

    @Override
    public void onFail(Throwable error) {
        RecyclerView list = page.getRecyclerView();
        // Only a BaseQuickAdapter can show the load-more failure. With no list, or with another
        // adapter type, the failure passes without any visible sign.
        if (list != null && list.getAdapter() instanceof BaseQuickAdapter) {
            ((BaseQuickAdapter) list.getAdapter()).loadMoreFail();
        }
    }
}
