/*
 * Drives the main menu after launch through the test base. The helpers look up MenuFragment by its
 * tag, click a tab view and check which page the ViewPager moved to. They then take that page's
 * object from the adapter, and the tests cast it to the screen they expect. The indicator test
 * edits server data before launch and then checks that each menu indicator clears once its screen
 * is visited or acted on. The last test recreates the activity and checks that the pager's adapter
 * still accepts a new first page.
 */
package com.zenredor.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.fragments.NotificationsListFragment;
import com.zenredor.fragments.UserfeedFragment;
import com.zenredor.fragments.ScheduleFragment;
import com.zenredor.menu.chat.ChatFragment;
import com.zenredor.menu.chat.list.ChatListFragment;
import com.zenredor.menu.more.MoreFragment;
import com.zenredor.menu.swipe.SwipeFragment;

import org.junit.Test;

/** The main menu after the start. */
public class MenuFragmentTest extends AppTestBase {

    /**
     * Looks the fragment up on every call instead of caching it, so after activity recreation it
     * returns the new instance; the cast has no null check, so calling it before launch fails.
     */
    static MenuFragment menu() {
        return (MenuFragment) MainFragmentActivity.getInstance().getSupportFragmentManager().findFragmentByTag(MenuFragment.TAG);
    }

    /** Taps the tab and gives the pager's page. */
    public static Object tab(int tabId, int page) {
        // Clicks the tab, lets the main looper settle with idle(), asserts the pager's current
        // page and returns the adapter's getItem for that page; a wrong page fails the assertion
        // before anything is returned.
        MenuFragment menu = menu();
        menu.getView().findViewById(tabId).performClick();
        idle();
        ViewPager pager = menu.getView().findViewById(R.id.menu_pager);
        assertEquals(page, pager.getCurrentItem());
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page);
    }

    /**
     * Only VISIBLE counts as shown, so both INVISIBLE and GONE read as cleared.
     */
    private boolean shown(int indicatorId) {
        return menu().getView().findViewById(indicatorId).getVisibility() == View.VISIBLE;
    }

    @Test
    public void afterTheStartTheMenuShowsItsTabsAndEachOpensItsScreen() {
        launchAs("token-ada");
        idle();
        ViewPager pager = menu().getView().findViewById(R.id.menu_pager);
        assertTrue(pager.getAdapter() instanceof MenuPagerAdapter);
        // Five pages, which the tab() calls below map as 0 first, 1 chats, 2 schedule, 3
        // notifications and 4 more.
        assertEquals(5, pager.getAdapter().getCount());
        ChatListFragment chats = (ChatListFragment) tab(R.id.menu_tab_chats, 1);
        assertTrue(chats.isResumed());
        NotificationsListFragment notifications = (NotificationsListFragment) tab(R.id.menu_tab_notifications, 3);
        // The notifications page's view has the pager as its direct parent, so the page is shown
        // inside the pager.
        assertSame(pager, notifications.getView().getParent());
        assertTrue(((ScheduleFragment) tab(R.id.menu_tab_schedule, 2)).isResumed());
        assertTrue(((MoreFragment) tab(R.id.menu_tab_more, 4)).isResumed());
        assertTrue(((SwipeFragment) tab(R.id.menu_tab_first, 0)).isResumed());
    }

    @Test
    public void indicatorsShowUnreadChatsNewNotificationsAndMeetingsAndClearWhenSeen() {
        // The meeting record is changed before launchAs, so the data loaded at start already
        // carries the new status.
        server.find("meetings", 1).addProperty("status", "declined");
        launchAs("token-ada");
        // The indicators depend on server answers that arrive after launch, so the test polls
        // until all three show instead of asserting once.
        await(() -> shown(R.id.menu_chats_indicator) && shown(R.id.menu_meetings_indicator) && shown(R.id.menu_notifications_indicator));

        tab(R.id.menu_tab_notifications, 3);
        assertTrue(!shown(R.id.menu_notifications_indicator));
        // Visiting the notifications tab stores a read time; a value above zero shows that it was
        // written.
        assertTrue(App.data.getLastNotificationsReadTime() > 0);

        ChatListFragment chats = (ChatListFragment) tab(R.id.menu_tab_chats, 1);
        RecyclerView list = chats.getView().findViewById(R.id.fragment_chat_list_rv);
        // findViewByPosition gives null until row 0 is laid out, so the wait needs both items and
        // a bound first row before the click.
        await(() -> list.getAdapter().getItemCount() > 0 && list.getLayoutManager().findViewByPosition(0) != null);
        list.getLayoutManager().findViewByPosition(0).performClick();
        idle();
        assertTrue(!shown(R.id.menu_chats_indicator));

        // The meeting banner is reached through the conversation with user 102, which is opened
        // straight from the activity.
        activity.showChatDialog(102L, false);
        idle();
        ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG);
        await(() -> chat.getView().findViewById(R.id.button_decline) != null);
        chat.getView().findViewById(R.id.button_decline).performClick();
        // The indicator clears only after the decline's server call returns, so this waits instead
        // of asserting.
        await(() -> !shown(R.id.menu_meetings_indicator));
    }

    @Test
    public void afterTheActivityIsRecreatedTheFirstPageCanStillBeSwapped() {
        launchAs("token-ada");
        // Recreation rebuilds the activity and its fragments; finishCalls lets outstanding calls
        // finish before menu() fetches the rebuilt fragment.
        activity.recreate();
        finishCalls();
        ViewPager pager = menu().getView().findViewById(R.id.menu_pager);
        UserfeedFragment feed = new UserfeedFragment();
        ((MenuPagerAdapter) pager.getAdapter()).setFirstFragment(feed);
        idle();
        assertSame(pager, feed.getView().getParent());
    }
}
