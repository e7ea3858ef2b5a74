/*
 * Binds the home story tab into one list of title rows and entry rows, laid out on a six-column
 * grid through getSpanSize. Taps reach onRowClick through a touch listener that is added to the
 * RecyclerView, not through the adapter's item-click support. A story entry starts playback with
 * the stories of its layout, and other entries go through KaishuJumpUtils. Each setNewData call
 * also posts a ShowNewUserTipEvent on the bus. The two notify methods keep play icons and bought
 * badges current, with lastPlayingVoiceId carrying the previously playing story from one call to
 * the next.
 */
package com.ks.kaishustory.adapter.hometab;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.StoryRowHelper;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.AdBanner;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.StoryCustomShowItem;
import com.ks.kaishustory.bean.StoryLayoutItem;
import com.ks.kaishustory.event.ShowNewUserTipEvent;
import com.ks.kaishustory.homepage.fragment.HomeStoryFragment;
import com.ks.kaishustory.pages.list.LayoutMoreStoryListActivity;
import com.ks.kaishustory.pages.list.LayoutStoryListActivity;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.KaishuJumpUtils;
import com.ks.kaishustory.utils.SPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页故事列表: the title row of each layout and its entries in a six-column grid. Tapping an
 * entry opens what its contenttype names: an album, a product, a camp, or plays the story.
 */
public class HomeStoryRecyclerAdapter extends BaseMultiItemQuickAdapter<StoryCustomShowItem, BaseViewHolder> {

    // display styles (StoryLayoutItem.layout); the others (1 专辑, 9 猜你喜欢 ...) show albums three to a row
    public static final int LAYOUT_STORY_LIST = 2;// 故事列表
    public static final int LAYOUT_PRODUCT = 3;// 两列商品、训练营
    public static final int LAYOUT_NEW_USER = 5;// 新用户专辑

    /**
     * Story id from the previous notifyItemChangeListned call; -1 until the first call.
     */
    private int lastPlayingVoiceId = -1;

    /**
     * Row taps: a tap on an entry row opens it. Rows above the list (the header) are left to
     * their own listeners.
     */
    public final RecyclerView.OnItemTouchListener innerItemListner = new RecyclerView.SimpleOnItemTouchListener() {
        // Created on the first intercepted touch, since it needs the RecyclerView's context.
        private GestureDetector detector;

        @Override
        public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
            if (detector == null) {
                detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent ev) {
                        View child = rv.findChildViewUnder(ev.getX(), ev.getY());
                        if (child != null) {
                            // Finds the row under the tap; subtracting the header views turns its
                            // adapter position into a data index for getItem.
                            onRowClick(rv.getContext(), rv.getChildAdapterPosition(child) - getHeaderLayoutCount());
                        }
                        return false;
                    }
                });
            }
            detector.onTouchEvent(e);
            // Returning false leaves each event to the RecyclerView and its rows, so scrolling and
            // the rows' own click listeners, such as the more link, still work.
            return false;
        }
    };

    public HomeStoryRecyclerAdapter(HomeStoryFragment fragment) {
        super(new ArrayList<StoryCustomShowItem>());
        addItemType(StoryCustomShowItem.ITEM_TITLE, R.layout.item_home_story_title);
        addItemType(LAYOUT_STORY_LIST, R.layout.item_home_story_story);
        addItemType(LAYOUT_PRODUCT, R.layout.item_home_story_product);
        // Layout values with no registered layout (the album styles) use the album card.
        setDefaultViewTypeLayout(R.layout.item_home_story_ablum);
    }

    /**
     * Columns (of six) a row takes: title and story rows the full width, products two to a row,
     * albums three to a row.
     */
    public int getSpanSize(int position) {
        StoryCustomShowItem item = getItem(position);
        // A position with no item, as well as a title row, takes the full width.
        if (item == null || item.itemType == StoryCustomShowItem.ITEM_TITLE) {
            return 6;
        }
        switch (item.itemType) {
            // Out of six columns: 6 is one per row, 3 is two per row, 2 is three per row.
            case LAYOUT_STORY_LIST:
                return 6;
            case LAYOUT_PRODUCT:
                return 3;
            default:
                return 2;
        }
    }

    /**
     * A new first page: tells the story tab whether it holds new-user albums, and whether the
     * new-user mask should still open for them.
     */
    @Override
    public void setNewData(@Nullable List<StoryCustomShowItem> data) {
        super.setNewData(data);
        List<StoryLayoutItem> newUserEntries = null;
        for (StoryCustomShowItem item : getData()) {
            // The first title row of layout 5 with a non-empty list wins, and its entries go into
            // the event.
            if (item.itemType == StoryCustomShowItem.ITEM_TITLE && item.layout == LAYOUT_NEW_USER
                    && item.layoutItem.list != null && !item.layoutItem.list.isEmpty()) {
                newUserEntries = item.layoutItem.list;
                break;
            }
        }
        // The mask is asked for only when such a row exists, no user is logged in and the stored
        // flag is not set. The event's last argument tells whether the row exists at all, and the
        // event is posted even when none is found, with null entries.
        boolean showDialog = newUserEntries != null && !KaishuApplication.isLogined()
                && !(boolean) SPUtils.get("key_has_show_new_user_tip", false);
        BusProvider.getInstance().post(new ShowNewUserTipEvent(newUserEntries, showDialog, newUserEntries != null));
    }

    @Override
    protected void convert(BaseViewHolder helper, StoryCustomShowItem item) {
        if (item.itemType == StoryCustomShowItem.ITEM_TITLE) {
            final StoryLayoutItem layout = item.layoutItem;
            helper.setText(R.id.tv_title, layout.title);
            helper.setGone(R.id.tv_title, !TextUtils.isEmpty(layout.title));
            helper.setGone(R.id.tv_more, layout.more);
            helper.getView(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMore(v.getContext(), layout);
                }
            });
            return;
        }
        StoryLayoutItem entry = item.content;
        SimpleDraweeView cover = helper.getView(R.id.iv_content);
        // The story branch needs both the type and a story; otherwise a product is tried, then an
        // album. An entry with none of them leaves the recycled views as they were.
        if ("story".equals(entry.contenttype) && entry.story != null) {
            StoryBean story = entry.story;
            cover.setImageURI(story.getIconurl());
            helper.setText(R.id.tv_name, story.getStoryname());
            helper.setText(R.id.tv_content_subtitle, story.getSubhead());
            helper.setImageResource(R.id.iv_play, isPlaying(story)
                    ? R.drawable.detail_icon_pause_small : R.drawable.detail_icon_play_small);
        } else if (entry.product != null) {
            CommonProductsBean product = entry.product;
            cover.setImageURI(product.getCoverurl());
            helper.setText(R.id.tv_name, product.getProductname());
            helper.setText(R.id.tv_price, "¥" + product.getStringRealpriceWithoutYuan());
            helper.setGone(R.id.tv_buy_state, product.isAlreadybuyed());
        } else if (entry.ablum != null) {
            AblumBean ablum = entry.ablum;
            cover.setImageURI(ablum.getCoverurl());
            helper.setText(R.id.tv_name, ablum.getAblumname());
            helper.setGone(R.id.tv_buy_state, ablum.getAlreadybuy() == 1);
        }
    }

    private static boolean isPlaying(StoryBean story) {
        StoryBean playing = PlayingControlHelper.getPlayingStory();
        // Compares story ids and also requires the music service to be playing, so a paused story
        // shows the play icon.
        return playing != null && playing.getStoryid() == story.getStoryid() && MusicServiceUtil.isPlaying();
    }

    /**
     * The play state of a story changed: redraws its rows and those of the story that played
     * before it.
     */
    public void notifyItemChangeListned(int voiceId) {
        for (int i = 0; i < getData().size(); i++) {
            StoryLayoutItem entry = getData().get(i).content;
            if (entry != null && entry.story != null
                    && (entry.story.getStoryid() == voiceId || entry.story.getStoryid() == lastPlayingVoiceId)) {
                // Offset by the header views, since notifyItemChanged takes adapter positions.
                notifyItemChanged(i + getHeaderLayoutCount());
            }
        }
        lastPlayingVoiceId = voiceId;
    }

    /**
     * These products were just bought: their rows (and the rows of albums sold as them) show
     * bought.
     */
    public void notifyItemChangeBuyed(List<Integer> productids) {
        for (int i = 0; i < getData().size(); i++) {
            StoryLayoutItem entry = getData().get(i).content;
            if (entry == null) {
                continue;
            }
            // contains boxes the int id, so it matches Integer elements by value. The entry's own
            // product is checked first, and the album's product only when that does not match.
            if (entry.product != null && productids.contains(entry.product.getProductid())) {
                entry.product.setAlreadybuy(1);
                notifyItemChanged(i + getHeaderLayoutCount());
            } else if (entry.ablum != null && entry.ablum.getProduct() != null
                    && productids.contains(entry.ablum.getProduct().getProductid())) {
                entry.ablum.setAlreadybuy(1);
                notifyItemChanged(i + getHeaderLayoutCount());
            }
        }
    }

    /** 栏目的"更多": 专辑栏目列出它的专辑, 其它列出它的故事和专辑 */
    private static void openMore(Context context, StoryLayoutItem layout) {
        // Decided by the first entry alone; a null or empty list opens the story list.
        if (layout.list != null && !layout.list.isEmpty() && "ablum".equals(layout.list.get(0).contenttype)) {
            LayoutMoreStoryListActivity.startActivity(context, layout.layoutid, layout.title, "ablum");
        } else {
            LayoutStoryListActivity.startActivity(context, layout.layoutid, layout.title, "story");
        }
    }

    /**
     * Opens the entry of a row: a story plays with the other stories of its layout as the
     * playing list (a paid one not bought opens its product page, as in the browse lists); an
     * album, product or camp opens its page.
     */
    void onRowClick(Context context, int position) {
        StoryCustomShowItem item = getItem(position);
        if (item == null || item.content == null || context == null) {
            return;
        }
        StoryLayoutItem entry = item.content;
        if ("story".equals(entry.contenttype) && entry.story != null) {
            List<StoryBean> stories = new ArrayList<>();
            int index = 0;
            // A layout with no list plays just the tapped story.
            List<StoryLayoutItem> entries = item.layoutItem.list != null ? item.layoutItem.list
                    : Collections.singletonList(entry);
            for (StoryLayoutItem other : entries) {
                if (other.story != null) {
                    // Matched by identity. For example, with entries [story A, album B, story C],
                    // a tap on C gives the stories [A, C] and index 1.
                    if (other == entry) {
                        index = stories.size();
                    }
                    stories.add(other.story);
                }
            }
            StoryRowHelper.playStories(context, null, stories, index, item.layoutItem.title);
        } else {
            // contenttype is always copied; the id and title come from the album, or else from the
            // product, and with neither only contenttype is set.
            AdBanner ad = new AdBanner();
            ad.contenttype = entry.contenttype;
            if (entry.ablum != null) {
                ad.contentid = String.valueOf(entry.ablum.getAblumid());
                ad.title = entry.ablum.getAblumname();
            } else if (entry.product != null) {
                ad.contentid = String.valueOf(entry.product.getProductid());
                ad.title = entry.product.getProductname();
            }
            KaishuJumpUtils.homeLayoutJump(context, ad);
        }
    }
}
