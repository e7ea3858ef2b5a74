/*
 * Stand-in for EasyRecyclerView (com.jude.easyrecyclerview, not served by any registry): the row
 * holder of RecyclerArrayAdapter; setData(item) fills it.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    RecyclerArrayAdapter<?> ownerAdapter;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, @LayoutRes int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    public void setData(M data) {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(@IdRes int id) {
        return (T) itemView.findViewById(id);
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    /** The position in the adapter's data (headers not counted). */
    protected int getDataPosition() {
        int headers = ownerAdapter == null ? 0 : ownerAdapter.getHeaderCount();
        return getAdapterPosition() - headers;
    }
}
