package com.lanmedex.bnatfollowapp.adapter.CardAdapter;

import android.content.Context;

import com.lanmedex.bnatfollowapp.model.NEN;

import java.util.List;

/**
 * The rows of news, advice, notes and private messages: title and date.
 */
public class CardViewAdapter extends TitleDateAdapter<NEN> {

    public CardViewAdapter(Context context, List<NEN> list) {
        super(context, list);
    }

    @Override
    String getTitle(NEN item) {
        // A null title shows as empty text.
        return item.getTitle();
    }

    @Override
    String getDate(NEN item) {
        return item.getDate();
    }
}
