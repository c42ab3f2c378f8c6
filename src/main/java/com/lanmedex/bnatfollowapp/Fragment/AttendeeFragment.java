/*
 * Builds a two-tab screen whose pages come from TabsAttendeeAdapter, with the Absence tab at index
 * 0 and the Late tab at index 1. Swipes move the tab indicator through a page-change listener, and
 * tab taps move the pager through a tab listener, so the two stay in step. The static TOKEN_NUM
 * lets other code choose the opening page: any value other than -1 is used once and then reset.
 */
package com.lanmedex.bnatfollowapp.Fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.adapter.TabsAdapter.TabsAttendeeAdapter;

public class AttendeeFragment extends Fragment {

    /**
     * Shared by every instance; -1 means no page has been requested.
     */
    public static int TOKEN_NUM = -1; //2 Late //1 Absence

    TabsAttendeeAdapter tabsAttendeeAdapter;
    Toolbar mToolbar;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_attendee, container, false);

        context = getActivity().getApplicationContext();
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        mToolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setElevation(0);


        final TabLayout tabLayout = view.findViewById(R.id.tabs);
        final ViewPager viewPager = view.findViewById(R.id.viewPager);

        // These indices must match the adapter's page order, because a tab's position is passed
        // straight to setCurrentItem.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_title_absence),0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_title_late),1);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // View elevation exists only from API 21. On API 19 and below the strip is tinted instead,
        // and API 20 gets neither.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(10f);
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
        }

        // The pages live inside this fragment, so they use the child fragment manager.
        tabsAttendeeAdapter = new TabsAttendeeAdapter(getChildFragmentManager(),context);
        viewPager.setAdapter(tabsAttendeeAdapter);

        // Example: TOKEN_NUM 2 opens page 1 (Late), and 1 or any other value opens page 0.
        // Resetting it to -1 means the next creation opens on the default page.
        if (TOKEN_NUM != -1) {

            viewPager.setCurrentItem((TOKEN_NUM == 2) ? 1 : 0);
            TOKEN_NUM = -1;

        }

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // The token was cleared above before this listener was attached. This branch
                    // therefore runs only if TOKEN_NUM is set again while the screen is showing,
                    // and then the requested page wins over the tapped tab.
                    if (TOKEN_NUM != -1){

                        viewPager.setCurrentItem((TOKEN_NUM == 2) ? 1 : 0);
                        TOKEN_NUM = -1;

                    }else{

                        viewPager.setCurrentItem(tab.getPosition());

                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                    if (TOKEN_NUM != -1){

                        viewPager.setCurrentItem((TOKEN_NUM == 2) ? 1 : 0);
                        TOKEN_NUM = -1;

                    }else{

                        viewPager.setCurrentItem(tab.getPosition());

                    }

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                    if (TOKEN_NUM != -1){

                        viewPager.setCurrentItem((TOKEN_NUM == 2) ? 1 : 0);
                        TOKEN_NUM = -1;

                    }else{

                        viewPager.setCurrentItem(tab.getPosition());

                    }

                }
            });


        return view;
    }

}
