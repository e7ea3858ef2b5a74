/*
 * Lists bought products. On a tap, it turns the product into an album so the purchase detail page
 * can show that product's stories. The row click set in the constructor forwards to
 * innerItemListener, which builds the album from the product's content id, name, subhead and
 * images. convert fills each row with an icon, the name, the subhead and the story count text.
 */
package com.ks.kaishustory.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.pages.mybuyed.MyBuyDetail;

/**
 * 已购的故事或课程: 点一行看它的故事(课)
 */
public class MyBuyedRecyclerAdapter extends BaseQuickAdapter<CommonProductsBean, BaseViewHolder> {

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListener = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            CommonProductsBean product = getItem(position);
            // The album is built here rather than loaded. Its id is the product's content id,
            // alreadybuy is always 1 and feetype is the fixed string 01.
            AblumBean ablum = new AblumBean();
            ablum.setAblumid(product.getContentid());
            ablum.setAblumname(product.getProductname());
            ablum.setSubhead(product.getSubhead());
            ablum.setCoverurl(product.getCoverurl());
            ablum.setIconurl(product.getIconurl());
            ablum.setAlreadybuy(1);
            ablum.setFeetype("01");
            MyBuyDetail.startActivity(view.getContext(), product, ablum);
        }
    };

    public MyBuyedRecyclerAdapter() {
        super(R.layout.item_buyed_product, null);
        // The library's item click callback only forwards to innerItemListener, so the same logic
        // can also be invoked directly.
        setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                innerItemListener.onSimpleItemClick(adapter, view, position);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonProductsBean item) {
        SimpleDraweeView icon = helper.getView(R.id.simple_icon_drawwview);
        // Uses the icon and falls back to the cover when the icon is null or empty. If both are
        // empty, the image view is not touched.
        String url = TextUtils.isEmpty(item.getIconurl()) ? item.getCoverurl() : item.getIconurl();
        if (!TextUtils.isEmpty(url)) {
            icon.setImageURI(url);
        }
        helper.setText(R.id.tv_name, item.getProductname());
        // A null subhead or story count becomes an empty string, so a recycled row's text is
        // cleared.
        helper.setText(R.id.tv_content_subtitle, item.getSubhead() == null ? "" : item.getSubhead());
        helper.setText(R.id.story_count_tv, item.getContentstorycount() == null ? "" : item.getContentstorycount());
    }
}
