/*
 * The base adapter for the card lists. It inflates R.layout.card for each row and, when binding,
 * asks the subclass for the item's title and date and sets them on the holder's two text views.
 * The list is kept as given, so changes to it show only after the owner notifies the adapter.
 */
package com.lanmedex.bnatfollowapp.adapter.CardAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanmedex.bnatfollowapp.R;

import java.util.List;

/**
 * Shows each item of a list as a card with its title and date; the subclasses say where an item
 * keeps them.
 */
abstract class TitleDateAdapter<M> extends RecyclerView.Adapter<CardViewHolder> {

    private final Context context;
    private final List<M> list;

    TitleDateAdapter(Context context, List<M> list) {
        this.context = context;
        this.list = list;
    }

    abstract String getTitle(M item);

    abstract String getDate(M item);

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        holder.textViewFeed.setText(getTitle(list.get(position)));
        holder.textViewDate.setText(getDate(list.get(position)));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
