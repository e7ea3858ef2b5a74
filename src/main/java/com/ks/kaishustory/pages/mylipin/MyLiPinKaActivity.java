/*
 * Lists the user's gift cards page by page from HttpRequestHelper.getMyLipinList, and links to
 * MyLiPinShopActivity from the header button and from the empty view. onRefresh and onLoadMore
 * both go through getOrderList, which shares page and bCanloadMore with them: page counts the
 * pages already loaded, and each request asks for page + 1. An empty or failed first page gets a
 * full-screen state, while later pages use the adapter's load-more states. A new intent reloads
 * from the first page.
 */
package com.ks.kaishustory.pages.mylipin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.MyLiPinKaRecylcerAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnRecycleViewActivity;
import com.ks.kaishustory.bean.MyLipinKaBeanData;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpResultCallBack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * @desc 我的礼品卡
 */
public class MyLiPinKaActivity extends BaseCommonAudioColumnRecycleViewActivity {

    private MyLiPinKaRecylcerAdapter mAdapter;


    /**
     * Sets page_size to 10, which getOrderList sends and compares against, and builds the adapter
     * once with its load-more callback and item touch listener.
     */
    @Override
    protected BaseQuickAdapter<MyLipinKaBeanData.LPCard, BaseViewHolder> getAdapter() {
        page_size = 10;
        if (mAdapter == null) {
            mAdapter = new MyLiPinKaRecylcerAdapter(context);
            mAdapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(mAdapter.innerItemListener);
        }
        return mAdapter;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected boolean isSwipteBackEnable() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ks_common_recyclerview;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        AnalysisBehaviorPointRecoder.my_gift_card_show();
        TextView tvTitle = (TextView) findViewById(R.id.tv_header_right);
        if (tvTitle != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("礼品卡商城");
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MyLiPinKaActivity.this, MyLiPinShopActivity.class));
                }
            });
        }

        // The loading dialog shown here is closed by the request callback's onReqFailureFinally.
        showLoadingDialog();
        onRefresh();
    }


    @Override
    protected String getTitleName() {
        return "礼品卡";
    }



    @Override
    protected String getUmPageName() {
        return "礼品卡";
    }


    /**
     * When the last page came back short, stops the load-more footer without sending a request.
     */
    @Override
    public void onLoadMore() {
        if (!bCanloadMore) {
            adapterLoadComplete();
            return;
        }
        getOrderList(false);
    }

    /**
     * Starts again from page 0 and blocks load-more until the first page returns.
     */
    public void onRefresh() {
        page = 0;
        bCanloadMore = false;
        getOrderList(true);
    }

    /**
     * Requests page + 1 with page_size items; isRefresh decides whether the results replace the
     * list or are appended to it.
     */
    private void getOrderList(final boolean isRefresh) {
        HttpRequestHelper.getMyLipinList(page + 1, page_size, new HttpResultCallBack<MyLipinKaBeanData>() {
            @Override
            protected void onDataSuccess(MyLipinKaBeanData data) {
                endFreshingView();
                List<MyLipinKaBeanData.LPCard> list = data.lpCards;
                //返回满一页时才允许继续加载
                bCanloadMore = list != null && list.size() >= page_size;
                // Example with page_size 10: 10 cards move page to 1 and allow load-more, which
                // asks for page 2; 4 cards there turn paging off.
                page = page + 1;
                if (isRefresh) {
                    adapterFresh(list);
                } else {
                    adapterLoadMore(list);
                }
            }

            @Override
            protected void onDataEmpty() {
                endFreshingView();
                bCanloadMore = false;
                // An empty load-more page adds nothing and closes the footer; an empty refresh
                // shows the empty view with a button to the shop.
                if (!isRefresh) {
                    adapterLoadMore(new ArrayList<MyLipinKaBeanData.LPCard>());
                } else {
                    adapterEmptyWithoutTabLayout(R.mipmap.icon_empty_giftcard, "还没有购买过礼品卡哦~", true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MyLiPinKaActivity.this, MyLiPinShopActivity.class));
                        }
                    });
                }
            }

            @Override
            protected void onReqFailure(Throwable error, String msg) {
                endFreshingView();
                if (MyLiPinKaActivity.this.isFinishing()) {
                    return;
                }
                // page > 0 means earlier pages are on screen, so only the footer shows the error;
                // because onRefresh resets page to 0, a failed refresh always gets the full-screen
                // network error with a retry.
                if (page > 0) {
                    adapterLoadError();
                    return;
                }
                adapterNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
            }

            @Override
            protected void onReqFailureFinally() {
                // Skipped once the activity is finishing.
                if (MyLiPinKaActivity.this.isFinishing()) {
                    return;
                }
                MyLiPinKaActivity.this.dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reopening the page with a new intent reloads from the first page.
        onRefresh();
    }

    @Override
    protected int marginBottom(String autoTag) {
        return -1;
    }

    /**
     * Shows the same empty state as an empty first page, but only while the list has no items.
     */
    @Subscribe
    public void onEventNotifyData(NotifyChangeEvent notifyevent) {
        if (mAdapter == null || mAdapter.getData() == null || mAdapter.getData().size() == 0) {
            adapterEmptyWithoutTabLayout(R.mipmap.icon_empty_giftcard, "还没有购买过礼品卡哦~", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MyLiPinKaActivity.this, MyLiPinShopActivity.class));
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        // Records the leave event before the base teardown.
        AnalysisBehaviorPointRecoder.my_gift_card_back();
        super.onDestroy();
    }

}
