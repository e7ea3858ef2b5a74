/*
 * Lists a product's lessons and decides per lesson whether it can play or leads to buying.
 * onRefresh fetches the lessons into mLessons, which the adapter renders. A tap goes through
 * lessonClick: a watchable lesson is played by the hosting BaseProductDetailActivity and
 * remembered as mPlaying for the row indicator, while any other lesson starts the buy flow. The
 * product is either passed in the arguments or set later with setExcatllyProduct.
 */
package com.ks.kaishustory.pages.vipproduct;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.StoryListBean;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.JsonCallbackWrap;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 视频商品的课程: the product's lessons. A lesson the user may watch (bought, or a free try) plays
 * in the page's video; any other leads to buying first.
 */
public class ProductDetailVideoListFragment extends Fragment {

    private CommonProductsBean mProduct;
    /**
     * Shared with the adapter; always cleared and refilled in place, so the adapter keeps the same
     * list.
     */
    private final List<StoryBean> mLessons = new ArrayList<>();
    /**
     * Compared by story id when binding rows, so a freshly fetched copy of the same lesson still
     * shows as playing.
     */
    private StoryBean mPlaying;
    private View mEmptyView;
    /**
     * Inner adapter reading mLessons directly; any change to the list must be followed by a notify
     * call.
     */
    private final RecyclerView.Adapter<LessonHolder> mAdapter = new RecyclerView.Adapter<LessonHolder>() {
        @Override
        public LessonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LessonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_detail_story, parent, false));
        }

        @Override
        public void onBindViewHolder(LessonHolder holder, int position) {
            holder.bind(mLessons.get(position));
        }

        @Override
        public int getItemCount() {
            return mLessons.size();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the page may have given the product in full already
        if (getArguments() != null && mProduct == null) {
            mProduct = getArguments().getParcelable(BaseProductDetailActivity.PARAM_VIP_DETAIL_DATA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_detail_storys, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.product_story_list);
        mEmptyView = view.findViewById(R.id.product_story_empty);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mAdapter);
        // The lessons are fetched each time the view is created, which also happens after the view
        // is rebuilt.
        onRefresh(false);
        return view;
    }

    /** Reads the lessons again (what may be watched changes with a purchase). */
    public void onRefresh(boolean showLoading) {
        // Without a product or with a non-positive id no request is sent and the list keeps its
        // contents.
        if (mProduct == null || mProduct.getProductid() <= 0) {
            return;
        }
        HttpRequestHelper.getProductDetailList(mProduct.getProductid(), new JsonCallbackWrap<StoryListBean>() {
            @Override
            public void onResponse(boolean isFromCache, StoryListBean bean, Request request, Response response) {
                // The reply can arrive after the fragment left its activity; the views would then
                // no longer be shown.
                if (!isAdded()) {
                    return;
                }
                mLessons.clear();
                // A null reply or null list leaves the lessons empty, which shows the empty view.
                if (bean != null && bean.list != null) {
                    mLessons.addAll(bean.list);
                }
                mAdapter.notifyDataSetChanged();
                if (mEmptyView != null) {
                    // mEmptyView is null until onCreateView ran, so the check avoids touching a
                    // missing view.
                    mEmptyView.setVisibility(mLessons.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void setExcatllyProduct(CommonProductsBean product) {
        // A null product keeps the current one, yet the rows are still redrawn.
        if (product != null) {
            mProduct = product;
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onPlaybackStatusChanged() {
        // Redrawing re-evaluates the playing indicator and labels of every row.
        mAdapter.notifyDataSetChanged();
    }

    /** 免费试看: the first lesson that may be watched. */
    public void playFirstVideo() {
        // Starts the first lesson in list order that has a play address; with none, nothing
        // happens.
        for (StoryBean lesson : mLessons) {
            if (watchable(lesson)) {
                lessonClick(lesson);
                return;
            }
        }
    }

    private static boolean watchable(StoryBean lesson) {
        // A lesson counts as watchable only when it carries a voice url, bought or free try alike.
        return !TextUtils.isEmpty(lesson.getVoiceurl());
    }

    private void lessonClick(StoryBean lesson) {
        // Needs the hosting product page and a product, since both the play and the buy path use
        // them.
        if (!(getActivity() instanceof BaseProductDetailActivity) || mProduct == null) {
            return;
        }
        BaseProductDetailActivity page = (BaseProductDetailActivity) getActivity();
        if (!watchable(lesson)) {
            // not bought: buy first
            DealMobUtils.dealBuyClick(page, page.mWrapper.getProductPageType(), mProduct, true);
            return;
        }
        // Recorded before the redraw so the new row shows the playing marker.
        mPlaying = lesson;
        page.mWrapper.playVideo(lesson);
        mAdapter.notifyDataSetChanged();
    }

    class LessonHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView state;
        final View playing;

        LessonHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.product_story_name);
            time = (TextView) itemView.findViewById(R.id.product_story_time);
            state = (TextView) itemView.findViewById(R.id.product_story_state);
            playing = itemView.findViewById(R.id.product_story_playing);
        }

        void bind(final StoryBean lesson) {
            name.setText(lesson.getStoryname());
            // The duration in seconds is shown as minutes and seconds, e.g. 125 becomes "02:05";
            // more than 99 minutes gives three minute digits.
            time.setText(String.format("%02d:%02d", lesson.getDuration() / 60, lesson.getDuration() % 60));
            // Bought, at lesson or product level, shows no label; otherwise a watchable lesson is
            // a free try and the rest need buying.
            if (lesson.isAlreadybuyed() || (mProduct != null && mProduct.isAlreadybuyed())) {
                state.setText("");
            } else if (watchable(lesson)) {
                state.setText("试看");
                state.setTextColor(Color.parseColor("#ffac2d"));
            } else {
                state.setText("需购买");
                state.setTextColor(Color.parseColor("#999999"));
            }
            playing.setVisibility(mPlaying != null && mPlaying.getStoryid() == lesson.getStoryid() ? View.VISIBLE : View.GONE);
            // The listener is set on each bind because recycled holders show other lessons.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lessonClick(lesson);
                }
            });
        }
    }
}
