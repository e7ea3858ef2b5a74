/*
 * Lists the user's orders, with each row showing its time, pay state, first product, count, coupon
 * and prices. Both binding and tap handling look only at an order's first product, through
 * firstProduct. A tap opens that product's detail page in bought-order mode. After payment,
 * notifyItemChangeBuyed marks matching products as bought and their orders as paid, then redraws
 * the list.
 */
package com.ks.kaishustory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.MyOrderBeanData;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;

import java.util.List;

/**
 * 我的订单: 下单时间, 状态, 商品, 优惠券和实付金额; 点一行去商品详情
 */
public class MyOrderRecylcerAdapter extends BaseQuickAdapter<MyOrderBeanData.OrderBean, BaseViewHolder> {

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListener = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // An order with no products yields null here, and the tap then does nothing. Otherwise
            // the product's icon url and the source my_order are passed along.
            CommonProductsBean product = firstProduct(getItem(position));
            if (product != null) {
                VipProductDetailActivity.startActivityOrderBuyed(view.getContext(), product, product.getIconurl(), "my_order");
            }
        }
    };

    public MyOrderRecylcerAdapter(Context context) {
        super(R.layout.item_my_order, null);
        setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                innerItemListener.onSimpleItemClick(adapter, view, position);
            }
        });
    }

    /**
     * Returns null for a null or empty product list, and both callers check for that.
     */
    private static CommonProductsBean firstProduct(MyOrderBeanData.OrderBean order) {
        List<CommonProductsBean> products = order.getProducts();
        return products == null || products.isEmpty() ? null : products.get(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyOrderBeanData.OrderBean item) {
        helper.setText(R.id.tv_order_time, item.getCreatetime() == null ? "" : item.getCreatetime());
        // A pay status of 1 reads as paid, and every other value, including 0, reads as awaiting
        // payment.
        helper.setText(R.id.tv_order_state, item.getPaystatus() == 1 ? "已支付" : "待支付");
        CommonProductsBean product = firstProduct(item);
        SimpleDraweeView icon = helper.getView(R.id.simple_icon_drawwview);
        if (product != null && !TextUtils.isEmpty(product.getIconurl())) {
            icon.setImageURI(product.getIconurl());
        }
        helper.setText(R.id.tv_name, product == null ? "" : product.getProductname());
        // Counts below 1 show as x1, so a count of 0 becomes x1. 已购 is appended when the first
        // product is already bought.
        String count = "x" + Math.max(item.getCount(), 1);
        if (product != null && product.isAlreadybuyed()) {
            count += "  已购";
        }
        helper.setText(R.id.tv_count, count);
        // A null coupon gives an empty line. Otherwise the coupon amount is shown as a deduction.
        helper.setText(R.id.tv_order_coupon, item.getCoupon() == null ? "" : "优惠券 -¥" + item.getCoupon().getCouponprice());
        helper.setText(R.id.tv_order_price, "总价 ¥" + price(item.getTotalprice()) + "  实付 ¥" + price(item.getActualprice()));
    }

    /**
     * Formats through the double's decimal string with trailing zeros removed, so 30.0 prints 30
     * and 29.9 prints 29.9.
     */
    private static String price(double value) {
        return new java.math.BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    /**
     * 支付成功后, 含这些商品的订单显示为已支付、商品已购
     */
    public void notifyItemChangeBuyed(List<String> productids) {
        // Ids are matched as strings, so a numeric product id 1203 matches "1203", and productids
        // must not be null. Every product of every order is checked, not just the first. An order
        // is marked paid as soon as any of its products matches.
        for (MyOrderBeanData.OrderBean order : getData()) {
            List<CommonProductsBean> products = order.getProducts();
            if (products == null) {
                continue;
            }
            for (CommonProductsBean product : products) {
                if (productids.contains(String.valueOf(product.getProductid()))) {
                    product.setAlreadybuy(1);
                    order.setPaystatus(1);
                }
            }
        }
        notifyDataSetChanged();
    }
}
