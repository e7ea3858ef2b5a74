/*
 * Lets the user reorder and delete the stories of one self-made album, then sends the new order to
 * the server. startActivity packs the album into the intent. initView reads it back, copies its
 * stories into the adapter and wires the row buttons, which change only that copy. The complete
 * button calls save, which joins the story ids in their current order and closes the screen only
 * when the request succeeds.
 */
package com.ks.kaishustory.pages.myablum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.request.AbstractRequestCallback;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑自建专辑：调整故事顺序（上移）、删除故事，保存后回到专辑
 */
public class AblumEditSortActivity extends KSAbstractActivity {

    private AblumBean ablumBean;
    private BaseQuickAdapter<StoryBean, BaseViewHolder> adapter;

    /**
     * The mode extra is written here but initView never reads it. The cast means ablumBean must be
     * Parcelable at run time, or the call throws.
     */
    public static void startActivity(Context context, String mode, AblumBean ablumBean) {
        Intent intent = new Intent(context, AblumEditSortActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("Bean", (android.os.Parcelable) ablumBean);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_ablum_edit_sort;
    }

    @Override
    protected String getTitleName() {
        return "编辑专辑";
    }

    @Override
    protected String getUmPageName() {
        return "编辑专辑";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // With no album there is nothing to edit, so the screen closes and the rest of setup is
        // skipped.
        ablumBean = getIntent().getParcelableExtra("Bean");
        if (ablumBean == null) {
            finish();
            return;
        }
        // Copying means that moves and deletes touch only the adapter's list, not the list
        // getStorys returned. A null story list gives an empty list that can still be saved.
        List<StoryBean> storys = ablumBean.getStorys() == null ? new ArrayList<StoryBean>() : new ArrayList<>(ablumBean.getStorys());
        adapter = new BaseQuickAdapter<StoryBean, BaseViewHolder>(R.layout.item_ablum_edit_story, storys) {
            @Override
            protected void convert(BaseViewHolder helper, StoryBean item) {
                helper.setText(R.id.tv_name, item.getStoryname());
                // tv_1 acts as the move-up button: the handler below treats any child click other
                // than btn_delete as a move up.
                helper.addOnClickListener(R.id.tv_1);
                helper.addOnClickListener(R.id.btn_delete);
            }
        };
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                List<StoryBean> data = adapter.getData();
                if (view.getId() == R.id.btn_delete) {
                    // The library's remove takes the row out of the adapter's data and updates the
                    // list.
                    adapter.remove(position);
                } else if (position > 0) {
                    data.add(position - 1, data.remove(position));
                    // A full refresh, because two rows changed places.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The click reaches onClick below because the activity is the listener.
        findViewById(R.id.tv_complete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_complete) {
            save();
        }
    }

    /**
     * 按现在的顺序保存专辑里的故事
     */
    private void save() {
        // Ids are collected in the adapter's current order, so stories 7, 3 and 9 are sent as
        // "7,3,9". An empty list sends an empty string.
        List<String> ids = new ArrayList<>();
        for (StoryBean story : adapter.getData()) {
            ids.add(String.valueOf(story.getStoryid()));
        }
        showLoadingDialog();
        HttpRequestHelper.updateUserAblumStorys(String.valueOf(ablumBean.getAblumid()), TextUtils.join(",", ids), new AbstractRequestCallback<Object>() {
            @Override
            public void onSuccess(Object entity) {
                // The dialog is dismissed on both outcomes. Only success leaves the screen, so
                // after a failure the edited order is still shown and the user can retry.
                dismissLoadingDialog();
                finish();
            }

            @Override
            public void onFailure(int errorType, String message) {
                dismissLoadingDialog();
                ToastUtil.showMessage(message);
            }
        });
    }
}
