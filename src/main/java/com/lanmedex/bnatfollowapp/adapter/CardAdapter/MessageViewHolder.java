/*
 * Caches the card and the message and date text views of one chat row. They are found by id once,
 * in the constructor, so MessageCardAdapter can fill them on each bind.
 */
package com.lanmedex.bnatfollowapp.adapter.CardAdapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmedex.bnatfollowapp.R;

class MessageViewHolder extends RecyclerView.ViewHolder {
    final CardView msgCV;
    final TextView textViewMsg;
    final TextView textViewDate;

    public MessageViewHolder(View itemView) {
        super(itemView);
        msgCV = itemView.findViewById(R.id.msgCV);
        textViewMsg = itemView.findViewById(R.id.textViewMsg);
        textViewDate = itemView.findViewById(R.id.textViewDate);
    }
}
