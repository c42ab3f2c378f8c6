/*
 * Holds the card view and the three text views of one mark row. Each is looked up by id once, when
 * the holder is built, so binding code can fill them without searching the row's layout again.
 */
package com.lanmedex.bnatfollowapp.adapter.CardAdapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmedex.bnatfollowapp.R;

class MarkViewHolder extends RecyclerView.ViewHolder {
    final CardView cardView;
    final TextView txtMarkName;
    final TextView txtMarkHigh;
    final TextView txtMark;

    public MarkViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.cv);
        txtMarkName = itemView.findViewById(R.id.txtMarkName);
        txtMarkHigh = itemView.findViewById(R.id.txtMarkHigh);
        txtMark = itemView.findViewById(R.id.txtMark);

    }
}
