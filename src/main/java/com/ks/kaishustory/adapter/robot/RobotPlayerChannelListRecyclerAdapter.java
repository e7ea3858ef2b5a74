package com.ks.kaishustory.adapter.robot;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ks.kaishustory.bean.robot.RobotPlayerChannelListData;
import com.ks.kaishustory.event.robot.PlayListClickEvent;
import com.ks.kaishustory.utils.BusProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在播放的频道的故事列表: 一行一个故事, 点一行发 PlayListClickEvent
 */
public class RobotPlayerChannelListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<RobotPlayerChannelListData.PlayerStoryData> items = new ArrayList<>();

    public RobotPlayerChannelListRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<RobotPlayerChannelListData.PlayerStoryData> list) {
        if (list != null) {
            // Items are appended, not replaced, so call clear() first to show a new list. A null
            // list leaves the rows as they are but still refreshes.
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough for a row
        // that is a single TextView.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RobotPlayerChannelListData.PlayerStoryData item = items.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.getStoryName());
        // The listener is set again on every bind, so a recycled row posts the story it shows now,
        // not the one it was first bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new PlayListClickEvent(item));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
