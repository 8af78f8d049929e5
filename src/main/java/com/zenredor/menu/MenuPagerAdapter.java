package com.zenredor.menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.zenredor.fragments.NotificationsListFragment;
import com.zenredor.fragments.ScheduleFragment;
import com.zenredor.menu.chat.list.ChatListFragment;
import com.zenredor.menu.more.MoreFragment;
import com.zenredor.menu.swipe.SwipeFragment;

/**
 * Page 0 can be swapped at runtime through setFirstFragment. The other four pages are fixed.
 */
class MenuPagerAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager fragmentManager;
    private Fragment firstFragment;

    public MenuPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem.
        return 5;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return getFirstFragment();
            case 1:
                return ChatListFragment.getInstance();
            case 2:
                return ScheduleFragment.getInstance();
            case 3:
                return NotificationsListFragment.getInstance();
            case 4:
                return MoreFragment.getInstance();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are 1-based: position 0 gives "OBJECT 1".
        return "OBJECT " + (position + 1);
    }

    private Fragment getFirstFragment() {
        if(firstFragment == null) {
            firstFragment = new SwipeFragment();
        }
        return firstFragment;
    }

    /**
     * After notifyDataSetChanged, pages of the current first fragment's class are kept and all
     * others are rebuilt through getItem. setFirstFragment, the one to notify, sets
     * firstFragment first.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object.getClass().equals(firstFragment.getClass())) {
            return PagerAdapter.POSITION_UNCHANGED;
        }
        return PagerAdapter.POSITION_NONE;
    }

    public void setFirstFragment(Fragment fragment) {
        // Switching to a fragment of the same class is ignored. Without a first fragment of its own
        // (pages restored, or getItem(0) not run yet), the pager's page 0 is left to getItemPosition.
        if (firstFragment != null && fragment.getClass().equals(firstFragment.getClass())) {
            return;
        }
        if (firstFragment != null) {
            fragmentManager.beginTransaction().remove(firstFragment).commit();
        }
        // The field must change before notifying. Then the old page's class no longer matches, it
        // gets POSITION_NONE, and getItem(0) returns the new fragment.
        firstFragment = fragment;
        notifyDataSetChanged();
    }

}
