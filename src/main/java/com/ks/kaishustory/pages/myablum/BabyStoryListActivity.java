/*
 * Shows the stories recorded locally as listened to and adds a tapped one to the album held in
 * targetAblum. initView reads listening records from the local database, parses each record's
 * stored JSON into a story and lists them with the download icon hidden. A tap calls addToAblum,
 * which sends the album id and story id to the server and closes the screen on success. The album
 * is not passed in the intent: it must be set through setTargetAblum before a tap does anything.
 */
package com.ks.kaishustory.pages.myablum;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.StoryRowHelper;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.BeanParseUtil;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.trainingcamp.LatestPlayItem;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.request.AbstractRequestCallback;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝听过的故事：点一个加进正在看的自建专辑
 */
public class BabyStoryListActivity extends KSAbstractActivity {

    //正在看的自建专辑（专辑故事列表建好时记下）
    private static AblumBean targetAblum;

    /**
     * The field is static, so it is read at tap time and whatever album was set last is used.
     */
    public static void setTargetAblum(AblumBean ablum) {
        targetAblum = ablum;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ks_common_recyclerview;
    }

    @Override
    protected String getTitleName() {
        return "添加故事";
    }

    @Override
    protected String getUmPageName() {
        return "添加故事";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        List<StoryBean> stories = new ArrayList<>();
        // Only this one fixed range of records (0, 100) is loaded; this screen does no paging.
        for (LatestPlayItem item : KSStoryDatabaseHelper.getInstance().getPageListnedStorys(0, 100, false)) {
            StoryBean story = BeanParseUtil.parse(item.storyJson, StoryBean.class);
            // A record that parses to null is skipped rather than shown as a blank row.
            if (story != null) {
                stories.add(story);
            }
        }
        BaseQuickAdapter<StoryBean, BaseViewHolder> adapter = new BaseQuickAdapter<StoryBean, BaseViewHolder>(R.layout.item_browse_story, stories) {
            @Override
            protected void convert(BaseViewHolder helper, StoryBean item) {
                StoryRowHelper.bindStory(helper, item);
                // Rows here only pick stories, so the download icon from the shared row binder is
                // hidden.
                helper.getView(R.id.iv_download).setVisibility(View.GONE);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                addToAblum((StoryBean) a.getItem(position));
            }
        });
        // The empty view is attached only when no story was parsed; the list then shows this
        // centered message instead of blank space.
        if (stories.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("宝宝还没有听过故事");
            empty.setGravity(Gravity.CENTER);
            adapter.setEmptyView(empty);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void addToAblum(final StoryBean story) {
        // With no target album set, or no story at that position, a tap makes no request.
        if (targetAblum == null || story == null) {
            return;
        }
        HttpRequestHelper.addStoryToUserAblum(String.valueOf(targetAblum.getAblumid()), story.getStoryid(), new AbstractRequestCallback<Object>() {
            @Override
            public void onSuccess(Object entity) {
                // The album name is read when the reply arrives, so it names whatever album is set
                // at that moment.
                ToastUtil.showMessage("已加入《" + targetAblum.getAblumname() + "》");
                finish();
            }

            @Override
            public void onFailure(int errorType, String message) {
                // On failure the screen stays open, so the user can pick again.
                ToastUtil.showMessage(message);
            }
        });
    }
}
