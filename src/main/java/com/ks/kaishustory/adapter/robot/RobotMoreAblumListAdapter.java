package com.ks.kaishustory.adapter.robot;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.StoryRowHelper;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.robot.DibblingEventData;
import com.ks.kaishustory.event.robot.DibblingEvent;
import com.ks.kaishustory.utils.BusProvider;

import java.util.List;

/**
 * 机器人点播的专辑列表: 点一行让机器人从头播这张专辑
 */
public class RobotMoreAblumListAdapter extends BaseQuickAdapter<AblumBean, BaseViewHolder> {

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListner = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            AblumBean ablum = getItem(position);
            DibblingEventData data = new DibblingEventData();
            data.isAlbum = true;
            data.albumid = ablum.getAblumid();
            data.isNeedToPlayer = true;
            BusProvider.getInstance().post(new DibblingEvent(data));
        }
    };

    public RobotMoreAblumListAdapter() {
        // Null data leaves the adapter with an empty list until data is set.
        super(R.layout.item_browse_album, null);
        StoryRowHelper.itemClicks(this, innerItemListner);
    }

    @Override
    protected void convert(BaseViewHolder helper, AblumBean item) {
        StoryRowHelper.bindAblum(helper, item);
    }

    /**
     * 购买成功后，这些商品的专辑显示为已购
     */
    public void notifyItemChangeBuyed(List productids) {
        for (AblumBean ablum : getData()) {
            // Bought flags are set on the loaded beans in place and only ever set to 1. Nothing
            // here clears them, so a bought album stays bought until the data is replaced.
            if (StoryRowHelper.containsProduct(productids, ablum.getProduct())) {
                ablum.setAlreadybuy(1);
            }
        }
        // This is a full refresh because any number of rows may have changed. With empty
        // productids or no data it only redraws.
        notifyDataSetChanged();
    }
}
