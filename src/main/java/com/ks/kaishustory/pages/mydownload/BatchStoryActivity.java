/*
 * A base for batch screens over a list of stories. Subclasses supply the stories, the button
 * label, the rule for which rows can be picked, and what to do with the picks. initView copies the
 * handed stories, dropping nulls and duplicates, and each row draws its check box from the checked
 * set. Taps on a row or its box go to toggle. The header flips between selecting and clearing all,
 * and the button hands over a copy of the checked stories. Each change to checked is followed by
 * refreshButtons, which keeps both labels in step.
 */
package com.ks.kaishustory.pages.mydownload;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.StoryBean;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of stories with a check box each, "全选" and one button that acts on the checked ones
 * (batch download, batch delete). Rows that cannot be chosen show why and take no check.
 */
public abstract class BatchStoryActivity extends KSAbstractActivity {

    /**
     * The rows; each story appears at most once, compared by equals.
     */
    protected final List<StoryBean> stories = new ArrayList<>();
    /**
     * The picked stories. A LinkedHashSet keeps insertion order, and onOk receives them in that
     * order.
     */
    protected final Set<StoryBean> checked = new LinkedHashSet<>();
    private TextView tvSelectAll;
    private TextView tvOk;
    private BaseQuickAdapter<StoryBean, BaseViewHolder> adapter;

    /** The stories handed over by the opening page (its static field). */
    protected abstract List<StoryBean> handedStories();

    protected abstract String okText();

    /** Why a row cannot be chosen, or null when it can. */
    protected abstract String notChoosable(StoryBean story);

    protected abstract void onOk(List<StoryBean> chosen);

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_batch_select;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A null list gives an empty screen. Null entries and repeats by equals are dropped, and
        // the first copy is kept.
        List<StoryBean> handed = handedStories();
        if (handed != null) {
            for (StoryBean story : handed) {
                if (story != null && !stories.contains(story)) {
                    stories.add(story);
                }
            }
        }
        tvSelectAll = (TextView) findViewById(R.id.tv_header_right);
        tvSelectAll.setVisibility(View.VISIBLE);
        tvSelectAll.setOnClickListener(this);
        tvOk = (TextView) findViewById(R.id.tv_batch_ok);
        tvOk.setOnClickListener(this);

        adapter = new BaseQuickAdapter<StoryBean, BaseViewHolder>(R.layout.item_batch_select, stories) {
            @Override
            protected void convert(BaseViewHolder helper, final StoryBean item) {
                // The reason replaces the album name on the second line.
                String why = notChoosable(item);
                helper.setText(R.id.tv_item_name, item.getStoryname());
                helper.setText(R.id.tv_item_sub, why == null ? item.getAblumname() : why);
                helper.setChecked(R.id.cb_item_select, checked.contains(item));
                // toggle checks notChoosable again, because the whole row also takes clicks.
                helper.getView(R.id.cb_item_select).setEnabled(why == null);
                // Listeners are set on every bind, so a recycled row toggles the item it currently
                // shows.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(item);
                    }
                });
                helper.setOnClickListener(R.id.cb_item_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(item);
                    }
                });
            }
        };
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_batch);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        refreshButtons();
    }

    private void toggle(StoryBean item) {
        if (notChoosable(item) != null) {
            return;
        }
        // remove returns false when the story was not checked, so this one call toggles it either
        // way.
        if (!checked.remove(item)) {
            checked.add(item);
        }
        // Redraws all rows so the check boxes match the set.
        adapter.notifyDataSetChanged();
        refreshButtons();
    }

    private List<StoryBean> choosable() {
        List<StoryBean> list = new ArrayList<>();
        for (StoryBean story : stories) {
            if (notChoosable(story) == null) {
                list.add(story);
            }
        }
        return list;
    }

    private void refreshButtons() {
        List<StoryBean> all = choosable();
        // Select-all counts as done only when at least one choosable story exists and every one is
        // checked. With none, the header stays "全选".
        boolean allChecked = !all.isEmpty() && checked.containsAll(all);
        tvSelectAll.setText(allChecked ? "取消全选" : "全选");
        // The label counts the picks: a label X with 3 checked shows "X(3)".
        tvOk.setText(okText() + "(" + checked.size() + ")");
        tvOk.setEnabled(!checked.isEmpty());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_header_right: {
                List<StoryBean> all = choosable();
                // If every choosable story is already checked, the header clears all checks;
                // otherwise it adds the missing ones. With no choosable stories, containsAll is
                // true and clear runs.
                if (checked.containsAll(all)) {
                    checked.clear();
                } else {
                    checked.addAll(all);
                }
                adapter.notifyDataSetChanged();
                refreshButtons();
                break;
            }
            case R.id.tv_batch_ok:
                if (!checked.isEmpty()) {
                    // A copy is passed, so onOk can change its list without touching the checked
                    // set.
                    onOk(new ArrayList<>(checked));
                }
                break;
            default:
                break;
        }
    }
}
