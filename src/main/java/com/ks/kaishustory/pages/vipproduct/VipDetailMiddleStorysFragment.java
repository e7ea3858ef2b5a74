/*
 * A product's story list that loads from the server, shows each story's name, length, access label
 * and whether it is playing, and turns a tap into either playback or the buy dialog. The product
 * comes from the arguments or from setExcatllyProduct, but taps and labels prefer the copy the
 * host activity keeps as a tag on its price layout. onRefresh refills mStories, and the adapter
 * reads mStories directly, so every change to that list is followed by notifyDataSetChanged. A tap
 * plays through PlayingControlHelper with a play list built from mStories, and
 * onPlaybackStatusChanged redraws the rows so the playing marker follows the player.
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
import com.ks.kaishustory.pages.PayDialogMiffyActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.JsonCallbackWrap;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 商品详情页的"故事": the product's stories. What the user may play (bought, free, an audition, a
 * member's) comes with its media from the server and plays from this list; any other story
 * leads to buying the product first.
 */
public class VipDetailMiddleStorysFragment extends Fragment {

    /**
     * May be set by setExcatllyProduct before onCreate, which is why onCreate only fills it from
     * the arguments while it is still null.
     */
    private CommonProductsBean mProduct;
    /**
     * Story id to scroll to after the next load; -1 (or any value up to 0) means none.
     */
    private int mSearchToStoryid = -1;
    /**
     * Backs the adapter; each click and lookup searches this same list, so the objects passed to
     * storyClick are its own elements.
     */
    private final List<StoryBean> mStories = new ArrayList<>();
    private RecyclerView mListView;
    private View mEmptyView;
    /**
     * Created with the fragment rather than in onCreateView, so the public refresh methods can
     * notify it even before the list view exists.
     */
    private final RecyclerView.Adapter<StoryHolder> mAdapter = new RecyclerView.Adapter<StoryHolder>() {
        @Override
        public StoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_detail_story, parent, false));
        }

        @Override
        public void onBindViewHolder(StoryHolder holder, int position) {
            holder.bind(mStories.get(position));
        }

        @Override
        public int getItemCount() {
            return mStories.size();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // the page may have given the product in full already
            if (mProduct == null) {
                // The product arrives as a Parcelable under "vipdetaildata"; without it onRefresh
                // loads nothing.
                mProduct = getArguments().getParcelable("vipdetaildata");
            }
            mSearchToStoryid = getArguments().getInt("searchToStoryid", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_detail_storys, container, false);
        mListView = (RecyclerView) view.findViewById(R.id.product_story_list);
        mEmptyView = view.findViewById(R.id.product_story_empty);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.setAdapter(mAdapter);
        onRefresh(false);
        return view;
    }

    /** Reads the stories again (what the user may play changes with a purchase or a login). */
    public void onRefresh(boolean showLoading) {
        // A missing product or an id of 0 or below means there is nothing to ask for, and the list
        // stays as it was.
        if (mProduct == null || mProduct.getProductid() <= 0) {
            return;
        }
        HttpRequestHelper.getProductDetailList(mProduct.getProductid(), new JsonCallbackWrap<StoryListBean>() {
            @Override
            public void onResponse(boolean isFromCache, StoryListBean bean, Request request, Response response) {
                // The answer can arrive after the fragment has left its activity; then the views
                // and the list are left untouched.
                if (!isAdded()) {
                    return;
                }
                // The list is cleared before a null answer or a null list is checked, so such an
                // answer shows the empty view rather than old rows.
                mStories.clear();
                if (bean != null && bean.list != null) {
                    mStories.addAll(bean.list);
                }
                mAdapter.notifyDataSetChanged();
                // Views are null when onRefresh runs before onCreateView has inflated them.
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(mStories.isEmpty() ? View.VISIBLE : View.GONE);
                }
                // opened from a search for one of the stories: show it, once
                if (mSearchToStoryid > 0 && mListView != null) {
                    // The loop does not stop at the first match, so if an id appears twice the
                    // list ends at the later row.
                    for (int i = 0; i < mStories.size(); i++) {
                        if (mStories.get(i).getStoryid() == mSearchToStoryid) {
                            mListView.scrollToPosition(i);
                        }
                    }
                    // Cleared whether or not the story was found, so later refreshes after a
                    // purchase or login keep the user's scroll position.
                    mSearchToStoryid = -1;
                }
            }
        });
    }

    /** The product as the detail now has it (bought or not). */
    public void setExcatllyProduct(CommonProductsBean product) {
        // A null product keeps the current one, but the rows are still redrawn.
        if (product != null) {
            mProduct = product;
        }
        mAdapter.notifyDataSetChanged();
    }

    /** The list's tab was chosen: its rows as they are now. */
    public void setDetailItemData() {
        mAdapter.notifyDataSetChanged();
    }

    /** A story chosen on the detail tab plays from this list (if the user may play it). */
    public void leftDetailFreeStoryToLisen(StoryBean storyBean) {
        if (storyBean == null) {
            return;
        }
        // Matched by id because the detail tab's StoryBean is a different object; the click then
        // runs on this list's own element so the play list lookup finds it.
        for (StoryBean story : mStories) {
            if (story.getStoryid() == storyBean.getStoryid()) {
                storyClick(story);
                return;
            }
        }
    }

    /**
     * Redraws every row so the playing marker moves to the story the player now reports.
     */
    public void onPlaybackStatusChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /** The product as the page holds it in full (the detail keeps it on its price layout), else the one given. */
    private CommonProductsBean product() {
        // The tag is read each time it is needed, so it reflects the page's latest product (for
        // example after a purchase) without this fragment being told.
        View priceLayout = getActivity() != null ? getActivity().findViewById(R.id.ll_price_layout) : null;
        if (priceLayout != null && priceLayout.getTag() instanceof CommonProductsBean) {
            return (CommonProductsBean) priceLayout.getTag();
        }
        return mProduct;
    }

    /**
     * A story counts as playable only when the server sent a voice url for it.
     */
    private static boolean playable(StoryBean story) {
        return !TextUtils.isEmpty(story.getVoiceurl());
    }

    private void storyClick(StoryBean story) {
        CommonProductsBean product = product();
        if (getActivity() == null || product == null) {
            return;
        }
        // The buy dialog opens for the whole product, whichever story was tapped.
        if (!playable(story)) {
            // not bought: buy first
            PayDialogMiffyActivity.startActivityForBuy(getActivity(), product, 0, "购买详情页", null, null);
            return;
        }
        List<StoryBean> playList = new ArrayList<>();
        for (StoryBean s : mStories) {
            // Example: A playable, B without url, C playable, D playable but in preparation
            // (ispreparation 1); tapping C gives the play list [A, C] and start index 1.
            if (playable(s) && s.getIspreparation() != 1) {
                playList.add(s);
            }
        }
        // A story still in preparation is left out of the play list and is not played.
        if (!playList.contains(story)) {
            // A playable story in preparation is not in the list, so the tap does nothing and the
            // current playback goes on.
            return;
        }
        // The album is cleared so the player treats this list as belonging to the product, with
        // the product's name as its title.
        PlayingControlHelper.setAblumBean(null);
        PlayingControlHelper.setTitle(product.getProductname());
        PlayingControlHelper.setPlayingList(playList, playList.indexOf(story));
        PlayingControlHelper.setBelongProductId(product.getProductid());
        PlayingControlHelper.play(getActivity());
        mAdapter.notifyDataSetChanged();
    }

    class StoryHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView state;
        final View playing;

        StoryHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.product_story_name);
            time = (TextView) itemView.findViewById(R.id.product_story_time);
            state = (TextView) itemView.findViewById(R.id.product_story_state);
            playing = itemView.findViewById(R.id.product_story_playing);
        }

        void bind(final StoryBean story) {
            name.setText(story.getStoryname());
            // Seconds split into minutes and seconds: 125 gives "02:05"; minutes are not capped,
            // so 6000 gives "100:00".
            time.setText(String.format("%02d:%02d", story.getDuration() / 60, story.getDuration() % 60));
            CommonProductsBean product = product();
            // Labels are checked in order: bought (the story or the whole product) shows nothing,
            // then an audition length above 0 shows 试听, then a story with media shows 免费, else
            // 需购买.
            if (story.isAlreadybuyed() || (product != null && product.isAlreadybuyed())) {
                state.setText("");
            } else if (story.getAuditiduration() > 0) {
                state.setText("试听");
                state.setTextColor(Color.parseColor("#ffac2d"));
            } else if (playable(story)) {
                state.setText("免费");
                state.setTextColor(Color.parseColor("#00bb9a"));
            } else {
                state.setText("需购买");
                state.setTextColor(Color.parseColor("#999999"));
            }
            // Compared by id, since the player's story object need not be the one in this list.
            StoryBean current = PlayingControlHelper.getPlayingStory();
            playing.setVisibility(current != null && current.getStoryid() == story.getStoryid() ? View.VISIBLE : View.GONE);
            // The listener is set again on every bind so a recycled row always acts on the story
            // it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storyClick(story);
                }
            });
        }
    }
}
