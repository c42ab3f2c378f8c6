package com.lanmedex.bnatfollowapp.adapter.CardAdapter;

import android.view.View;

/**
 * Told of a tap or a long press on a list row, with that row's position.
 */
public interface ClickListener {
    /**
     * position is as getChildAdapterPosition gives it, -1 for a row leaving the list.
     */
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
