/*
 * Shows a mixed list under one tag, holding stories (StoryBean) and camps
 * (StoryAblumCampMultiForQinzi). The item's class chooses the view type and the layout. Story rows
 * are bound through StoryRowHelper; tapping one plays only the stories of the list, starting at
 * the tapped one. Camp rows show their product and open the training-camp page. After setNewData,
 * when the new list has no camp, a header linking to more albums and more camps for the tag is
 * added once. A shared download listener redraws the list, and notifyItemChangeBuyed marks stories
 * and camps bought by product id.
 */
package com.ks.kaishustory.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.StoryAblumCampMultiForQinzi;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.TagBean;
import com.ks.kaishustory.pages.simple.MoreQinziAblumListActivity;
import com.ks.kaishustory.pages.simple.MoreQinziCampListActivity;
import com.ks.kaishustory.pages.xly.TrainingCampDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲子标签下的列表，两种行：故事（点了播放）和训练营（点了进训练营详情）
 */
public class TagQinziListAdapterMulti extends BaseQuickAdapter<Object, BaseViewHolder> {

    /**
     * Any item that is not a camp, whatever its class, gets TYPE_STORY.
     */
    private static final int TYPE_STORY = 1;
    private static final int TYPE_CAMP = 2;

    private final TagBean tagBean;
    private final AliyunDownListener fileDownloadListener;

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListener = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            Object item = getItem(position);
            if (item instanceof StoryAblumCampMultiForQinzi) {
                CommonProductsBean camp = ((StoryAblumCampMultiForQinzi) item).product;
                // A camp needs a product with a positive id, which is passed as a string.
                if (camp != null && camp.getProductid() > 0) {
                    TrainingCampDetailActivity.startActivity(view.getContext(), String.valueOf(camp.getProductid()));
                }
            } else if (item instanceof StoryBean) {
                // Camps are filtered out so the index refers to the story-only list. Data [camp,
                // s1, s2] with s2 tapped gives stories [s1, s2] and index 1.
                List<StoryBean> stories = new ArrayList<>();
                for (Object o : getData()) {
                    if (o instanceof StoryBean) {
                        stories.add((StoryBean) o);
                    }
                }
                // No album is passed, so a paid story can only reach a purchase page through its
                // own product; without a tag the title is "故事列表".
                StoryRowHelper.playStories(view.getContext(), null, stories, stories.indexOf(item), tagBean != null ? tagBean.getTagname() : "故事列表");
            }
        }
    };

    public TagQinziListAdapterMulti(TagBean tagBean) {
        // Layout id 0 is given because onCreateDefViewHolder picks a layout per view type; the
        // data starts null.
        super(0, null);
        StoryRowHelper.itemClicks(this, innerItemListener);
        this.tagBean = tagBean;
        this.fileDownloadListener = StoryRowHelper.refreshListener(this);
        AliyunKsDownManager.getInstance().addFileDownloadListener(fileDownloadListener);
    }

    /**
     * 标签下的故事列表(没有故事时也)带个头：更多专栏、更多训练营（训练营列表本身不带）
     */
    @Override
    public void setNewData(List<Object> data) {
        super.setNewData(data);
        RecyclerView rv = getRecyclerView();
        // The header needs an attached RecyclerView, a tag and no camp in the new data. The
        // header-count check keeps repeated setNewData calls from stacking headers.
        if (rv == null || getHeaderLayoutCount() > 0 || tagBean == null || hasCamp()) {
            return;
        }
        View header = LayoutInflater.from(rv.getContext()).inflate(R.layout.item_browse_more_header, rv, false);
        TextView ablums = (TextView) header.findViewById(R.id.browse_more_ablum);
        ablums.setText("专栏 · 查看更多 >");
        ablums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreQinziAblumListActivity.startActivity(v.getContext(), tagBean);
            }
        });
        View camps = header.findViewById(R.id.browse_more_camp);
        // The camps link is made visible here explicitly; the albums link gets its text set above.
        camps.setVisibility(View.VISIBLE);
        camps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreQinziCampListActivity.startActivity(v.getContext(), tagBean);
            }
        });
        addHeaderView(header);
    }

    private boolean hasCamp() {
        for (Object o : getData()) {
            if (o instanceof StoryAblumCampMultiForQinzi) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getItem(position) instanceof StoryAblumCampMultiForQinzi ? TYPE_CAMP : TYPE_STORY;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Camp rows use the album layout, whose ids bindProduct fills.
        return createBaseViewHolder(parent, viewType == TYPE_CAMP ? R.layout.item_browse_album : R.layout.item_browse_story);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        if (item instanceof StoryAblumCampMultiForQinzi) {
            CommonProductsBean camp = ((StoryAblumCampMultiForQinzi) item).product;
            // A camp with a null product binds nothing.
            if (camp != null) {
                StoryRowHelper.bindProduct(helper, camp);
            }
        } else if (item instanceof StoryBean) {
            final StoryBean story = (StoryBean) item;
            StoryRowHelper.bindStory(helper, story);
            StoryRowHelper.clickable(helper.getView(R.id.iv_download), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No album is passed, so download skips the album registration step.
                    StoryRowHelper.download(v.getContext(), null, story, fileDownloadListener);
                    notifyDataSetChanged();
                }
            });
        }
    }

    public AliyunDownListener getFileDownloadListener() {
        return fileDownloadListener;
    }

    /**
     * 购买成功后，故事或训练营显示为已购
     */
    public void notifyItemChangeBuyed(List productids) {
        for (Object o : getData()) {
            // Stories are matched through their own product and camps through theirs; after the
            // loop one full redraw shows the changed flags.
            if (o instanceof StoryBean && StoryRowHelper.containsProduct(productids, ((StoryBean) o).getProduct())) {
                ((StoryBean) o).setAlreadybuy(1);
            } else if (o instanceof StoryAblumCampMultiForQinzi && StoryRowHelper.containsProduct(productids, ((StoryAblumCampMultiForQinzi) o).product)) {
                ((StoryAblumCampMultiForQinzi) o).product.setAlreadybuy(1);
            }
        }
        notifyDataSetChanged();
    }
}
