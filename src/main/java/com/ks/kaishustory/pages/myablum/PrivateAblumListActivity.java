/*
 * Shows the stories in one of the user's own albums. The album passed in the intent supplies only
 * the id, the first title and the first story count. Each onRefresh fetches the album again from
 * the server, and on resume, on a payment event and on a network-error retry the screen fills the
 * list header, the list itself or an empty view. The first response of any kind sets
 * getAblumBeanByAblumIdFlag, which unlocks the add-story button. The edit icon stays hidden until
 * a fetch succeeds and sets it visible.
 */
package com.ks.kaishustory.pages.myablum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.AblumnDetailListFromMyAblumListAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnRecycleViewActivity;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.RequestCallback;
import com.ks.kaishustory.utils.ToastUtil;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PrivateAblumListActivity extends BaseCommonAudioColumnRecycleViewActivity implements View.OnClickListener {

    private AblumBean ablumBean;
    private TextView title;
    private TextView tv_sum_story_count;
    private ImageView tvRight;
    private AblumnDetailListFromMyAblumListAdapter adapter;

    /**
     * Starts false and becomes true on the first response, success or fault. It is never reset, so
     * later refreshes do not lock the add-story button again.
     */
    private boolean getAblumBeanByAblumIdFlag = false;


    /**
     * On a valid response ablumBean is replaced with the server copy. A missing or wrongly typed
     * payload only stops the refresh indicator, so whatever the list showed before stays.
     */
    private void getAblumBeanByAblumId(String ablumid) {
        HttpRequestHelper.getUserCreateAblumBeanByAblumId(getContext(), ablumid, new RequestCallback() {

            @Override
            public void onSuccess(Object... data) {
                getAblumBeanByAblumIdFlag = true;
                if (data == null || data.length == 0 || !(data[0] instanceof AblumBean)) {
                    endFreshingView();
                    return;
                }
                ablumBean = (AblumBean) data[0];
                title.setText(ablumBean.getAblumname());
                tvRight.setVisibility(View.VISIBLE);
                List<StoryBean> storys = ablumBean.getStorys();
                // The count text comes from getStorycount rather than the list size. A null or
                // empty story list removes the header and shows the empty view instead.
                if (storys != null && storys.size() != 0) {
                    addHeader();
                    adapterFresh(storys);
                    // The whole album arrives in one response, so loading is marked complete at
                    // once; onLoadMore does the same.
                    adapterLoadComplete();
                    tv_sum_story_count.setText(ablumBean.getStorycount() + "个故事");
                } else {
                    removeHeader();
                    adapterEmpty(0, "专辑还没有故事", null, false, null);
                }
                endFreshingView();
            }

            @Override
            public void onFault(String errorNo, String msg) {
                getAblumBeanByAblumIdFlag = true;
                endFreshingView();
                // The retry view calls onRefresh, which sends the same fetch again.
                adapterNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrivateAblumListActivity.this.onRefresh();
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * The album travels as a Parcelable under the key "Bean", which initView reads back.
     */
    public static void startActivity(Context activity, AblumBean ablumBean) {
        Intent intent = new Intent(activity, PrivateAblumListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("Bean", ablumBean);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_private_ablum_list;
    }

    @Override
    protected String getTitleName() {
        if (ablumBean != null) {
            return ablumBean.getAblumname();
        }
        return "故事列表";
    }

    @Override
    protected String getUmPageName() {
        return "专辑展示内容页";
    }


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        title = (TextView) findViewById(R.id.tv_title);
        tvRight = (ImageView) findViewById(R.id.iv_right);
        // The icon stays hidden until a successful fetch shows it, which guarantees ablumBean is
        // loaded before onClick uses it.
        if (tvRight != null) {
            tvRight.setVisibility(View.GONE);
            tvRight.setOnClickListener(this);
        }
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            RelativeLayout.LayoutParams marParms = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            // Adds 50dp of bottom margin to the list, converted to pixels for the screen density;
            // for example, 100px at density 2.
            marParms.setMargins(0, 0, 0, CommonUtil.dip2px(PrivateAblumListActivity.this,50));
        }
        tv_sum_story_count = findViewById(R.id.tv_sum_story_count);
        if (tv_sum_story_count != null) {
            if (ablumBean != null) {
                tv_sum_story_count.setText(ablumBean.getStorycount() + "个故事");
            }


        }
        findViewById(R.id.r_add_story).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the first fetch answers, the button only shows a wait message.
                if (!getAblumBeanByAblumIdFlag) {
                    ToastUtil.toast("数据正在加载中，请稍候！");
                } else {
                    startActivity(new Intent(context, BabyStoryListActivity.class));
                }
            }
        });

        showFreshingView();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The album is read before super.initView runs, so anything super triggers during setup
        // already sees it rather than null.
        ablumBean = getIntent().getParcelableExtra("Bean");
        super.initView(savedInstanceState);
    }


    @Override
    protected boolean isFragmentContainer() {
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_right: {
                // The sort/edit screen opens only when the adapter holds at least one story;
                // otherwise the user gets the empty-album message.
                AnalysisBehaviorPointRecoder.my_album_detailed_edit_ablum(ablumBean.getAblumname());
                if (adapter.getData() != null && adapter.getData().size() != 0) {
                    AblumEditSortActivity.startActivity(context, "edit", ablumBean);
                } else {
                    ToastUtil.toast("专辑还没有故事");
                }
            }
            break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        // Refreshes only when the event names at least one product id.
        if (event != null && event.productids != null && event.productids.size() != 0) {
            onRefresh();
        }
    }


    @Override
    protected void onLoadMore() {
        adapterLoadComplete();
    }

    @Override
    protected void onPause() {
        AnalysisBehaviorPointRecoder.my_album_detailed_back();
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Without an album from the intent there is no id, so nothing is fetched.
        if (ablumBean != null) {
            getAblumBeanByAblumId(String.valueOf(ablumBean.getAblumid()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalysisBehaviorPointRecoder.my_album_detailed_show();
        // Fetching again on every resume makes changes made on other screens appear when the user
        // returns.
        onRefresh();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected BaseQuickAdapter<StoryBean, BaseViewHolder> getAdapter() {
        // The adapter is created once. The touch listener is added only at creation, so repeated
        // calls do not stack duplicate listeners on the RecyclerView.
        if (adapter == null) {
            adapter = new AblumnDetailListFromMyAblumListAdapter(ablumBean);
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
            return adapter;
        } else {
            return adapter;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the adapter's download listener from the shared DownloaderManager, passing null
        // if no adapter was ever created.
        DownloaderManager.getInstance().removeFileDownloadListener(adapter != null ? adapter.getFileDownloadListener() : null);
        super.onDestroy();
    }

}
