/*
 * Shows who claimed a gift card, with each row getting the claimer's avatar, nickname and claim
 * time. No row click is registered anywhere in the adapter.
 */
package com.ks.kaishustory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.LingquRecordBean;

import java.util.List;

/**
 * 礼品卡的领取记录: 头像, 昵称, 领取时间; 行不能点
 */
public class MyLingquRecordAdapter extends BaseQuickAdapter<LingquRecordBean, BaseViewHolder> {

    /**
     * A touch listener that passes every event through. This adapter never installs it itself.
     */
    public final RecyclerView.OnItemTouchListener innerItemListener = new RecyclerView.SimpleOnItemTouchListener();

    public MyLingquRecordAdapter(Context context) {
        super(R.layout.item_lingqu_record, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, LingquRecordBean item) {
        SimpleDraweeView avatar = helper.getView(R.id.simple_icon_drawwview);
        // An empty avatar url falls back to the bundled default avatar, so a recycled row always
        // gets a picture set.
        if (!TextUtils.isEmpty(item.headimgurl)) {
            avatar.setImageURI(item.headimgurl);
        } else {
            avatar.setImageResource(R.drawable.ks_avatar_default);
        }
        helper.setText(R.id.tv_name, item.nickname);
        helper.setText(R.id.tv_time, item.receivetime == null ? "" : item.receivetime);
    }

    /**
     * 买成了商品后重画记录
     */
    public void notifyItemChangeBuyed(List<String> productids) {
        // Only a non-empty id list triggers a full redraw. The ids themselves are never compared
        // with any record.
        if (productids != null && !productids.isEmpty()) {
            notifyDataSetChanged();
        }
    }
}
