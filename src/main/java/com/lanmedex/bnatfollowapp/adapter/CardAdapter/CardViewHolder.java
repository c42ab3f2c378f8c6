/*
 * Looks up the card, title and date views of one R.layout.card row once, when the holder is made,
 * so each bind only has to set text on them.
 */
package com.lanmedex.bnatfollowapp.adapter.CardAdapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmedex.bnatfollowapp.R;

/**
 * Holds the card, title and date views of one R.layout.card row.
 */
class CardViewHolder extends RecyclerView.ViewHolder {
    final CardView cv;
    final TextView textViewFeed;
    final TextView textViewDate;

    CardViewHolder(View itemView) {
        super(itemView);
        cv = itemView.findViewById(R.id.cv);
        textViewFeed = itemView.findViewById(R.id.textViewFeed);
        textViewDate = itemView.findViewById(R.id.textViewDate);
    }
}
