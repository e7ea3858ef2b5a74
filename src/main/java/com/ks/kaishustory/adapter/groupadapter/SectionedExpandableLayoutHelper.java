/*
 * Builds a grouped, collapsible story list for a bought product on a RecyclerView it attaches
 * itself to. Callers fill the forward sections with addSection and the reversed ones with
 * addFanxuSection, set the product, album and listeners, then call notifyDataSetChanged. That call
 * flattens the current order's headers and expanded stories into dataArrayList and attaches
 * GroupAdapter. GroupAdapter puts a control row at position 0, so list index i sits at adapter
 * position i + 1. Taps on the order switch, a header or the floating group flatten again.
 * Downloader callbacks only redraw, and removeFileDownloadListener must pair with the
 * constructor's registration.
 */
package com.ks.kaishustory.adapter.groupadapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;

import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.ProdocutDetailListAdapter;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.ModuleProductListBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.utils.VipPlayPostionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购商品的故事分组显示: 顶行(故事数, 上次播放, 正序/倒序, 全部下载), 每组一个头(点了展开/收起),
 * 展开的组列出它的故事。正序和倒序各有一份分组(倒序的是倒过来的副本), 顶行切换。
 * 在一个展开的组里往下滑时, 列表顶上浮出这个组(R.id.tv_top_group), 点它收起这个组。
 */
public class SectionedExpandableLayoutHelper {

    /**
     * View types of GroupAdapter: the single control row, a section header and a story row.
     */
    private static final int TYPE_CONTROL = 1;
    private static final int TYPE_SECTION = 2;
    private static final int TYPE_STORY = 3;

    /** 一个分组 */
    static class Section {
        final String name;
        final ArrayList<StoryBean> stories;
        /**
         * Changed in place by header taps, the floating group and getClickScrollDataArrayList.
         * Each Section set keeps its own flags, so the forward and reversed lists expand
         * independently.
         */
        boolean expanded;

        Section(String name, ArrayList<StoryBean> stories, boolean expanded) {
            this.name = name;
            this.stories = stories;
            this.expanded = expanded;
        }
    }

    private final RecyclerView recyclerView;
    private final ILastTimeClick lastTimeClick;
    private final List<Section> sections = new ArrayList<>();
    private final List<Section> fanxuSections = new ArrayList<>();
    /**
     * The flattened rows of the current order: each Section header, followed by its stories when
     * it is expanded. notifyDataSetChanged rebuilds it from scratch.
     */
    private final ArrayList<Object> dataArrayList = new ArrayList<>();
    private final GroupAdapter adapter = new GroupAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * False shows sections and true shows fanxuSections. Only the control row's order switch
     * toggles it.
     */
    private boolean reverse;
    private CommonProductsBean productData;
    private String albumName;
    private int albumId;
    private IDowloadAllClick downloadAllClick;
    private IDowloadOneClick downloadOneClick;
    /**
     * The story id handed to bindStory for every story row; -1 means there is none.
     */
    private int scrollId = -1;
    /**
     * Zero or less means the control row gets 0 as the last-played story id.
     */
    private int productId;
    /**
     * The section shown in the floating header, which its click handler reads; null while the
     * header is hidden.
     */
    private Section topGroup;

    /**
     * Progress, success and failure all just schedule a full redraw, since rows read the download
     * state when they bind.
     */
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

    public SectionedExpandableLayoutHelper(Context context, RecyclerView recyclerView, ILastTimeClick lastTimeClick, String source) {
        this.recyclerView = recyclerView;
        this.lastTimeClick = lastTimeClick;
        // The listener is registered as soon as the helper exists and stays registered until
        // removeFileDownloadListener is called.
        AliyunKsDownManager.getInstance().addFileDownloadListener(fileDownloadListener);
    }

    private void redraw() {
        // Posts to the main looper so the adapter is notified on the UI thread, whatever thread
        // the downloader calls back on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setProductData(CommonProductsBean productData) {
        this.productData = productData;
    }

    public void setPointAlbumInfo(String albumName, int albumId) {
        this.albumName = albumName;
        this.albumId = albumId;
    }

    public void setIDowloadAllClickListener(IDowloadAllClick listener) {
        this.downloadAllClick = listener;
    }

    public void setIDownOneListener(IDowloadOneClick listener) {
        this.downloadOneClick = listener;
    }

    /** 要滚到的故事(-1 没有)和它所在的商品 */
    public void setScrollId(int storyId, int productId) {
        this.scrollId = storyId;
        this.productId = productId;
    }

    /**
     * Does not redraw; call notifyDataSetChanged after adding the new sections.
     */
    public void cleanDatas() {
        sections.clear();
        fanxuSections.clear();
        dataArrayList.clear();
        topGroup = null;
    }

    /** 正序的一组 */
    public void addSection(boolean expanded, ModuleProductListBean module, ArrayList<StoryBean> stories) {
        // A null story list becomes an empty one, so later loops and counts need no null checks.
        sections.add(new Section(sectionName(module, sections.size()), stories == null ? new ArrayList<StoryBean>() : stories, expanded));
    }

    /** 倒序的一组(从最后一组加起) */
    public void addFanxuSection(boolean expanded, ModuleProductListBean module, ArrayList<StoryBean> stories) {
        fanxuSections.add(new Section(sectionName(module, fanxuSections.size()), stories == null ? new ArrayList<StoryBean>() : stories, expanded));
    }

    private static String sectionName(ModuleProductListBean module, int index) {
        // Falls back to a number taken from the section's place in its own list, so the third
        // section added without a module name is named 第3组.
        return module != null && !TextUtils.isEmpty(module.modulename) ? module.modulename : "第" + (index + 1) + "组";
    }

    private List<Section> current() {
        return reverse ? fanxuSections : sections;
    }

    /** 按现在的顺序和展开重排列表, 列表换成分组的 */
    public void notifyDataSetChanged() {
        // For example, S1 expanded with stories a and b, and S2 collapsed with c, flatten to [S1,
        // a, b, S2]. The adapter then shows 5 rows, with the control row first.
        dataArrayList.clear();
        for (Section section : current()) {
            dataArrayList.add(section);
            if (section.expanded) {
                dataArrayList.addAll(section.stories);
            }
        }
        // The adapter is attached on the first rebuild only, so nothing shows before the first
        // call.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /** 列表上的组头和故事(顶行不算) */
    public ArrayList<Object> getDataArrayList() {
        return dataArrayList;
    }

    /** 所有故事, 正序 */
    public List<StoryBean> getAllStoryList() {
        // Always uses the forward sections, whatever order is on screen; playList follows the
        // shown order instead.
        List<StoryBean> list = new ArrayList<>();
        for (Section section : sections) {
            list.addAll(section.stories);
        }
        return list;
    }

    /** 展开这个故事所在的组, 返回排好的列表 */
    public ArrayList<Object> getClickScrollDataArrayList(int storyId) {
        // Only the current order's sections are searched. Any section holding the story is
        // expanded and none is collapsed, so other open groups stay open.
        for (Section section : current()) {
            for (StoryBean story : section.stories) {
                if (story.getStoryid() == storyId) {
                    section.expanded = true;
                }
            }
        }
        notifyDataSetChanged();
        return dataArrayList;
    }

    /** 列表滑动了 dy: 顶上是展开的组里的故事时浮出这个组 */
    public void setTopChange(int dy) {
        TextView top = topGroupView();
        if (top == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // Subtracting the control row gives a dataArrayList index. A header or the control row at
        // the top yields no group and hides the floating one.
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() - 1;
        Section section = null;
        if (first >= 0 && first < dataArrayList.size() && dataArrayList.get(first) instanceof StoryBean) {
            // Walks up from the top story to the nearest header above it. With [S1, a, b, S2, c]
            // and b at the top, index 2 walks back to S1.
            for (int i = first; i >= 0 && section == null; i--) {
                if (dataArrayList.get(i) instanceof Section) {
                    section = (Section) dataArrayList.get(i);
                }
            }
        }
        if (section == null) {
            dimissTopGroup();
            return;
        }
        topGroup = section;
        top.setText(section.name + "  收起");
        top.setVisibility(View.VISIBLE);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field when the tap happens, then clears it through dimissTopGroup
                // before collapsing the group.
                Section group = topGroup;
                dimissTopGroup();
                if (group != null) {
                    group.expanded = false;
                    notifyDataSetChanged();
                    // indexOf(group) + 1 is the header's adapter position once the control row is
                    // counted, so the collapsed header lands at the top.
                    recyclerView.scrollToPosition(dataArrayList.indexOf(group) + 1);
                }
            }
        });
    }

    /** 收起顶上浮出的组 */
    public void dimissTopGroup() {
        topGroup = null;
        TextView top = topGroupView();
        if (top != null) {
            top.setVisibility(View.GONE);
        }
    }

    private TextView topGroupView() {
        View root = recyclerView.getRootView();
        // Looks the floating view up from the RecyclerView's root. A layout without tv_top_group
        // gives null, and the floating header is skipped.
        return root == null ? null : (TextView) root.findViewById(R.id.tv_top_group);
    }

    public void removeFileDownloadListener() {
        AliyunKsDownManager.getInstance().removeFileDownloadListener(fileDownloadListener);
    }

    /** 现在顺序下的全部故事, 播放用 */
    private List<StoryBean> playList() {
        List<StoryBean> list = new ArrayList<>();
        for (Section section : current()) {
            list.addAll(section.stories);
        }
        return list;
    }

    private int storyCount() {
        int n = 0;
        for (Section section : sections) {
            // Counts the forward sections for the control row's total.
            n += section.stories.size();
        }
        return n;
    }

    private class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // An empty list shows nothing, not even the control row; otherwise one extra row is
            // added for the control row at position 0.
            return dataArrayList.isEmpty() ? 0 : dataArrayList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_CONTROL;
            }
            return dataArrayList.get(position - 1) instanceof Section ? TYPE_SECTION : TYPE_STORY;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == TYPE_CONTROL ? R.layout.item_product_control
                    : viewType == TYPE_SECTION ? R.layout.item_product_section : R.layout.item_product_story;
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View row = holder.itemView;
            int type = getItemViewType(position);
            if (type == TYPE_CONTROL) {
                // The last-played story id is looked up only when a product id above zero was set.
                int last = productId > 0 ? VipPlayPostionUtils.getProductPlayStoryId(productId) : 0;
                ProdocutDetailListAdapter.bindControl(row, storyCount(), last, lastTimeClick, downloadAllClick);
                TextView order = (TextView) row.findViewById(R.id.tv_order_switch);
                order.setVisibility(View.VISIBLE);
                // The text shows the order a tap switches to.
                order.setText(reverse ? "正序" : "倒序");
                order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reverse = !reverse;
                        // The reversed list holds different Section objects, so the floating group
                        // is cleared before the rebuild.
                        dimissTopGroup();
                        SectionedExpandableLayoutHelper.this.notifyDataSetChanged();
                    }
                });
            } else if (type == TYPE_SECTION) {
                final Section section = (Section) dataArrayList.get(position - 1);
                ((TextView) row.findViewById(R.id.tv_section_name)).setText(section.name);
                ((TextView) row.findViewById(R.id.tv_section_state)).setText("共" + section.stories.size() + "个  " + (section.expanded ? "收起" : "展开"));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The outer notifyDataSetChanged rebuilds the flat list so the group's
                        // stories are inserted or taken out; a plain adapter refresh would not do
                        // that.
                        section.expanded = !section.expanded;
                        SectionedExpandableLayoutHelper.this.notifyDataSetChanged();
                    }
                });
            } else {
                final StoryBean story = (StoryBean) dataArrayList.get(position - 1);
                ProdocutDetailListAdapter.bindStory(row, story, scrollId);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<StoryBean> list = playList();
                        // Plays every story in the shown order, not only the open group, starting
                        // at the tapped story's index.
                        ProdocutDetailListAdapter.play(v.getContext(), productData, albumName, albumId, list, list.indexOf(story));
                    }
                });
                row.findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProdocutDetailListAdapter.downloadOne(story, downloadOneClick);
                        // Inside GroupAdapter this call is the adapter's own refresh, which
                        // redraws the rows without rebuilding the groups.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
