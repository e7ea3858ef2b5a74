/*
 * Lists gift card orders, one per row, with the product icon, name, total and claimed card counts,
 * and the creation time. A tap is wired through the library's item click callback in the
 * constructor, which forwards to innerItemListener. That listener opens the claim record page for
 * the order.
 */
package com.ks.kaishustory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.MyLipinKaBeanData;
import com.ks.kaishustory.pages.mylipin.MyLinpinLingquRecordActivity;

/**
 * 我的礼品卡: 一行一笔礼品卡订单, 点开看谁领取了
 */
public class MyLiPinKaRecylcerAdapter extends BaseQuickAdapter<MyLipinKaBeanData.LPCard, BaseViewHolder> {

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListener = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            MyLipinKaBeanData.LPCard card = getItem(position);
            // The record page receives only the card's order id and product name, not the card
            // object itself.
            MyLinpinLingquRecordActivity.startActivity(view.getContext(), card.orderid, card.productname);
        }
    };

    public MyLiPinKaRecylcerAdapter(Context context) {
        super(R.layout.item_my_lipinka, null);
        setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                innerItemListener.onSimpleItemClick(adapter, view, position);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, MyLipinKaBeanData.LPCard item) {
        SimpleDraweeView icon = helper.getView(R.id.simple_icon_drawwview);
        if (!TextUtils.isEmpty(item.iconurl)) {
            icon.setImageURI(item.iconurl);
        }
        helper.setText(R.id.tv_name, item.productname);
        // Puts both counts in one line: a count of 5 and a receivecount of 2 give 共5张，已领取2张.
        helper.setText(R.id.tv_lipin_count, "共" + item.count + "张，已领取" + item.receivecount + "张");
        // A null creation time shows as empty text, so a recycled row doesn't keep an older time.
        helper.setText(R.id.tv_lipin_time, item.createtime == null ? "" : item.createtime);
    }
}
