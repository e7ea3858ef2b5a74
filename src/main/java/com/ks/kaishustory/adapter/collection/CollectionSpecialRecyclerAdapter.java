/*
 * Shows the user's liked specials as cover rows and handles their two actions. convert binds each
 * row: a tap on the row opens the special's link in the in-app web page, titled with its name. The
 * remove text calls unlike, which cancels the like on the server. Only when the reply parses with
 * a zero errcode does it drop the row and post a NotifyChangeEvent on the bus.
 */
package com.ks.kaishustory.adapter.collection;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.SpecialDetailsData;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.pages.web.CommonWebviewActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * 喜欢的专题: a tap opens the special's page, "取消喜欢" removes it.
 */
public class CollectionSpecialRecyclerAdapter extends BaseQuickAdapter<SpecialDetailsData, BaseViewHolder> {

    /** Clicks are bound on the row views; this hook lets every touch through. */
    public final RecyclerView.OnItemTouchListener innerItemListner = new RecyclerView.SimpleOnItemTouchListener();

    public CollectionSpecialRecyclerAdapter() {
        // Passing null starts BaseQuickAdapter with an empty list; the page supplies the data
        // later.
        super(R.layout.item_collect_ablum, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, final SpecialDetailsData item) {
        ((SimpleDraweeView) helper.getView(R.id.iv_item_cover)).setImageURI(item.coverurl);
        helper.setText(R.id.tv_item_name, item.specialname);
        helper.setText(R.id.tv_item_sub, item.subhead);
        helper.setText(R.id.tv_item_count, item.storycount + "个故事");
        // The shared album row layout has a fee label and a remove text. Here the fee is hidden
        // and the remove text is shown.
        helper.setGone(R.id.tv_item_fee, false);
        helper.setGone(R.id.tv_item_remove, true);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity.startActivity(mContext, item.specialname, item.linkurl);
            }
        });
        helper.setOnClickListener(R.id.tv_item_remove, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlike(item);
            }
        });
    }

    private void unlike(final SpecialDetailsData item) {
        HttpRequestHelper.favoriteSpecialCancel(item.specialid, new HttpRequestHelper.RequestCallBack() {
            @Override
            public void onSuccess(String response, boolean isNew) {
                PublicUseBean bean = PublicUseBean.parse(response);
                // A reply that cannot be parsed counts as a failure just like a nonzero errcode,
                // and the row stays.
                if (bean == null || bean.errcode != 0) {
                    ToastUtil.showMessage("取消喜欢失败");
                    return;
                }
                // The item is looked up again instead of using the bound position, so a list that
                // changed during the request is still handled. An item already gone gives -1, and
                // nothing is removed.
                int index = getData().indexOf(item);
                if (index >= 0) {
                    remove(index);
                }
                // This is posted only after a confirmed cancel, so listeners refresh only when the
                // liked list really changed.
                BusProvider.getInstance().post(new NotifyChangeEvent());
            }

            @Override
            public void onError(CallException e) {
                ToastUtil.showMessage("取消喜欢失败");
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
