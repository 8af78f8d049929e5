// TODO(swipe-more): temporary, delete at merge. Stands in for util/communities/TileButtonWebviewFragment.java
// (first commit, still excluded) so that the notifications list compiles and opens a page (it reads "url" and "title").
package com.zenredor.util.communities;

import android.view.View;

import com.zenredor.fragments.BaseFragmentNew;

public class TileButtonWebviewFragment extends BaseFragmentNew {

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
