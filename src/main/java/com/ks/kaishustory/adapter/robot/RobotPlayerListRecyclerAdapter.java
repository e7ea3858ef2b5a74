package com.ks.kaishustory.adapter.robot;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.duer.smartmate.proxy.bean.RenderPlayListMessage;
import com.ks.kaishustory.event.robot.PlayListClickEvent;
import com.ks.kaishustory.utils.BusProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 机器人推来的播放列表: 一行一个节目, 点一行发 PlayListClickEvent
 */
public class RobotPlayerListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<RenderPlayListMessage.ListItem> items = new ArrayList<>();

    public RobotPlayerListRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<RenderPlayListMessage.ListItem> list) {
        if (list != null) {
            // This appends to what is already shown, so callers clear() first to replace the list.
            // A null list only triggers a redraw.
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough here.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RenderPlayListMessage.ListItem item = items.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.getTitle());
        // The listener is replaced on every bind, so a recycled row posts the item it currently
        // shows rather than a stale one.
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
