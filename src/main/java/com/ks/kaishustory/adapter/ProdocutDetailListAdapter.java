/*
 * Lists the stories of a bought product as a flat RecyclerView. Position 0 is a control row,
 * positions 1 to n are stories, and an optional last row shows the supplied no-more view. All
 * story rows share one sticky header, filled with the product name or else the album name. The
 * static bindControl, bindStory, play and downloadOne hold the row and action logic so the grouped
 * list can reuse them, and the instance methods feed them this adapter's stored product, album,
 * listeners and highlight ids. A download listener registered in the constructor redraws the whole
 * list on the main thread whenever any download progresses, finishes or fails.
 */
package com.ks.kaishustory.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.groupadapter.IDowloadAllClick;
import com.ks.kaishustory.adapter.groupadapter.IDowloadOneClick;
import com.ks.kaishustory.adapter.groupadapter.ILastTimeClick;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.CommonUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 已购商品的故事(不分组): 顶行(故事数, 上次播放, 全部下载), 故事行(点了从这个故事播放整张,
 * 下载按钮下这一个), 最后是"没有更多"。故事行上停着商品名的头。
 * 行的绑定、播放和下载也给分组的列表(SectionedExpandableLayoutHelper)用。
 */
public class ProdocutDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * View types for the control row, the story rows and the trailing no-more row.
     */
    static final int TYPE_CONTROL = 1;
    static final int TYPE_STORY = 2;
    static final int TYPE_NO_MORE = 3;

    /**
     * Stories in display order. Story i sits at adapter position i + 1 because the control row
     * takes position 0.
     */
    private final List<StoryBean> datas = new ArrayList<>();
    private CommonProductsBean productData;
    private String albumName;
    private int albumId;
    private ILastTimeClick lastTimeClick;
    private IDowloadAllClick downloadAllClick;
    private IDowloadOneClick downloadOneClick;
    /**
     * An external footer view. When it is null, no trailing row is counted.
     */
    private View noMore;
    /**
     * Both ids use -1 for none. Only a positive scrollToStoryId shows the last-played button.
     */
    private int searchToStoryId = -1;
    private int scrollToStoryId = -1;
    /**
     * Redraws are posted through this main-looper handler, so notifyDataSetChanged runs on the UI
     * thread whichever thread the download callbacks arrive on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 下载的进度、完成、失败: 重画下载按钮 */
    private final AliyunDownListener fileDownloadListener = new AliyunDownListener() {
        @Override
        public void onProgress(StoryBean bean, int progress) {
            redraw();
        }

        @Override
        public void onSuccess(StoryBean bean) {
            redraw();
        }

        @Override
        public void onFailure(StoryBean bean, String error) {
            redraw();
        }
    };

    public ProdocutDetailListAdapter(Context context, String source) {
        // The adapter registers with the shared download manager as soon as it is created. The
        // context and source arguments are not kept.
        AliyunKsDownManager.getInstance().addFileDownloadListener(fileDownloadListener);
    }

    /**
     * Every download event, for any story, redraws the whole list rather than a single row.
     */
    private void redraw() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public AliyunDownListener getFileDownloadListener() {
        return fileDownloadListener;
    }

    public void setProductData(CommonProductsBean productData) {
        this.productData = productData;
    }

    public void setPointAlbumInfo(String albumName, int albumId) {
        this.albumName = albumName;
        this.albumId = albumId;
    }

    public void setILastTimeClickListener(ILastTimeClick listener) {
        this.lastTimeClick = listener;
    }

    public void setIDowloadAllClickListener(IDowloadAllClick listener) {
        this.downloadAllClick = listener;
    }

    public void setIDownOneListener(IDowloadOneClick listener) {
        this.downloadOneClick = listener;
    }

    public void setNoMore(View noMore) {
        this.noMore = noMore;
    }

    /** 搜索进来要找的故事, -1 没有 */
    public void setSearchToStoryId(int storyId) {
        this.searchToStoryId = storyId;
    }

    /** 上次播放的故事, 顶行的"上次播放"滚到它; 0 或更小时不显示 */
    public void setScrollToStoryId(int storyId) {
        this.scrollToStoryId = storyId;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up after the next
     * notify.
     */
    public List<StoryBean> getDatas() {
        return datas;
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<StoryBean> list) {
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the control row. Otherwise the count is the
        // control row, plus the stories, plus one for the footer, so 10 stories with a footer give
        // 12 rows.
        return datas.isEmpty() ? 0 : 1 + datas.size() + (noMore != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_CONTROL;
        }
        // With n stories, positions 1 to n are stories and position n + 1 is the footer.
        return position <= datas.size() ? TYPE_STORY : TYPE_NO_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NO_MORE) {
            // The footer is a single view instance, so it is detached from any previous parent
            // before being wrapped. This type exists only when noMore is set, so noMore is
            // non-null here.
            if (noMore.getParent() instanceof ViewGroup) {
                ((ViewGroup) noMore.getParent()).removeView(noMore);
            }
            // Its layout params are replaced with RecyclerView ones at full width, since params
            // from an earlier parent may not suit the RecyclerView.
            noMore.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(noMore);
        }
        int layout = viewType == TYPE_CONTROL ? R.layout.item_product_control : R.layout.item_product_story;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_CONTROL) {
            bindControl(holder.itemView, datas.size(), scrollToStoryId, lastTimeClick, downloadAllClick);
        } else if (type == TYPE_STORY) {
            // Subtracts the control row to get the story's index in datas.
            final int index = position - 1;
            bindStory(holder.itemView, datas.get(index), searchToStoryId);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole list and this story's index, so playback starts here and
                    // runs through the album.
                    play(v.getContext(), productData, albumName, albumId, datas, index);
                }
            });
            holder.itemView.findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadOne(datas.get(index), downloadOneClick);
                    // Redraws only this row so the button state updates at once. index + 1
                    // converts the story index back to an adapter position.
                    notifyItemChanged(index + 1);
                }
            });
        }
    }

    @Override
    public long getHeaderId(int position) {
        // All story rows share header id 0, so one sticky header covers them, while -1 gives the
        // control and footer rows no header.
        return getItemViewType(position) == TYPE_STORY ? 0 : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the product name and falls back to the album name, showing blank text when both are
        // missing.
        String name = productData != null && !TextUtils.isEmpty(productData.getProductname()) ? productData.getProductname() : albumName;
        ((TextView) holder.itemView).setText(name == null ? "" : name);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 顶行: 故事数; 有上次播放的故事时显示"上次播放"(滚到它); "全部下载"
     */
    public static void bindControl(View row, int storyCount, final int lastStoryId, final ILastTimeClick lastTimeClick,
                                   final IDowloadAllClick downloadAllClick) {
        ((TextView) row.findViewById(R.id.tv_sum_story_count)).setText("共" + storyCount + "个故事");
        View last = row.findViewById(R.id.tv_last_play);
        // The button is visible only for a positive id, and that id is captured for the
        // clickToScroll callback.
        last.setVisibility(lastStoryId > 0 ? View.VISIBLE : View.GONE);
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastTimeClick != null) {
                    lastTimeClick.clickToScroll(lastStoryId);
                }
            }
        });
        row.findViewById(R.id.tv_download_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the button do nothing.
                if (downloadAllClick != null) {
                    downloadAllClick.clickToDownLoad();
                }
            }
        });
    }

    /**
     * 故事行: 名称(搜索要找的那个标成主题色), 时长, 正在播放, 下载状态
     */
    public static void bindStory(View row, StoryBean story, int searchToStoryId) {
        TextView name = (TextView) row.findViewById(R.id.tv_name);
        name.setText(story.getStoryname());
        // Compares story ids to pick the highlight colour. Every other row gets the normal colour,
        // which also resets a recycled row.
        name.setTextColor(story.getStoryid() == searchToStoryId ? 0xffff8a00 : 0xff333333);
        String time = story.getTimetext();
        // Falls back to the duration in seconds when there is no time text, so 185 gives 03:05. A
        // duration of 0 leaves the time empty.
        if (TextUtils.isEmpty(time) && story.getDuration() > 0) {
            time = String.format("%02d:%02d", story.getDuration() / 60, story.getDuration() % 60);
        }
        ((TextView) row.findViewById(R.id.tv_time)).setText(time == null ? "" : time);
        StoryBean playing = PlayingControlHelper.getPlayingStory();
        // Shows the pause icon only when this story equals the playing story and the player
        // reports that it is playing. A paused current story shows the play icon.
        boolean isPlaying = playing != null && playing.equals(story) && MusicServiceUtil.isPlaying();
        ((ImageView) row.findViewById(R.id.iv_play)).setImageResource(isPlaying ? R.drawable.detail_icon_pause_small : R.drawable.detail_icon_play_small);
        ImageView down = (ImageView) row.findViewById(R.id.iv_download);
        // A finished download shows the done icon and disables the button. A download in progress
        // keeps the plain icon at half opacity and is also disabled, so only idle, unfinished
        // stories can be tapped.
        boolean finished = DownloaderManager.getInstance().isFinish(story);
        boolean loading = !finished && AliyunKsDownManager.getInstance().isDownloading(story.getIdTypeKey());
        down.setImageResource(finished ? R.drawable.detail_icon_shortaudiodownload_finish_small : R.drawable.detail_icon_shortaudiodownload_small);
        down.setEnabled(!finished && !loading);
        down.setAlpha(loading ? 0.5f : 1f);
    }

    /**
     * 从第 index 个故事播放整张; 正在播的这个就暂停/继续
     */
    public static void play(Context context, CommonProductsBean product, String albumName, int albumId, List<StoryBean> list, int index) {
        // Does nothing when the list is null or the index is out of range.
        if (list == null || index < 0 || index >= list.size()) {
            return;
        }
        StoryBean story = list.get(index);
        StoryBean playing = PlayingControlHelper.getPlayingStory();
        AblumBean ablum = new AblumBean();
        ablum.setAblumid(albumId);
        ablum.setAblumname(albumName);
        ablum.setProduct(product);
        // Tapping the story already loaded in the player toggles pause instead of restarting the
        // list.
        if (playing != null && playing.equals(story)) {
            PlayingControlHelper.playOrPause(story, true, ablum);
            return;
        }
        // Otherwise a fresh album context is installed and a copy of the list becomes the playing
        // list, starting at index. Later changes to the caller's list therefore don't alter the
        // queue.
        PlayingControlHelper.setAblumBean(ablum);
        PlayingControlHelper.setPlayingList(new ArrayList<>(list), true, index);
        // The owning product id is recorded only when a product is known, and the album name also
        // becomes the player title.
        if (product != null) {
            PlayingControlHelper.setBelongProductId(product.getProductid());
        }
        PlayingControlHelper.setTitle(albumName);
        PlayingControlHelper.play(context);
    }

    /**
     * 下载一个故事: 页面先记下专辑, 然后开始下
     */
    public static void downloadOne(StoryBean story, IDowloadOneClick listener) {
        // Returns silently when ispreparation is 1, when the story is already downloaded, when
        // there is no network, or when the download manager isn't ready.
        if (story.getIspreparation() == 1 || DownloaderManager.getInstance().isFinish(story)
                || !CommonUtils.isNetworkAvailable() || !DownloaderManager.getInstance().isReady()) {
            return;
        }
        // The page callback runs before the task starts, so the page can record the album first.
        if (listener != null) {
            listener.clickOneToDownload(story);
        }
        DownloaderManager.getInstance().addTaskAndStart(Collections.singletonList(story));
    }
}
