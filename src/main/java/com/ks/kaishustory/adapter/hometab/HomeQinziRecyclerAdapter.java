/*
 * Binds the 微课 home rows and the rows of a layout's "more" list into one RecyclerView: group
 * headers, entries laid out by their layout type, and three-cell rows of stories or albums. The
 * rows are kept in a QinziRows, so getData can hand them back typed as QinziCustomShowItem;
 * setNewData rewraps any list it is given. entryOf finds the layout entry behind a row by walking
 * back to its group header and counting rows, and the price binding, both tap paths and the bought
 * refresh rely on it. Videos are created lazily inside their boxes and tagged with their model,
 * and PlayerControlHelper finds them again by that tag to decide which one plays after a scroll.
 */
package com.ks.kaishustory.adapter.hometab;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.CusQinziRowLayoutItem;
import com.ks.kaishustory.bean.MmkwLayoutItemListData;
import com.ks.kaishustory.bean.QinziCustomShowItem;
import com.ks.kaishustory.bean.QinziMultiListGridItem;
import com.ks.kaishustory.bean.StoryAlbumModel;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.constants.CusROW_LayoutConstants;
import com.ks.kaishustory.listner.OnItemVideoPreparedListener;
import com.ks.kaishustory.pages.accompany.AccomCourseDetailActivity;
import com.ks.kaishustory.pages.list.LayoutQinziMoreActivity;
import com.ks.kaishustory.pages.list.SystemAblumListActivity;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;
import com.ks.kaishustory.pages.xly.TrainingCampDetailActivity;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.KaishuJumpUtils;
import com.ks.kaishustory.video.CustomManager;
import com.ks.kaishustory.video.MultiSampleVideo;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 微课首页 (and the "more" list of one of its layouts): the header row of each layout group and
 * its entries in a six-column grid (one entry a row, two, or three), or the rows of two or three
 * stories / albums of a "more" list. Tapping an entry opens what its contenttype names: a course
 * album, a camp or a course. Videos of the rows tell the listener their key once prepared.
 */
public class HomeQinziRecyclerAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /** A row of a "more" list (QinziMultiListGridItem) */
    public static final int ITEM_MORE_ROW = 100;

    /**
     * Set as the play tag of every video set up here; together with the play position it marks
     * which list item a video belongs to.
     */
    private static final String VIDEO_TAG = "home_qinzi";
    /**
     * The three cell ids of a "more" row, in column order; a row shows at most this many models,
     * and the cell index also feeds the play position (row * 3 + cell).
     */
    private static final int[] CELLS = {R.id.qinzi_cell1, R.id.qinzi_cell2, R.id.qinzi_cell3};

    private final OnItemVideoPreparedListener videoListener;
    /**
     * Story id passed to the previous notifyItemChangeListned call, so the next call can redraw
     * that story's rows back to the play icon; -1 until the first call.
     */
    private int lastPlayingVoiceId = -1;

    /**
     * An inner-class instance, so it reads this adapter's rows and the RecyclerView the adapter is
     * attached to.
     */
    public final PlayerControlHelper playerControlHelper = new PlayerControlHelper();

    /**
     * Row taps (header rows above the list are left to their own listeners).
     */
    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListner
            = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Takes the same path as a tap through setOnItemClickListener: onRowClick resolves the
            // row through entryOf.
            onRowClick(view.getContext(), position);
        }
    };

    public HomeQinziRecyclerAdapter(OnItemVideoPreparedListener videoListener) {
        // Starts with an empty QinziRows so the cast in getData holds even before any data is set.
        super(new QinziRows());
        this.videoListener = videoListener;
        addItemType(QinziCustomShowItem.ITEM_HEADER, R.layout.item_home_qinzi_header);
        addItemType(CusROW_LayoutConstants.LAYOUT_MMWK_LAYOUT_ROW, R.layout.item_home_qinzi_row);
        addItemType(ITEM_MORE_ROW, R.layout.item_home_qinzi_more_row);
        // two or three entries a row
        setDefaultViewTypeLayout(R.layout.item_home_qinzi_card);
        // For a header row, entryOf gives no entry, so a tap on it opens nothing.
        setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onRowClick(view.getContext(), position);
            }
        });
    }

    /**
     * The rows, each a QinziCustomShowItem (a header, an entry, or a row of a "more" list).
     */
    @Override
    public QinziRows getData() {
        // Holds as long as mData was installed by the constructor or by setNewData, both of which
        // put the rows in a QinziRows.
        return (QinziRows) mData;
    }

    @Override
    public void setNewData(List<MultiItemEntity> data) {
        // Copies the rows into a new QinziRows (null gives an empty one), so later changes to the
        // caller's list do not reach the adapter.
        super.setNewData(data == null ? new QinziRows() : new QinziRows(data));
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Rows of a "more" list get ITEM_MORE_ROW whatever item type they report; other rows go by
        // their own item type, and any type not added in the constructor gets the card layout.
        return mData.get(position) instanceof QinziMultiListGridItem ? ITEM_MORE_ROW : super.getDefItemViewType(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity entity) {
        // Data index of the row: the layout position also counts the header views above the list,
        // which mData does not hold.
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        if (entity instanceof QinziMultiListGridItem) {
            convertMoreRow(helper, (QinziMultiListGridItem) entity, position);
            return;
        }
        QinziCustomShowItem item = (QinziCustomShowItem) entity;
        if (item.isHeader) {
            convertHeader(helper, item.layoutItemList);
            return;
        }
        // entry is null when the row has no matching place in its group's list; the price is then
        // left empty and the bought badge hidden.
        CusQinziRowLayoutItem entry = entryOf(position);
        SimpleDraweeView cover = helper.getView(R.id.iv_content);
        cover.setImageURI(item.playvoicethumbnailurl);
        helper.setText(R.id.tv_name, item.title);
        // With a year, the subtitle reads "year · intro", and a null intro leaves just "year · ";
        // without a year it is the intro alone.
        helper.setText(R.id.tv_content_subtitle, TextUtils.isEmpty(item.year) ? item.HomeTagJumpUtil_intro
                : item.year + " · " + (item.HomeTagJumpUtil_intro == null ? "" : item.HomeTagJumpUtil_intro));
        CommonProductsBean product = entry == null ? null : entry.product;
        helper.setText(R.id.tv_price, product == null ? "" : "¥" + product.getStringRealpriceWithoutYuan());
        helper.setGone(R.id.tv_buy_state, product != null && product.isAlreadybuyed());
        // Only whole-row entries get a preview; the two- and three-per-row cards skip it.
        if (item.layout == CusROW_LayoutConstants.LAYOUT_MMWK_LAYOUT_ROW) {
            convertPreview(helper, item.playvoice, item.title, position);
        }
    }

    private void convertHeader(BaseViewHolder helper, final MmkwLayoutItemListData.MmkwLayoutItemResultData.MmkwLayoutItemList group) {
        helper.setText(R.id.tv_title, group == null ? "" : group.title);
        View more = helper.getView(R.id.tv_more);
        // The more link shows only for a group with a positive layoutid, the id that
        // LayoutQinziMoreActivity is opened with.
        more.setVisibility(group != null && group.layoutid > 0 ? View.VISIBLE : View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutQinziMoreActivity.startActivity(v.getContext(), group.layoutid, group.title, group.layout);
            }
        });
    }

    /**
     * The preview of a whole-row entry: a video plays in the row, a voice plays from its button.
     */
    private void convertPreview(BaseViewHolder helper, final StoryBean voice, String title, int position) {
        // A video preview needs a video-type story with a non-empty url; any other non-null voice
        // gets the play button instead, and a null voice gets neither.
        boolean video = voice != null && voice.isVideoSumsType() && !TextUtils.isEmpty(voice.getVoiceurl());
        MultiSampleVideo player = videoIn(helper.getView(R.id.video_player), video);
        if (player != null) {
            setUpVideo(player, voice.getVoiceurl(), title, position);
        }
        helper.setGone(R.id.iv_play, voice != null && !video);
        // The icon is fixed at bind time; notifyItemChangeListned rebinds the row when the playing
        // story changes, so the icon follows playback.
        helper.setImageResource(R.id.iv_play, isPlaying(voice) ? R.drawable.detail_icon_pause_small : R.drawable.detail_icon_play_small);
        helper.getView(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayingControlHelper.playOrPause(voice, false, null);
            }
        });
    }

    private void convertMoreRow(BaseViewHolder helper, QinziMultiListGridItem row, int position) {
        List<StoryAlbumModel> models = row.storyAlbumModelList;
        for (int i = 0; i < CELLS.length; i++) {
            View cell = helper.getView(CELLS[i]);
            // Cells past the end of the row's models (or all three when the list is null) are made
            // INVISIBLE rather than GONE, so the cells that are shown keep their columns.
            final StoryAlbumModel model = models != null && i < models.size() ? models.get(i) : null;
            cell.setVisibility(model == null ? View.INVISIBLE : View.VISIBLE);
            if (model == null) {
                continue;
            }
            StoryBean story = model.storyBean;
            AblumBean ablum = model.ablumBean;
            SimpleDraweeView cover = (SimpleDraweeView) cell.findViewById(R.id.iv_content);
            // The cover falls back from the album cover to the story icon, and is cleared when the
            // model has neither.
            cover.setImageURI(ablum != null ? ablum.getCoverurl() : story != null ? story.getIconurl() : null);
            ((android.widget.TextView) cell.findViewById(R.id.tv_name)).setText(model.getEntityName());
            cell.findViewById(R.id.tv_buy_state).setVisibility(
                    ablum != null && ablum.getAlreadybuy() == 1 ? View.VISIBLE : View.GONE);
            boolean video = story != null && story.isVideoSumsType() && !TextUtils.isEmpty(story.getVoiceurl());
            View box = cell.findViewById(R.id.video_player);
            // The tag is reset to null for cells without a video, so a recycled box never leads
            // videoOf to a model it no longer shows.
            box.setTag(R.id.qinzi_video_model, video ? model : null);
            MultiSampleVideo player = videoIn(box, video);
            if (player != null) {
                // Play position is row * 3 + cell; for example row 4, cell 2 gives 14, so no two
                // cells of the list share a position.
                setUpVideo(player, story.getVoiceurl(), model.getEntityName(), position * CELLS.length + i);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModel(v.getContext(), model);
                }
            });
        }
    }

    /**
     * The video view in its box, made the first time a video is shown there; null (the box
     * hidden) without a video.
     */
    private static MultiSampleVideo videoIn(View box, boolean video) {
        box.setVisibility(video ? View.VISIBLE : View.GONE);
        if (!video) {
            return null;
        }
        ViewGroup group = (ViewGroup) box;
        // A recycled box keeps the player it got before, so each box holds at most one player,
        // always its first child.
        if (group.getChildCount() == 0) {
            group.addView(new MultiSampleVideo(box.getContext()),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return (MultiSampleVideo) group.getChildAt(0);
    }

    private void setUpVideo(final MultiSampleVideo player, String url, String title, int playPosition) {
        player.setPlayTag(VIDEO_TAG);
        player.setPlayPosition(playPosition);
        player.setUp(url, true, title);
        // Once the video is prepared, its player key goes to the listener given to the
        // constructor; with no listener, nothing is reported.
        player.setVideoAllCallBack(new PreparedCallBack() {
            @Override
            public void onPrepared(String url, Object... objects) {
                if (videoListener != null) {
                    videoListener.onVideoPrepared(player.getKey());
                }
            }
        });
    }

    private static boolean isPlaying(StoryBean story) {
        StoryBean playing = PlayingControlHelper.getPlayingStory();
        // Compares story ids, not objects, and also requires the music service to be playing, so a
        // paused story shows the play icon.
        return story != null && playing != null && playing.getStoryid() == story.getStoryid() && MusicServiceUtil.isPlaying();
    }

    /**
     * The layout entry a row was made from: the entry at the row's place in its group, counted
     * from the group's header row above it; null for a header or a row of a "more" list.
     */
    CusQinziRowLayoutItem entryOf(int position) {
        // Walks back from position (clamped to the last row) to the nearest header; the entry
        // index is the distance below that header minus one. For example, with rows [header, a, b,
        // c], position 3 stops at the header at 0, giving index 3 - 0 - 1 = 2, the third entry of
        // its list. A header row gives index -1 and so null; a row beyond the list's size also
        // gives null.
        for (int i = Math.min(position, mData.size() - 1); i >= 0; i--) {
            QinziCustomShowItem row = getData().get(i);
            if (row.isHeader) {
                List<CusQinziRowLayoutItem> list = row.layoutItemList == null ? null : row.layoutItemList.list;
                int index = position - i - 1;
                return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
            }
        }
        return null;
    }

    void onRowClick(Context context, int position) {
        CusQinziRowLayoutItem entry = entryOf(position);
        if (context == null || entry == null) {
            return;
        }
        // entry.isfrompage becomes the source that open passes on to the product page.
        open(context, entry.contenttype, entry.contentid, entry.title, entry.product, entry.isfrompage);
    }

    /**
     * A story of a "more" list is a course; an album is a course album.
     */
    private static void openModel(Context context, StoryAlbumModel model) {
        // When a model has both, the album wins; a model with neither opens nothing.
        if (model.ablumBean != null) {
            open(context, KaishuJumpUtils.TYPE_ABLUM, String.valueOf(model.ablumBean.getAblumid()),
                    model.ablumBean.getAblumname(), model.ablumBean.getProduct(), "layout_more");
        } else if (model.storyBean != null) {
            // A story passes no title or product, since for TYPE_COURSE open uses only the id.
            open(context, KaishuJumpUtils.TYPE_COURSE, String.valueOf(model.storyBean.getStoryid()), null, null, "layout_more");
        }
    }

    /**
     * A course album opens its product page when it is sold (else its story list), a camp its
     * camp page, a course its course page; other types open nothing.
     */
    static void open(Context context, String contenttype, String contentid, String title,
                     CommonProductsBean product, String source) {
        // A null, non-numeric or non-positive id opens nothing, whatever the contenttype.
        int id = toId(contentid);
        if (id <= 0) {
            return;
        }
        if (KaishuJumpUtils.TYPE_ABLUM.equals(contenttype)) {
            // A product with a positive id counts as sold and opens its product page with source
            // passed through; otherwise a bare AblumBean carrying only the id and name opens the
            // album's story list.
            if (product != null && product.getProductid() > 0) {
                VipProductDetailActivity.startActivity(context, product, null, source);
            } else {
                AblumBean ablum = new AblumBean();
                ablum.setAblumid(id);
                ablum.setAblumname(title);
                SystemAblumListActivity.startActivity(context, ablum);
            }
        } else if (KaishuJumpUtils.TYPE_CAMP.equals(contenttype)) {
            // The id is passed as the string of the parsed int, so " 17 " arrives as "17".
            TrainingCampDetailActivity.startActivity(context, String.valueOf(id));
        } else if (KaishuJumpUtils.TYPE_COURSE.equals(contenttype)) {
            AccomCourseDetailActivity.startActivity(context, id);
        }
    }

    private static int toId(String s) {
        try {
            // Trims before parsing: " 17 " gives 17; "abc", null, or a number too large for an int
            // (which also throws NumberFormatException) gives -1.
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The play state of a voice changed: redraws its rows and those of the voice that played
     * before it.
     */
    public void notifyItemChangeListned(int voiceId) {
        // notifyItemChanged takes adapter positions, hence the header offset. On the first call
        // lastPlayingVoiceId is still -1, so only the rows of voiceId are redrawn.
        for (int i = 0; i < mData.size(); i++) {
            StoryBean voice = getData().get(i).playvoice;
            if (voice != null && (voice.getStoryid() == voiceId || voice.getStoryid() == lastPlayingVoiceId)) {
                notifyItemChanged(i + getHeaderLayoutCount());
            }
        }
        // Stored only after the loop, so this call still redraws the rows of the story that played
        // before.
        lastPlayingVoiceId = voiceId;
    }

    /**
     * These products were just bought (ids as Integer or String): their rows show bought.
     */
    public void notifyItemChangeBuyed(List<?> productids) {
        // Marks the models themselves as bought, so later rebinds keep the badge, and redraws a
        // row once even when several of its cells matched.
        for (int i = 0; i < mData.size(); i++) {
            boolean changed = false;
            if (mData.get(i) instanceof QinziMultiListGridItem) {
                List<StoryAlbumModel> models = ((QinziMultiListGridItem) mData.get(i)).storyAlbumModelList;
                for (int m = 0; models != null && m < models.size(); m++) {
                    AblumBean ablum = models.get(m).ablumBean;
                    if (ablum != null && ablum.getProduct() != null && contains(productids, ablum.getProduct().getProductid())) {
                        // Both the album flag (read by convertMoreRow) and its product flag are
                        // set.
                        ablum.setAlreadybuy(1);
                        ablum.getProduct().setAlreadybuy(1);
                        changed = true;
                    }
                }
            } else {
                // Header rows are skipped; other rows find their entry by data index, which is the
                // position entryOf counts in.
                CusQinziRowLayoutItem entry = getData().get(i).isHeader ? null : entryOf(i);
                if (entry != null && entry.product != null && contains(productids, entry.product.getProductid())) {
                    entry.product.setAlreadybuy(1);
                    changed = true;
                }
            }
            if (changed) {
                notifyItemChanged(i + getHeaderLayoutCount());
            }
        }
    }

    private static boolean contains(List<?> ids, int productid) {
        for (Object id : ids) {
            // Ids are compared as strings, so an Integer 42 and a String " 42 " both match product
            // 42; null elements are skipped.
            if (id != null && String.valueOf(productid).equals(String.valueOf(id).trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The rows of the adapter; get gives a row as the QinziCustomShowItem it is.
     */
    public static class QinziRows extends ArrayList<MultiItemEntity> {

        QinziRows() {
        }

        QinziRows(Collection<? extends MultiItemEntity> rows) {
            super(rows);
        }

        @Override
        public QinziCustomShowItem get(int index) {
            // This cast holds only for QinziCustomShowItem rows; the methods here that handle
            // "more" rows test mData.get with instanceof before they call this get.
            return (QinziCustomShowItem) super.get(index);
        }
    }

    /**
     * Plays the videos of a "more" list as it stops scrolling: the first video wholly on the
     * screen plays and the others pause.
     */
    public class PlayerControlHelper {

        /**
         * 0: a video of the two models is wholly on the screen and not playing; 1: one of them is
         * playing; 2: neither has a video to play now.
         */
        public int getVideoNumberState(int screenHeight, StoryAlbumModel model1, StoryAlbumModel model2) {
            boolean canPlay = false;
            // model1 is checked before model2. A playing video returns 1 at once, even if the
            // other model's video is wholly on screen.
            for (StoryAlbumModel model : new StoryAlbumModel[]{model1, model2}) {
                MultiSampleVideo player = videoOf(model);
                // A model whose cell is not attached, or that holds no video, is skipped, so two
                // such models give 2.
                if (player == null) {
                    continue;
                }
                if (player.isInPlayingState()) {
                    return 1;
                }
                canPlay |= whollyOnScreen(player, screenHeight);
            }
            return canPlay ? 0 : 2;
        }

        /**
         * Plays the first video wholly on the screen in the rows first..last (only in the row
         * playPosition when it is 0 or more).
         */
        public void calculatePositionPlay(int firstPosition, int lastPosition, int screenHeight, int playPosition) {
            // Starts at 0 even when firstPosition is negative and stops at the end of the data; a
            // negative playPosition searches every "more" row in the range.
            for (int i = Math.max(firstPosition, 0); i <= lastPosition && i < mData.size(); i++) {
                if ((playPosition >= 0 && i != playPosition) || !(mData.get(i) instanceof QinziMultiListGridItem)) {
                    continue;
                }
                List<StoryAlbumModel> models = ((QinziMultiListGridItem) mData.get(i)).storyAlbumModelList;
                for (int m = 0; models != null && m < models.size(); m++) {
                    MultiSampleVideo player = videoOf(models.get(m));
                    if (player != null && whollyOnScreen(player, screenHeight)) {
                        // Pauses every video first, so only one plays; the search ends at the
                        // first wholly visible video, in row order and then cell order.
                        CustomManager.onPauseAll();
                        player.startPlayLogic();
                        return;
                    }
                }
            }
        }

        /** The video view showing the model now, or null. */
        private MultiSampleVideo videoOf(StoryAlbumModel model) {
            // Looks only at views now attached to the RecyclerView, so a model scrolled off screen
            // or bound without a video gives null.
            RecyclerView rv = getRecyclerView();
            if (rv == null || model == null) {
                return null;
            }
            for (int c = 0; c < rv.getChildCount(); c++) {
                for (int cell : CELLS) {
                    View cellView = rv.getChildAt(c).findViewById(cell);
                    View box = cellView == null ? null : cellView.findViewById(R.id.video_player);
                    // Matches by identity against the tag set in convertMoreRow; the box's first
                    // child is the player that videoIn added.
                    if (box != null && box.getTag(R.id.qinzi_video_model) == model) {
                        return (MultiSampleVideo) ((ViewGroup) box).getChildAt(0);
                    }
                }
            }
            return null;
        }

        private boolean whollyOnScreen(View view, int screenHeight) {
            // Example: top at 1500 and height 400 with screenHeight 1920 gives a bottom of 1900 ≤
            // 1920, so true; a view whose top is above the screen (y < 0) or that has no height
            // gives false.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return view.getVisibility() == View.VISIBLE && view.getHeight() > 0
                    && location[1] >= 0 && location[1] + view.getHeight() <= screenHeight;
        }
    }

    /** A video callback that only hears of the video being prepared. */
    private abstract static class PreparedCallBack implements VideoAllCallBack {
        // @formatter:off
        @Override public void onClickStartIcon(String url, Object... objects) { }
        /**
         * Every other callback is empty; onPrepared is left abstract, so each instance must
         * implement it.
         */
        @Override public void onClickStartError(String url, Object... objects) { }
        @Override public void onClickStartThumb(String url, Object... objects) { }
        @Override public void onClickBlank(String url, Object... objects) { }
        @Override public void onClickBlankFullscreen(String url, Object... objects) { }
        @Override public void onClickStop(String url, Object... objects) { }
        @Override public void onClickStopFullscreen(String url, Object... objects) { }
        @Override public void onClickResume(String url, Object... objects) { }
        @Override public void onClickResumeFullscreen(String url, Object... objects) { }
        @Override public void onClickSeekbar(String url, Object... objects) { }
        @Override public void onClickSeekbarFullscreen(String url, Object... objects) { }
        @Override public void onAutoComplete(String url, Object... objects) { }
        @Override public void onEnterFullscreen(String url, Object... objects) { }
        @Override public void onQuitFullscreen(String url, Object... objects) { }
        @Override public void onQuitSmallWidget(String url, Object... objects) { }
        @Override public void onEnterSmallWidget(String url, Object... objects) { }
        @Override public void onTouchScreenSeekVolume(String url, Object... objects) { }
        @Override public void onTouchScreenSeekPosition(String url, Object... objects) { }
        @Override public void onTouchScreenSeekLight(String url, Object... objects) { }
        @Override public void onPlayError(String url, Object... objects) { }
        // @formatter:on
    }
}
