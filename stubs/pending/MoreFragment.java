// TODO(swipe-more): temporary, delete at merge. Stands in for menu/more/MoreFragment.java
// (first commit, still excluded) so that the menu's pager compiles and shows a page.
package com.zenredor.menu.more;

import android.view.View;

import com.zenredor.base.BasePagerFragment;

public class MoreFragment extends BasePagerFragment {

    private static MoreFragment instance;

    public static MoreFragment getInstance() {
        if (instance == null) {
            instance = new MoreFragment();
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
