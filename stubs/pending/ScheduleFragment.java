// TODO(meetings): temporary, delete at merge. Stands in for fragments/ScheduleFragment.java (a gap of [meetings])
// so that the menu's pager compiles and shows a page.
package com.zenredor.fragments;

import android.view.View;

import com.zenredor.base.BasePagerFragment;

public class ScheduleFragment extends BasePagerFragment {

    private static ScheduleFragment instance;

    public static ScheduleFragment getInstance() {
        if (instance == null) {
            instance = new ScheduleFragment();
        }
        return instance;
    }

    @Override
    public int getLayoutResource() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public void initResources(View view) {
    }

    @Override
    public void setFragment() {
    }

    @Override
    public void onPageSelected() {
    }
}
