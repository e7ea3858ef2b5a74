/*
 * Handles a list page's first-page request. Each response goes to the subclass's onPageResult. A
 * failure covers the page with the network-error view, and its retry button reruns the page's own
 * onRefresh.
 */
package com.ks.kaishustory.pages.simple;

import android.view.View;

import com.ks.kaishustory.base.activity.impl.RecycleViewActivityTwinklingRefresh;
import com.ks.kaishustory.request.KsstoryResponseListener;

import java.util.List;

/**
 * 列表页第一页的请求回调：拿到一页数据交给 onPageResult；失败时盖上网络错误页，点重试重新刷新
 */
public abstract class NetworkFreshListListener<T> extends KsstoryResponseListener<List<T>> {

    private final RecycleViewActivityTwinklingRefresh page;

    public NetworkFreshListListener(RecycleViewActivityTwinklingRefresh page) {
        this.page = page;
    }

    protected abstract void onPageResult(List<T> result);

    @Override
    public void onResponse(List<T> response, boolean isCache) {
        onPageResult(response);
    }

    @Override
    public void onFail(Throwable error) {
        // A finishing page gets no error view, so nothing is drawn over a closing screen.
        if (page.isFinishing()) {
            return;
        }
        page.showNetworkErrorPage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.onRefresh();
            }
        });
    }
}
