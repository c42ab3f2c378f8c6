/*
 * Hosts a two-tab screen, test and exam, whose pages come from TabsQuizAdapter in a ViewPager. The
 * static TOKEN_NUM lets other code ask for a starting tab before this view is built: 4 picks the
 * exam page, any other value except -1 picks the test page. Each time the value is consumed it is
 * reset to -1. Tab events move the pager to the tab's position, or to the pending TOKEN_NUM page
 * when one is set.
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
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.adapter.TabsAdapter.TabsQuizAdapter;

public class TestFragment extends Fragment {

    Context context;
    TabsQuizAdapter tabsQuizAdapter;
    SessionManagement session;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Toolbar mToolbar;
    /**
     * -1 means no tab request is pending; any other value is consumed once, then cleared.
     */
    public static int TOKEN_NUM=-1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_test, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);
        context = getActivity().getApplicationContext();
        session = new SessionManagement(context);
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        // From Lollipop the tabs get elevation; Kitkat and older get the toolbar color as
        // background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(10);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
        }

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_title_test), 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_title_exam), 1);

        // Swiping pages updates the selected tab; the listener below drives the other direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabsQuizAdapter = new TabsQuizAdapter(getChildFragmentManager(), context);
        viewPager.setAdapter(tabsQuizAdapter);

        // For example, TOKEN_NUM 4 opens page 1 (exam), 2 opens page 0 (test), and both reset the
        // value to -1.
        if (TOKEN_NUM != -1) {
            viewPager.setCurrentItem(TOKEN_NUM == 4 ? 1 : 0);
            TOKEN_NUM = -1;
        }

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // A request still pending here is applied on the first tab event and overrides
                    // the tab that was touched.
                    if (TOKEN_NUM != -1) {
                        viewPager.setCurrentItem(TOKEN_NUM == 4 ? 1 : 0);
                        TOKEN_NUM = -1;
                    } else {
                        viewPager.setCurrentItem(tab.getPosition());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                    // The unselect callback uses the same rule, so the pager can be sent to the
                    // tab being left.
                    if (TOKEN_NUM != -1) {
                        viewPager.setCurrentItem(TOKEN_NUM == 4 ? 1 : 0);
                        TOKEN_NUM = -1;
                    } else {
                        viewPager.setCurrentItem(tab.getPosition());
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                    // Reselecting a tab also consumes a pending request before falling back to the
                    // tab's own page.
                    if (TOKEN_NUM != -1) {
                        viewPager.setCurrentItem(TOKEN_NUM == 4 ? 1 : 0);
                        TOKEN_NUM = -1;
                    } else {
                        viewPager.setCurrentItem(tab.getPosition());
                    }
                }
            });

        return view;
    }


}
