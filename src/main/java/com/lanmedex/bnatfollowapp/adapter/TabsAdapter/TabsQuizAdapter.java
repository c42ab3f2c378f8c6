/*
 * A pager adapter with two pages: position 0 builds a new QuizFragment and any other position an
 * ExamFragment. FragmentPagerAdapter calls getItem only when the manager does not already hold
 * that page.
 */
package com.lanmedex.bnatfollowapp.adapter.TabsAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmedex.bnatfollowapp.Tabs.QuizFragment;
import com.lanmedex.bnatfollowapp.Tabs.ExamFragment;

/**
 * The pages of TestFragment, in its tab order: quizzes then exams.
 */
public class TabsQuizAdapter extends FragmentPagerAdapter {

    public TabsQuizAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new QuizFragment() : new ExamFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
