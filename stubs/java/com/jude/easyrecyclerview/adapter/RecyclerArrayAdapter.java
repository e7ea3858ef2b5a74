/*
 * Stand-in for EasyRecyclerView's RecyclerArrayAdapter (com.jude.easyrecyclerview, not served by
 * any registry): a RecyclerView adapter over a list, with header and footer ItemViews and a
 * "more" footer. With setMore, the footer asks the OnLoadMoreListener for the next page when it
 * comes on screen; an empty page added (or stopMore) shows the "no more" view instead.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    protected List<T> mObjects;
    private final Context mContext;
    private final ArrayList<ItemView> headers = new ArrayList<>();
    private final ArrayList<ItemView> footers = new ArrayList<>();
    private MoreFooter moreFooter;
    private OnItemClickListener mItemClickListener;

    public RecyclerArrayAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public RecyclerArrayAdapter(Context context, T[] objects) {
        this(context, new ArrayList<>(Arrays.asList(objects)));
    }

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        mContext = context;
        mObjects = objects;
    }

    public Context getContext() {
        return mContext;
    }

    // ---- headers and footers

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    public void addFooter(ItemView view) {
        footers.add(view);
        notifyItemInserted(headers.size() + getCount() + footers.size() - 1);
    }

    public void removeAllHeader() {
        int count = headers.size();
        headers.clear();
        notifyItemRangeRemoved(0, count);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    // ---- more / no more

    /** Turns on paging: the footer shows the view of res and calls listener.onLoadMore(). */
    public void setMore(@LayoutRes int res, OnLoadMoreListener listener) {
        moreFooter().moreRes = res;
        moreFooter().listener = listener;
    }

    public void setMore(View view, OnLoadMoreListener listener) {
        moreFooter().moreView = view;
        moreFooter().listener = listener;
    }

    public void setNoMore(@LayoutRes int res) {
        moreFooter().noMoreRes = res;
    }

    public void setNoMore(View view) {
        moreFooter().noMoreView = view;
    }

    /** No further pages: the footer shows the "no more" view. */
    public void stopMore() {
        if (moreFooter != null) {
            moreFooter.show(MoreFooter.NO_MORE);
        }
    }

    private MoreFooter moreFooter() {
        if (moreFooter == null) {
            moreFooter = new MoreFooter();
            addFooter(moreFooter);
        }
        return moreFooter;
    }

    /** A page came in: more may follow if it held items, else there is no more. */
    private void onDataAdded(int length) {
        if (moreFooter != null && moreFooter.listener != null) {
            moreFooter.show(length == 0 ? MoreFooter.NO_MORE : MoreFooter.MORE);
        }
    }

    private final class MoreFooter implements ItemView {
        static final int HIDE = 0, MORE = 1, NO_MORE = 2;

        int moreRes;
        int noMoreRes;
        View moreView;
        View noMoreView;
        OnLoadMoreListener listener;
        int status = HIDE;
        boolean loading;
        private FrameLayout container;

        void show(int newStatus) {
            status = newStatus;
            loading = false;
            int position = headers.size() + getCount() + footers.indexOf(this);
            notifyItemChanged(position);
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return container;
        }

        @Override
        public void onBindView(View headerView) {
            FrameLayout frame = (FrameLayout) headerView;
            frame.removeAllViews();
            if (status == MORE || (status == HIDE && listener != null && getCount() > 0)) {
                status = MORE;
                if (moreView == null && moreRes != 0) {
                    moreView = LayoutInflater.from(frame.getContext()).inflate(moreRes, frame, false);
                }
                addTo(frame, moreView);
                if (!loading && listener != null) {
                    loading = true;
                    // After the layout pass: the listener may change the list.
                    frame.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadMore();
                        }
                    });
                }
            } else if (status == NO_MORE) {
                if (noMoreView == null && noMoreRes != 0) {
                    noMoreView = LayoutInflater.from(frame.getContext()).inflate(noMoreRes, frame, false);
                }
                addTo(frame, noMoreView);
            }
        }

        private void addTo(FrameLayout frame, View view) {
            if (view == null) {
                return;
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.addView(view);
        }
    }

    // ---- data

    public void add(T object) {
        mObjects.add(object);
        notifyItemInserted(headers.size() + getCount() - 1);
        onDataAdded(1);
    }

    public void addAll(Collection<? extends T> collection) {
        int size = collection == null ? 0 : collection.size();
        if (size > 0) {
            mObjects.addAll(collection);
        }
        notifyItemRangeInserted(headers.size() + getCount() - size, size);
        onDataAdded(size);
    }

    public void insert(T object, int index) {
        mObjects.add(index, object);
        notifyItemInserted(headers.size() + index);
    }

    public void remove(T object) {
        int position = mObjects.indexOf(object);
        if (position >= 0) {
            remove(position);
        }
    }

    public void remove(int position) {
        mObjects.remove(position);
        notifyItemRemoved(headers.size() + position);
    }

    /** Empties the list; the footer hides until the next page. */
    public void clear() {
        mObjects.clear();
        if (moreFooter != null) {
            moreFooter.status = MoreFooter.HIDE;
            moreFooter.loading = false;
        }
        notifyDataSetChanged();
    }

    public List<T> getAllData() {
        return new ArrayList<>(mObjects);
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    /** The number of data items (no headers or footers). */
    public int getCount() {
        return mObjects.size();
    }

    // ---- rows

    @Override
    public final int getItemCount() {
        return headers.size() + getCount() + footers.size();
    }

    /** Header and footer rows use their ItemView's hash code as view type. */
    @Override
    public final int getItemViewType(int position) {
        if (position < headers.size()) {
            return headers.get(position).hashCode();
        }
        int dataPosition = position - headers.size();
        if (dataPosition < getCount()) {
            return getViewType(dataPosition);
        }
        return footers.get(dataPosition - getCount()).hashCode();
    }

    public int getViewType(int position) {
        return 0;
    }

    private ItemView fixedViewOf(int viewType) {
        for (ItemView view : headers) {
            if (view.hashCode() == viewType) {
                return view;
            }
        }
        for (ItemView view : footers) {
            if (view.hashCode() == viewType) {
                return view;
            }
        }
        return null;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemView fixed = fixedViewOf(viewType);
        if (fixed != null) {
            View view = fixed.onCreateView(parent);
            if (view.getParent() instanceof ViewGroup && !(view.getParent() instanceof RecyclerView)) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return new BaseViewHolder<Object>(view);
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.ownerAdapter = this;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder.getAdapterPosition() - headers.size());
                }
            }
        });
        return holder;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
            return;
        }
        int dataPosition = position - headers.size();
        if (dataPosition < getCount()) {
            OnBindViewHolder(holder, dataPosition);
            return;
        }
        footers.get(dataPosition - getCount()).onBindView(holder.itemView);
    }

    @SuppressWarnings("unchecked")
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
}
