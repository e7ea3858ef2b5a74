/*
 * Lists the user's recharge records. One request made in initView fills a shared list, an inline
 * adapter draws each row as an amount and a time, and an empty view is shown when no records come
 * back.
 */
package com.ks.kaishustory.pages.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.ChargeRecordItem;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpResultListener;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 充值记录: the user's paid recharges, newest first.
 */
public class MyChargeRecordListActivity extends KSAbstractActivity {

    /**
     * This is the single store behind the adapter. Only the success callback changes it, and it
     * replaces the whole contents each time.
     */
    private final List<ChargeRecordItem> mRecords = new ArrayList<>();
    /**
     * This is built in initView before the request is sent, so the callback always finds it set.
     */
    private RecyclerView.Adapter<RecordHolder> mAdapter;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MyChargeRecordListActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_charge_record_list;
    }

    @Override
    protected String getTitleName() {
        return "充值记录";
    }

    @Override
    protected String getUmPageName() {
        return "充值记录";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) findViewById(R.id.charge_record_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerView.Adapter<RecordHolder>() {
            @Override
            public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_charge_record, parent, false));
            }

            @Override
            public void onBindViewHolder(RecordHolder holder, int position) {
                // Each row reads mRecords at its position, so the list must not change without a
                // notify call following it.
                ChargeRecordItem item = mRecords.get(position);
                holder.kb.setText("充值" + CommonUtils.getNewFormatDouble(item.exchangekb) + "K币");
                // createtime is read as milliseconds since the epoch and printed in the device's
                // default time zone. For example, 0 gives the epoch instant in that zone,
                // formatted as yyyy-MM-dd HH:mm.
                holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(item.createtime)));
            }

            @Override
            public int getItemCount() {
                return mRecords.size();
            }
        };
        list.setAdapter(mAdapter);
        // This is requested once per screen creation; going back to this screen does not fetch it
        // again.
        HttpRequestHelper.getChargeRecords(new HttpResultListener<List<ChargeRecordItem>>() {
            @Override
            public void onSuccess(List<ChargeRecordItem> result) {
                // Clearing first means a second result replaces the rows instead of being added to
                // them.
                mRecords.clear();
                if (result != null) {
                    mRecords.addAll(result);
                }
                mAdapter.notifyDataSetChanged();
                // A null or empty result both show the empty view. For example, null leaves
                // mRecords empty, so the view becomes VISIBLE.
                findViewById(R.id.charge_record_empty).setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(String errorMessage) {
                // On failure only a toast appears; the list and the empty view stay as they were.
                ToastUtil.showMessage(errorMessage);
            }
        });
    }

    /**
     * Holds the amount and time views for one row, found once when the row is inflated.
     */
    static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView kb;
        final TextView time;

        RecordHolder(View itemView) {
            super(itemView);
            kb = (TextView) itemView.findViewById(R.id.charge_record_kb);
            time = (TextView) itemView.findViewById(R.id.charge_record_time);
        }
    }
}
