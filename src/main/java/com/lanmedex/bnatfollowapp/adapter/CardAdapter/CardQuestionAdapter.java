/*
 * Shows voting questions as title-and-date cards by handing TitleDateAdapter the title and date of
 * each Qu; rows use R.layout.card like the other card lists.
 */
package com.lanmedex.bnatfollowapp.adapter.CardAdapter;

import android.content.Context;

import com.lanmedex.bnatfollowapp.model.Qu;

import java.util.List;

/**
 * The rows of voting questions: title and date.
 */
public class CardQuestionAdapter extends TitleDateAdapter<Qu> {

    public CardQuestionAdapter(Context context, List<Qu> list) {
        super(context, list);
    }

    @Override
    String getTitle(Qu item) {
        return item.getTitle();
    }

    @Override
    String getDate(Qu item) {
        return item.getDate();
    }
}
