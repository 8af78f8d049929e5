// TODO(swipe-more): temporary, delete at merge. Stands in for menu/swipe/SwipeFragment.java
// (first commit, still excluded) so that the menu's pager compiles and shows a page.
package com.zenredor.menu.swipe;

import android.view.View;

import com.zenredor.base.BasePagerFragment;

public class SwipeFragment extends BasePagerFragment {

    private static SwipeFragment instance;
    public boolean cardStackChanged = true;
    public boolean communityFilterChanged = true;

    public static SwipeFragment getInstance() {
        if (instance == null) {
            instance = new SwipeFragment();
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
