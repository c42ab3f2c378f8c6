/*
 * Wraps another RecyclerView adapter so a list can animate its rows without the wrapped adapter
 * knowing. View creation, view types, counts and binding are passed through. An observer on the
 * wrapped adapter re-announces each of its change notices on the wrapper, because the wrapper is
 * what the list listens to. After each bind the row is animated; subclasses change only animate,
 * using the shared DURATION and the list reference.
 */
package com.lanmedex.bnatfollowapp.UI.Animation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a list's adapter: hands every call to it, passes on every change it announces, and
 * scales each row in as it is bound.
 */
public class ScaleInAnimatorAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    static final int DURATION = 300;
    private final RecyclerView.Adapter<T> adapter;
    /**
     * Kept for subclasses, such as the slide-in one that starts each row one list height down.
     */
    final RecyclerView recyclerView;

    public ScaleInAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            // A move is re-announced as a full change, so the list rebinds every visible row
            // instead of animating the move.
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        adapter.onBindViewHolder(holder, position);
        // Runs on every bind, not just the first, so rows also animate again when they are rebound
        // after scrolling or a change.
        animate(holder.itemView);
    }

    void animate(View view) {
        // Each row starts at half size and grows to full size over 300 ms.
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }
}
