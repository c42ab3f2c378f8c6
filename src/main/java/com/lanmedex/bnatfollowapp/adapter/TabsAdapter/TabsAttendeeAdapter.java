/*
 * A pager adapter with two pages: position 0 builds a new AbsenceFragment and any other position a
 * LateFragment. FragmentPagerAdapter calls getItem only when the manager does not already hold
 * that page.
 */
package com.lanmedex.bnatfollowapp.adapter.TabsAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmedex.bnatfollowapp.Tabs.AbsenceFragment;
import com.lanmedex.bnatfollowapp.Tabs.LateFragment;

/**
 * The pages of AttendeeFragment, in its tab order: absences then lateness.
 */
public class TabsAttendeeAdapter extends FragmentPagerAdapter {

    public TabsAttendeeAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new AbsenceFragment() : new LateFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
