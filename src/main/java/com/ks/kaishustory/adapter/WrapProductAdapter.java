/*
 * Shows the products inside a bundle, one card per product with cover, name and a bought mark. The
 * adapter keeps its own copy of the product list, filled by setListData. allBuyed and each
 * product's bought flag decide whether the mark shows, and notifyAllBuyed and
 * notifyItemChangeBuyed update them. The fromBuyedOrder flag, read when a card is tapped, chooses
 * between opening the product as bought from an order and opening its normal detail page.
 */
package com.ks.kaishustory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合商品的子商品: one card each (cover, name, bought mark) in a row; a card opens its product's
 * detail (as bought from an order, when the bundle was).
 */
public class WrapProductAdapter extends RecyclerView.Adapter<WrapProductAdapter.Holder> {

    private final Context context;
    private final CommonProductsBean parentProduct;
    private final String sourceCode;
    /**
     * Holds a copy of the caller's list, so later changes to the caller's list appear only after
     * setListData is called again.
     */
    private final List<CommonProductsBean> list = new ArrayList<>();
    /**
     * When set, the bought mark shows on every card regardless of each product's own flag.
     */
    private boolean allBuyed;
    private boolean fromBuyedOrder;

    public WrapProductAdapter(Context context, CommonProductsBean parentProduct, int parentProductId, String sourceCode) {
        this.context = context;
        this.parentProduct = parentProduct;
        this.sourceCode = sourceCode;
    }

    /** The bundle is bought: so is every product in it. */
    public void setAllBuyed(boolean allBuyed) {
        this.allBuyed = allBuyed;
    }

    public void setListData(List<CommonProductsBean> data, boolean fromBuyedOrder) {
        // The flag is read at tap time, so it applies to every card, including cards bound
        // earlier.
        this.fromBuyedOrder = fromBuyedOrder;
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void notifyAllBuyed() {
        allBuyed = true;
        for (CommonProductsBean product : list) {
            // Each product's flag is also set, so it stays bought if allBuyed is later reset.
            product.setAlreadybuy(1);
        }
        notifyDataSetChanged();
    }

    /** One product of the bundle was bought on its own. */
    public void notifyItemChangeBuyed(int productId) {
        // Every product with the given id is updated, and only those positions are redrawn.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProductid() == productId) {
                list.get(i).setAlreadybuy(1);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wrap_product, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final CommonProductsBean product = list.get(position);
        // An empty icon URL skips loading, leaving the view's current image.
        if (!TextUtils.isEmpty(product.getIconurl())) {
            holder.icon.setImageURI(product.getIconurl());
        }
        holder.name.setText(product.getProductname());
        holder.buyed.setVisibility(allBuyed || product.isAlreadybuyed() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromBuyedOrder) {
                    // The order path uses the bundle's icon when a bundle is known, otherwise the
                    // product's own icon.
                    VipProductDetailActivity.startActivityOrderBuyed(context, product,
                            parentProduct != null ? parentProduct.getIconurl() : product.getIconurl(), sourceCode);
                } else {
                    // No story is passed for a plain product detail page.
                    VipProductDetailActivity.startActivity(context, product, null, sourceCode);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the card's three views, looked up once when the holder is created.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView icon;
        final TextView name;
        final TextView buyed;

        Holder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.wrap_product_icon);
            name = (TextView) itemView.findViewById(R.id.wrap_product_name);
            buyed = (TextView) itemView.findViewById(R.id.wrap_product_buyed);
        }
    }
}
