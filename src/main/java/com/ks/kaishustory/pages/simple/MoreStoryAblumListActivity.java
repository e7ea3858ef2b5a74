/*
 * Shows a paged list of albums from one of two sources: a keyword search when launched in search
 * mode, otherwise the album list for a tag whose id may be empty. startActivity packs the mode,
 * keyword and tag into the intent, initView unpacks them, and initContentView triggers the first
 * refresh. onRefresh and onLoadMore share the page counter and the bCanloadMore flag with the base
 * class, and both choose the search or tag request from isFromSearch. A payment event passes
 * bought product ids to the adapter.
 */
package com.ks.kaishustory.pages.simple;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.MoreAblumListAdapter;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnRecycleViewActivity;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.TagBean;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MoreStoryAblumListActivity extends BaseCommonAudioColumnRecycleViewActivity<AblumBean> {

    private MoreAblumListAdapter adapter;
    private boolean isFromSearch;
    private String keyWord;
    private TagBean mTagBean;

    /**
     * The three extras use the same keys initView reads back; data may be null, in which case the
     * title falls back to the keyword or the default text.
     */
    public static void startActivity(Context context, TagBean data, boolean isSearchType, String searchKey) {
        Intent intent = new Intent(context, MoreStoryAblumListActivity.class);
        intent.putExtra("isSearchType", isSearchType);
        intent.putExtra("searchKey", searchKey);
        intent.putExtra("tagBean", data);
        context.startActivity(intent);
    }

    @Override
    protected BaseQuickAdapter<AblumBean, BaseViewHolder> getAdapter() {
        // Every call resets page size to 15, the figure both request paths use as the full-page
        // threshold; the adapter and its listeners are created only on the first call, so the item
        // touch listener is added once.
        page_size = 15;
        if (adapter == null) {
            adapter = new MoreAblumListAdapter();
            adapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
        }
        return adapter;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_more_story_list;
    }

    @Override
    protected String getTitleName() {
        // A tag name takes priority; without a tag the search keyword is used, and an empty or
        // null keyword falls back to the fixed default title.
        if (mTagBean == null) {
            return TextUtils.isEmpty(keyWord) ? "更多专辑" : keyWord;
        } else {
            return mTagBean.getTagname();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The extras are read before delegating to super.initView, so the fields are already set
        // for any overridden getter the base setup calls.
        keyWord = getIntent().getStringExtra("searchKey");
        isFromSearch = getIntent().getBooleanExtra("isSearchType", false);
        mTagBean = (TagBean) getIntent().getSerializableExtra("tagBean");
        super.initView(savedInstanceState);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        showFreshingView();
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
    }

    @Override
    protected String getUmPageName() {
        return "更多专辑";
    }

    @Override
    public void onRefresh() {
        // Page is reset to 0 so the request asks for page + 1 = 1; on success it is set to 1
        // directly, which makes the next onLoadMore ask for page 2.
        page = 0;
        if (isFromSearch) {
            com.ks.kaishustory.request.HttpRequestHelper.searchMoreAblumStoryList(keyWord, page + 1, page_size, new NetworkFreshListListener<AblumBean>(this) {
                @Override
                protected void onPageResult(List<AblumBean> result) {
                    endFreshingView();
                    if (result != null) {
                        page = 1;
                        // A full page means more may exist: with page_size 15, a result of 15
                        // items enables load-more, while 9 items are taken as the last page and
                        // disable it.
                        bCanloadMore = result.size() >= page_size;
                        removeEmptyView();
                        adapter.setNewData(result);
                        if (result.size() >= page_size) {
                            adapter.setEnableLoadMore(true);
                        } else {
                            adapter.setEnableLoadMore(false);
                        }
                    } else {
                        // A null result shows the empty view instead of replacing the list.
                        adapterEmpty();
                    }
                }

            });
        } else {
            // Without a tag the request goes out with an empty tag id.
            String tagId = "";
            if (mTagBean != null)
                tagId = mTagBean.getTagid();
            HttpRequestHelper.moreAblumStoryList(tagId, page + 1, page_size, new NetworkFreshListListener<AblumBean>(this) {
                @Override
                protected void onPageResult(List<AblumBean> result) {
                    endFreshingView();
                    if (result != null) {
                        page = 1;
                        bCanloadMore = result.size() >= page_size;
                        removeEmptyView();
                        adapter.setNewData(result);
                        if (result.size() >= page_size) {
                            adapter.setEnableLoadMore(true);
                        } else {
                            adapter.setEnableLoadMore(false);
                        }
                    } else {
                        adapterEmpty();
                    }
                }


            });
        }
    }

    @Override
    protected void onLoadMore() {
        super.onLoadMore();
        // bCanloadMore comes from the last refresh or load; when false, the load-more footer is
        // completed and no request is sent.
        if (bCanloadMore) {
            if (isFromSearch) {
                HttpRequestHelper.searchMoreAblumStoryList(keyWord, page + 1, page_size, new NetworkLoadMoreListListener<AblumBean>(this) {
                    @Override
                    protected void onPageResult(List<AblumBean> result) {
                        endFreshingView();
                        if (result != null) {
                            // Page advances only when a page arrives, so a null result leaves it
                            // unchanged and the same page is asked for next time. Example: after a
                            // refresh page is 1, this call asks for 2 and on success page becomes
                            // 2.
                            page++;
                            bCanloadMore = result.size() >= page_size;
                            adapter.addData(result);
                            // A short page ends paging by completing the footer and switching
                            // load-more off; a full page only completes the current load so the
                            // next scroll can fetch again.
                            if (result.size() < page_size) {
                                adapterLoadComplete();
                                adapter.setEnableLoadMore(false);
                            } else {
                                adapter.loadMoreComplete();
                            }
                        }
                    }

                });
            } else {
                String tagId = "";
                if (mTagBean != null)
                    tagId = mTagBean.getTagid();
                HttpRequestHelper.moreAblumStoryList(tagId, page + 1, page_size, new NetworkLoadMoreListListener<AblumBean>(this) {
                    @Override
                    protected void onPageResult(List<AblumBean> result) {
                        endFreshingView();
                        if (result != null) {
                            page++;
                            bCanloadMore = result.size() >= page_size;
                            adapter.addData(result);
                            if (result.size() < page_size) {
                                adapterLoadComplete();
                                adapter.setEnableLoadMore(false);
                            } else {
                                adapter.loadMoreComplete();
                            }
                        }
                    }

                });
            }
        } else {
            adapterLoadComplete();
            endFreshingView();
        }
    }

    /**
     * Only a non-empty id list is forwarded, and only once getAdapter has created the adapter; the
     * ids go to the adapter's notifyItemChangeBuyed.
     */
    @Subscribe
    public void onEventpayOk(PayOkEvent payOkEvent) {
        List<Integer> ids = payOkEvent.productids;
        if (ids != null && ids.size() != 0) {
            if (adapter != null)
                adapter.notifyItemChangeBuyed(ids);
        }
    }
}
