/*
 * Lists the albums for one tag, or for no tag when the intent carries none, in pages of 15 on the
 * shared recycler-view base activity. startActivity puts the TagBean into the intent, and initView
 * reads it back before the base setup runs. Both onRefresh and onLoadMore send the tag id to
 * moreAblumStoryList with page + 1. Each response sets page and bCanloadMore from the server;
 * refresh replaces the list or shows an empty state, and load-more appends. A pay-success event
 * marks the paid products in the adapter.
 */
package com.ks.kaishustory.pages.simple;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.MoreQinziAblumListAdapter;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnRecycleViewActivity;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.TagAblumListEntity;
import com.ks.kaishustory.bean.TagBean;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.StringHttpResponseHandler;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MoreQinziAblumListActivity extends BaseCommonAudioColumnRecycleViewActivity<AblumBean> {


    private MoreQinziAblumListAdapter adapter;

    private TagBean mTagBean;


    @Override
    protected void initContentView(Bundle savedInstanceState) {


        showFreshingView();
        onRefresh();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Read before super.initView, so mTagBean is already set when the base setup runs.
        mTagBean = (TagBean) getIntent().getSerializableExtra("tagBean");
        super.initView(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_more_qinzi_abum_list;
    }

    @Override
    protected String getTitleName() {
        // Without a tag the title falls back to the fixed text; otherwise the tag's own name is
        // used.
        if (mTagBean == null)
            return "更多专栏";
        else
            return mTagBean.getTagname();
    }

    @Override
    protected String getUmPageName() {
        return "更多专栏";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected BaseQuickAdapter<AblumBean, BaseViewHolder> getAdapter() {
        // page_size is set on every call, so requests use 15 only once the base class has asked
        // for the adapter.
        page_size=15;
        // Created once, so the load-more listener and the touch listener are attached a single
        // time.
        if (adapter == null) {
            adapter = new MoreQinziAblumListAdapter();
            adapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);

        }
        return adapter;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }


    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        // With nothing more to load, the footer is closed and the spinner stopped without sending
        // a request.
        if (bCanloadMore == false) {

            adapterLoadComplete();
            endFreshingView();
            return;
        }

        // An empty tag id is sent when no tag was passed in.
        String tagid = "";
        if (mTagBean != null) {
            tagid = mTagBean.getTagid();
        }

        HttpRequestHelper.moreAblumStoryList(tagid, page + 1, page_size, new StringHttpResponseHandler<TagAblumListEntity>(new TagAblumListEntity(), this) {
            @Override
            protected void onHttpResponseWithFilter(TagAblumListEntity resultCode) {
                if (resultCode == null) {
                    endFreshingView();
                    return;
                }
                if (resultCode.ablumlist == null) {
                    endFreshingView();
                    return;
                }
                //更新数据
                bCanloadMore = resultCode.cancontinued;
                // The server's page number is kept, so the next load-more asks for that number
                // plus one.
                page = resultCode.page;
                // Null responses are dropped silently here.
                adapterLoadMore(resultCode.ablumlist);
            }

            @Override
            public void onFinish() {
                endFreshingView();
            }

            @Override
            protected void onHttpResponeErr(Object obj) {
                endFreshingView();
                // A failed later page only marks load-more as failed; the items already shown
                // stay.
                adapterLoadError();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRefresh() {
        // Page 0 makes the request below ask for page 1.
        page = 0;

        String tagid = "";
        if (mTagBean != null) {
            tagid = mTagBean.getTagid();
        }
        HttpRequestHelper.moreAblumStoryList(tagid, page + 1, page_size, new StringHttpResponseHandler<TagAblumListEntity>(new TagAblumListEntity(), this) {
            @Override
            protected void onHttpResponseWithFilter(TagAblumListEntity resultCode) {
                // The spinner stops on every answer before the checks, so a null answer only stops
                // it.
                endFreshingView();
                if (resultCode == null) {
                    return;
                }
                //更新数据
                bCanloadMore = resultCode.cancontinued;
                page = resultCode.page;
                // A missing list and an empty list both end in the same empty state with its text.
                if (resultCode.ablumlist == null) {
                    adapterEmptyWithoutTabLayout(0, "暂无内容", false, null);
                    return;
                }
                if (!resultCode.ablumlist.isEmpty()) {
                    adapterFresh(resultCode.ablumlist);
                } else {
                    adapterEmptyWithoutTabLayout(0, "暂无内容", false, null);
                }
            }

            @Override
            protected void onHttpResponeErr(Object obj) {
                endFreshingView();
                // Retrying calls onRefresh again, which starts over from page 1.
                adapterNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MoreQinziAblumListActivity.this.onRefresh();
                    }
                });
            }
        });
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        // EventBus handler for a finished payment. It forwards the paid product ids to the
        // adapter, and ignores an empty list or an adapter not yet created.
        List productids = event.productids;

        if (productids == null || productids.size() == 0 || adapter == null)
            return;
        adapter.notifyItemChangeBuyed(productids);
    }

    /**
     * The extra key must match the one initView reads, or the screen opens with no tag.
     */
    public static void startActivity(Context context, TagBean bean) {
        Intent intent = new Intent(context, MoreQinziAblumListActivity.class);
        intent.putExtra("tagBean", bean);
        context.startActivity(intent);
    }

}
