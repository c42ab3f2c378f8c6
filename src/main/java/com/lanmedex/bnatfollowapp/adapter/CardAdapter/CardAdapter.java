package com.lanmedex.bnatfollowapp.adapter.CardAdapter;

import android.content.Context;

import com.lanmedex.bnatfollowapp.model.ALBTEMV;

import java.util.List;

/**
 * The rows of absences, lateness, quizzes and exams: title and date.
 */
public class CardAdapter extends TitleDateAdapter<ALBTEMV> {

    public CardAdapter(Context context, List<ALBTEMV> list) {
        super(context, list);
    }

    /**
     * A null title or date shows as empty text.
     */
    @Override
    String getTitle(ALBTEMV item) {
        return item.getTitle();
    }

    @Override
    String getDate(ALBTEMV item) {
        return item.getDate();
    }
}
