/*
 * Shows who has claimed the gifts of one gift order, using the order id and name passed in by
 * startActivity. initView reads both extras and closes the screen if there is no id. It then shows
 * a loading dialog and calls onRefresh, which resets paging and asks the server for the records
 * through getOrderList. The response sets the claimed-count text and then either fills the list or
 * shows an empty or error view. Load-more is switched off on the adapter, and onRefresh clears
 * bCanloadMore, which this class never sets back to true.
 */
package com.ks.kaishustory.pages.mylipin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.MyLingquRecordAdapter;
import com.ks.kaishustory.base.activity.impl.RecycleViewActivityTwinklingRefresh;
import com.ks.kaishustory.bean.BaseJsonBean;
import com.ks.kaishustory.bean.LingquRecordBean;
import com.ks.kaishustory.bean.MyLinpinOrderRecordBean;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.listner.ICallback;
import com.ks.kaishustory.request.HttpRequestHelper;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyLinpinLingquRecordActivity extends RecycleViewActivityTwinklingRefresh {
    private MyLingquRecordAdapter mAdapter;
    private String mOrderNo = "";
    private String mOrderName = "";
    private TextView my_order_item_name_tv;
    private TextView tv_lingqu_count;
    TextView tv_order_no;

    @Override
    protected String getUmPageName() {
        return "领取记录";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_linpin_lingqu_record;
    }

    @Override
    protected String getTitleName() {
        return "领取记录";
    }

    @Override
    protected BaseQuickAdapter<LingquRecordBean, BaseViewHolder> getAdapter() {
        // page_size is set for the base list, but getOrderList passes its own page size of 999 to
        // the server.
        page_size = 10;
        if (mAdapter == null) {
            mAdapter = new MyLingquRecordAdapter(context);

            // Load-more is off because one request of up to 999 rows is expected to hold all of an
            // order's claims.
            mAdapter.setEnableLoadMore(false);

            // initFooter reads mOrderNo, which initView reads before this runs.
            mAdapter.addFooterView(initFooter());
            getRecyclerView().addOnItemTouchListener(mAdapter.innerItemListener);
        }
        return mAdapter;
    }

    @Override
    protected boolean isSwipteBackEnable() {
        return true;
    }

    @Override
    protected int marginBottom(String title) {
        return -1;
    }

    List<LingquRecordBean> listttt;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The id is read before super.initView so that it is already set if the adapter and its
        // footer are built during that call.
        mOrderNo = getIntent().getStringExtra("orderid");
        super.initView(savedInstanceState);

        my_order_item_name_tv = (TextView) findViewById(R.id.my_order_item_name_tv);
        tv_lingqu_count = (TextView) findViewById(R.id.tv_lingqu_count);

        // The id is read again together with the name. A null or empty id closes the screen before
        // any request is made.
        mOrderNo = getIntent().getStringExtra("orderid");
        mOrderName = getIntent().getStringExtra("ordername");
        if (TextUtils.isEmpty(mOrderNo)) {
            finish();
            return;
        }

        my_order_item_name_tv.setText(mOrderName);
        // The dialog shown here is expected to be dismissed through the endFreshingView calls in
        // getOrderList.
        showLoadingDialog();
        onRefresh();
    }

    private View initFooter() {
        // The footer is inflated with no parent because the adapter attaches it as a footer view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_lingqu_record_footer, null);
        tv_order_no = (TextView) view.findViewById(R.id.tv_order_no);
        tv_order_no.setText("订单号：" + mOrderNo);
        return view;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The "orderid" and "ordername" extras set here are the keys that initView reads.
     */
    public static void startActivity(Context context, String id, String name) {
        Intent mIntent = new Intent(context, MyLinpinLingquRecordActivity.class);
        mIntent.putExtra("orderid", id);
        mIntent.putExtra("ordername", name);
        context.startActivity(mIntent);
    }

    private void getOrderList(final boolean isRefresh) {
        // page is 0 after onRefresh, so the first request asks for page 1 with a page size of 999.
        HttpRequestHelper.getMyLipinLingquRecord(page + 1, 999, mOrderNo, new ICallback<BaseJsonBean<MyLinpinOrderRecordBean>>() {
            @Override
            public void onSuccess(BaseJsonBean<MyLinpinOrderRecordBean> result) {

                // A missing body or missing data reports a load error only past the first page. On
                // a refresh (page 0), it only stops the refresh animation.
                if (result == null || result.getData() == null) {
                    if (page > 0) {
                        adapterLoadError();
                    }
                    endFreshingView();
                    return;
                }

                endFreshingView();
                // The count comes from the whole order, not from this page. For example, a total
                // of 3 shows "共3人领取".
                tv_lingqu_count.setText("共" + result.getData().getTotalEffectSize() + "人领取");

                List<LingquRecordBean> list = result.getData().getList();
                // An empty first page shows the gift-icon empty view and leaves the adapter's rows
                // unchanged.
                if (page == 0 && (list == null || list.size() <= 0)) {
                    adapterEmpty(R.drawable.common_liwu, "没有领取记录", true);
                    return;
                }

                // Rows are replaced in the adapter only when the call came from onRefresh.
                if (isRefresh) {
                    adapterFresh(list);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                endFreshingView();
                // The retry button on the network-error view starts over from page 0 through
                // onRefresh.
                adapterNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
            }
        });
    }

    @Override
    public void onLoadMore() {
        if (!bCanloadMore) {
            adapterLoadComplete();
            return;
        }
        getOrderList(false);
    }

    @Override
    public void onRefresh() {
        page = 0;
        bCanloadMore = false;
        getOrderList(true);
    }

    @Subscribe
    public void onEventNotifyData(NotifyChangeEvent event){
        // If the adapter is missing or has no rows, the empty view is shown again. Otherwise the
        // event has no effect.
        if (mAdapter==null||mAdapter.getData()==null||mAdapter.getData().size()==0){
            adapterEmpty(R.drawable.common_liwu, "没有领取记录", true);
        }
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event){
        List<String> pamas = event.productids;

        // Only a non-empty list of product ids is passed to the adapter so that it can mark those
        // items as bought.
        if(pamas != null && pamas.size() != 0 &&mAdapter!=null){
            mAdapter.notifyItemChangeBuyed(pamas);
        }
    }
}
