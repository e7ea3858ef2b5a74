/*
 * Lists the stories under a tag or in search results. Tapping a row plays the whole list from that
 * story, titled by search mode or tag name. Rows are bound by StoryRowHelper; in search mode the
 * name is then replaced with a copy that highlights every occurrence of the keyword. A header
 * linking to more albums is added the first time the adapter is attached. setSearchType sets the
 * search flag and keyword, which the header click, the row titles and the highlighting read later.
 * A shared download listener redraws the list on download events.
 */
package com.ks.kaishustory.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.TagBean;
import com.ks.kaishustory.pages.simple.MoreStoryAblumListActivity;

import java.util.List;

/**
 * 标签下（或搜索结果）的故事列表：点一行从这个故事开始播放，搜索时高亮关键词
 */
public class TagStoryListAdapter extends BaseQuickAdapter<StoryBean, BaseViewHolder> {

    private final TagBean tagBean;
    private boolean isSearch;
    private String keyword;
    private final AliyunDownListener fileDownloadListener;

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListener = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Search mode gives "搜索结果"; otherwise the tag name, or "故事列表" without a tag.
            String title = isSearch ? "搜索结果" : (tagBean != null ? tagBean.getTagname() : "故事列表");
            StoryRowHelper.playStories(view.getContext(), null, getData(), position, title);
        }
    };

    public TagStoryListAdapter(TagBean tagBean) {
        super(R.layout.item_browse_story, null);
        StoryRowHelper.itemClicks(this, innerItemListener);
        this.tagBean = tagBean;
        this.fileDownloadListener = StoryRowHelper.refreshListener(this);
        AliyunKsDownManager.getInstance().addFileDownloadListener(fileDownloadListener);
    }

    /**
     * 列表头：查看更多专辑（标签下的专辑，或搜索词相关的专辑）
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The header count check means the header is added only once, even if the adapter is
        // attached again.
        if (getHeaderLayoutCount() == 0) {
            View header = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_browse_more_header, recyclerView, false);
            header.findViewById(R.id.browse_more_ablum).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flag and keyword are read at click time; in search mode the tag is replaced
                    // by null and the keyword carries the query.
                    MoreStoryAblumListActivity.startActivity(v.getContext(), isSearch ? null : tagBean, isSearch, keyword);
                }
            });
            addHeaderView(header);
        }
    }

    /**
     * 搜索时没有故事也显示列表头: 空页面请用户看看推荐的专辑, 列表头通往它们
     */
    public void setSearchType(boolean isSearch, String keyword) {
        this.isSearch = isSearch;
        this.keyword = keyword;
        // With true, the library shows the header together with the empty view instead of hiding
        // it when there are no stories.
        setHeaderAndEmpty(isSearch);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, final StoryBean item) {
        StoryRowHelper.bindStory(helper, item);
        if (isSearch) {
            // Overwrites the plain name that bindStory set just above.
            helper.setText(R.id.tv_name, highlight(item.getStoryname(), keyword));
        }
        StoryRowHelper.clickable(helper.getView(R.id.iv_download), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryRowHelper.download(v.getContext(), null, item, fileDownloadListener);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 名称里每处关键词标成主题色
     */
    static CharSequence highlight(String name, String key) {
        if (name == null) {
            return "";
        }
        // A null, empty or whitespace-only key leaves the name unchanged.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())) {
            return name;
        }
        String k = key.trim();
        SpannableString span = new SpannableString(name);
        // Matching is case-sensitive on the trimmed key and skips past each match, so matches
        // never overlap. Name "小熊和小熊" with key " 小熊 " gets spans at 0–2 and 3–5.
        int from = name.indexOf(k);
        while (from >= 0) {
            // A new span is made for each match, because setting the same span object again would
            // move it rather than add a second one.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8A00")), from, from + k.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = name.indexOf(k, from + k.length());
        }
        return span;
    }

    public AliyunDownListener getFileDownloadListener() {
        return fileDownloadListener;
    }

    public void notifyItemChangeBuyed(List<String> productids) {
        for (StoryBean story : getData()) {
            // Each story whose product id appears in the list is marked bought; one full redraw
            // follows.
            if (StoryRowHelper.containsProduct(productids, story.getProduct())) {
                story.setAlreadybuy(1);
            }
        }
        notifyDataSetChanged();
    }
}
