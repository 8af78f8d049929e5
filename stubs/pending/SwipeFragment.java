// TODO(swipe-more): temporary, delete at merge
package com.zenredor.menu.swipe;

import com.zenredor.base.BasePagerFragment;

/** Temporary stand-in for [swipe-more]'s SwipeFragment: only what SocialMediaConnectActivity calls. */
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
    public void onPageSelected() {
    }

    @Override
    public int getLayoutResource() {
        return 0;
    }

    @Override
    public void setFragment() {
    }
}
