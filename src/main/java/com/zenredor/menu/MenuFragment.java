package com.zenredor.menu;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.base.BasePagerFragment;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.networking.HomeFeedEndpoint;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.models.UserLogged;

import java.util.List;

import butterknife.Bind;
import butterknife.OnClick;

/**
 * The main screen after the start: the five tabs of MenuPagerAdapter (swipe deck, chats,
 * schedule, notifications, More), or of UserfeedMenuPagerAdapter (the home feed first) when the
 * event has a home feed, with the tab bar and the dots that other screens toggle.
 */
public class MenuFragment extends BaseFragmentNew implements ViewPager.OnPageChangeListener {

    public static final String TAG = MenuFragment.class.getName();
    static final int PAGE_NOTIFICATIONS = 3;

    private static MenuFragment instance;
    private static boolean showUnread;
    private static boolean showMeeting;
    private static boolean showNotifications;

    @Bind(R.id.menu_pager) ViewPager viewPager;
    @Bind({R.id.menu_tab_first, R.id.menu_tab_chats, R.id.menu_tab_schedule, R.id.menu_tab_notifications, R.id.menu_tab_more})
    List<TextView> tabs;
    @Bind(R.id.menu_chats_indicator) View chatsIndicator;
    @Bind(R.id.menu_meetings_indicator) View meetingsIndicator;
    @Bind(R.id.menu_notifications_indicator) View notificationsIndicator;

    private FragmentStatePagerAdapter adapter;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_menu;
    }

    @Override
    public void initResources(View view) {
        instance = this;
        // The counts of the user as loaded; the tabs' own loads change them later.
        UserLogged user = App.getInstance().getUser_2();
        showUnread = user != null && user.getUnreadMessagesCount() > 0;
        showMeeting = user != null && user.getActionNeededMeetings() > 0;
        showNotifications = false;
        boolean homeFeed = App.data.getContainer() != null && App.data.getContainer().isHomeFeedEnabled();
        adapter = homeFeed ? new UserfeedMenuPagerAdapter(getChildFragmentManager()) : new MenuPagerAdapter(getChildFragmentManager());
        tabs.get(0).setText(homeFeed ? R.string.menu_tab_home : R.string.menu_tab_swipe);
        // Every tab stays alive: the indicators are set by the tabs' own loads.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        selectTab(0);
        refreshIndicators();
        if (homeFeed) {
            HomeFeedEndpoint.getHomeFeed();
        }
    }

    @Override
    public void setFragment() {

    }

    @Override
    public void onDestroyView() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroyView();
    }

    @OnClick({R.id.menu_tab_first, R.id.menu_tab_chats, R.id.menu_tab_schedule, R.id.menu_tab_notifications, R.id.menu_tab_more})
    void onTabClick(View tab) {
        viewPager.setCurrentItem(tabs.indexOf(tab));
    }

    /** Turns the menu to the page (0 to 4). */
    public static void setCurrentPage(int page) {
        if (instance != null) {
            instance.viewPager.setCurrentItem(page);
        }
    }

    /** Shows or hides the unread dot on the chat tab. */
    public static void toggleUnreadIndicator(boolean show) {
        showUnread = show;
        refreshIndicators();
    }

    /** Shows or hides the dot on the schedule tab for meetings that need an answer. */
    public static void toggleMeetingIndicator(boolean show) {
        showMeeting = show;
        refreshIndicators();
    }

    /** Shows or hides the dot on the notifications tab for notifications not seen yet. */
    public static void toggleNotificationsIndicator(boolean show) {
        showNotifications = show;
        refreshIndicators();
    }

    private static void refreshIndicators() {
        if (instance == null || instance.chatsIndicator == null) {
            return;
        }
        instance.chatsIndicator.setVisibility(showUnread ? View.VISIBLE : View.GONE);
        instance.meetingsIndicator.setVisibility(showMeeting ? View.VISIBLE : View.GONE);
        instance.notificationsIndicator.setVisibility(showNotifications ? View.VISIBLE : View.GONE);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == position ? Properties.getInstance().getGlobalColor() : getResources().getColor(R.color.greyish_purple));
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (position == PAGE_NOTIFICATIONS) {
            App.data.setLastNotificationsReadTime(System.currentTimeMillis());
            App.getInstance().saveDataAsync();
            toggleNotificationsIndicator(false);
        }
        Fragment page = adapter.getItem(position);
        if (page instanceof BasePagerFragment) {
            ((BasePagerFragment) page).onPageSelected();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // [meetings]
}
