/*
 * Supplies five fixed pages to a fragment state pager: user feed, chat list, schedule,
 * notifications and more. Each page comes from its fragment class's getInstance.
 */
package com.zenredor.menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenredor.fragments.NotificationsListFragment;
import com.zenredor.fragments.ScheduleFragment;
import com.zenredor.fragments.UserfeedFragment;
import com.zenredor.menu.chat.list.ChatListFragment;
import com.zenredor.menu.more.MoreFragment;

class UserfeedMenuPagerAdapter extends FragmentStatePagerAdapter {

    public UserfeedMenuPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }


    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:
                return UserfeedFragment.getInstance();
            case 1:
                return ChatListFragment.getInstance();
            case 2:
                return ScheduleFragment.getInstance();
            case 3:
                return NotificationsListFragment.getInstance();
            case 4:
                return MoreFragment.getInstance();
        }

        // Reached only for positions outside 0–4, which getCount keeps the pager from requesting.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are 1-based, so position 0 gives "OBJECT 1".
        return "OBJECT " + (position + 1);
    }
}
