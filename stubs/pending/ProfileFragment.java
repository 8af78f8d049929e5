// TODO(swipe-more): temporary, delete at merge. Stands in for menu/profile/ProfileFragment.java
// (first commit, still excluded) so that the notifications list compiles and opens a page.
package com.zenredor.menu.profile;

import android.view.View;

import com.zenredor.fragments.BaseFragmentNew;

public class ProfileFragment extends BaseFragmentNew {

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
}
