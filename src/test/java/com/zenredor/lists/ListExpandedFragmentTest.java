/*
 * Tests ListExpandedFragment, the generic list screen, against the fake server's attendee and
 * exhibitor directories. open() signs in, pushes the fragment with a layout name, URL and title,
 * and waits until items show, the loading overlay is gone and, for attendee lists, both list
 * filters have arrived with values. row() and header() bind a fresh holder straight through the
 * adapter, so content off screen can be checked without scrolling, and requests() counts server
 * calls whose path and query match. The tests cover promoted items, paging, both search boxes,
 * filters, grouping and sorting, opening items and the back arrow, with EventBus cleanup after
 * each test.
 */
package com.zenredor.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.fragments.EventFilterFragment;
import com.zenredor.fragments.SortFragment;
import com.zenredor.ui.ListHeaderHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;

public class ListExpandedFragmentTest extends AppTestBase {

    private static final String ATTENDEES = "things/registered/?type_id=1";
    private static final String EXHIBITORS = "things/registered/?type_id=2";

    /** EventBus outlives the test: screens left open must not answer the next test's events. */
    @After
    public void unregisterScreens() {
        // The activity is null when a test failed before launching, and then there is nothing to
        // unregister.
        if (activity != null) {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                EventBus.getDefault().unregister(fragment);
            }
        }
    }

    private ListExpandedFragment open(String layout, String url) {
        launchAs("token-ada");
        ListExpandedFragment fragment = new ListExpandedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("layout", layout);
        bundle.putString("url", url);
        bundle.putString("name", "Directory");
        activity.addFragment(fragment, bundle, ListExpandedFragment.TAG, "Right", "Right");
        // The filter condition applies only to type_id=1 URLs, whose tests need App.data's two
        // available filters with values already loaded; other lists skip it.
        await(() -> fragment.listExpandedAdapter != null && fragment.listExpandedAdapter.getItemCount() > 0
                && fragment.loadingAnimationFl.getVisibility() == View.GONE
                && (!url.contains("type_id=1") || App.data.getAvailableListFilters().size() == 2
                && !App.data.getAvailableListFilters().get(0).getValues().isEmpty()));
        return fragment;
    }

    private static List<String> names(ListExpandedAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The top text of each item serves as its name in these tests.
            out.add(adapter.getItem(i).getmTopTextView());
        }
        return out;
    }

    private static ListExpandedAdapter.ViewHolder row(ListExpandedFragment fragment, int position) {
        // Passes view type 0 and binds directly, bypassing layout, so the holder is a fresh one
        // not attached to the list.
        ListExpandedAdapter.ViewHolder holder = fragment.listExpandedAdapter.onCreateViewHolder(fragment.listExpandedRv, 0);
        fragment.listExpandedAdapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static String header(ListExpandedFragment fragment, int position) {
        ListHeaderHolder holder = fragment.listExpandedAdapter.onCreateHeaderViewHolder(fragment.listExpandedRv);
        fragment.listExpandedAdapter.onBindHeaderViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.item_header_text_tv)).getText().toString();
    }

    private long requests(String path, String query) {
        // Streams over a copy of the received requests. A request matches when its path ends with
        // the given path and its query holds every given pair; extra parameters are allowed, so
        // "type_id=1&page=3" also matches a request that adds a search term.
        return new ArrayList<>(server.received).stream()
                .filter(r -> r.path.endsWith(path) && r.query.entrySet().containsAll(parse(query))).count();
    }

    private static List<java.util.Map.Entry<String, String>> parse(String query) {
        List<java.util.Map.Entry<String, String>> out = new ArrayList<>();
        for (String pair : query.split("&")) {
            // Each pair needs a key and a value joined by "=", otherwise kv[1] is out of range.
            String[] kv = pair.split("=");
            out.add(new java.util.AbstractMap.SimpleEntry<>(kv[0], kv[1]));
        }
        return out;
    }

    @Test
    public void openListShowsPremiumItemsFirstThenTheListUnderLetterHeaders() {
        ListExpandedFragment fragment = open("exhibitor_list", EXHIBITORS);
        // The two promoted items come first, then the full alphabetical list, which contains them
        // again.
        assertEquals(Arrays.asList("Acme Robotics", "Core Systems", "Acme Robotics", "Blue Labs", "Core Systems", "Delta Foods"),
                names(fragment.listExpandedAdapter));
        // Promoted items come from one separate request with promotion_level=premium.
        assertEquals(1, requests("things/registered/promoted/", "type_id=2&promotion_level=premium"));
        // Row 1, still a promoted row, has header id -1 and so no letter header; row 2 starts the
        // "A" section and row 5 the "D" section.
        assertEquals(-1, fragment.listExpandedAdapter.getHeaderId(1));
        assertEquals("A", header(fragment, 2));
        assertEquals("D", header(fragment, 5));
        ListExpandedAdapter.ViewHolder featured = row(fragment, 0);
        assertEquals(View.VISIBLE, featured.badgeFeatured.getVisibility());
        assertEquals(App.data.getTranslation().promotedThingLabel, featured.badgeFeatured.getText().toString());
        assertEquals("Booth A1", featured.itemExpandedListMiddleTv.getText().toString());
        assertEquals("Robots for warehouses", featured.itemExpandedListBottomTv.getText().toString());
        // The typeface is compared with App.latoRegular by reference.
        assertEquals(App.latoRegular, featured.itemExpandedListBottomTv.getTypeface());
        assertEquals(View.GONE, row(fragment, 5).badgeFeatured.getVisibility());
    }

    @Test
    public void theFeedsListOpenerShowsTheListOfItsUrl() {
        launchAs("token-ada");
        // Opens the list the way the feed does, through the activity's helper, and waits for the
        // screen by its tag.
        activity.showThingListScreen("Products", "things/registered/?type_id=3");
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(ListExpandedFragment.TAG) != null
                && ((ListExpandedFragment) activity.getSupportFragmentManager().findFragmentByTag(ListExpandedFragment.TAG))
                .listExpandedAdapter.getItemCount() == 2);
        ListExpandedFragment fragment = (ListExpandedFragment) activity.getSupportFragmentManager().findFragmentByTag(ListExpandedFragment.TAG);
        assertEquals(Arrays.asList("Arc Lamp", "Beam Sensor"), names(fragment.listExpandedAdapter));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAnEmptyOne() {
        ListExpandedFragment fragment = open("attendee_list", ATTENDEES);
        assertEquals(5, fragment.listExpandedAdapter.getItemCount());
        // Four 2000-pixel scrolls, each waiting for the paging spinner to hide, grow the list from
        // five to seven names; page 3 is asked for once and page 4 never.
        for (int i = 0; i < 4; i++) {
            fragment.listExpandedRv.scrollBy(0, 2000);
            await(() -> !fragment.listExpandProgress.isShown());
        }
        assertEquals(Arrays.asList("Alice Archer", "Bob Baker", "Carla Cruz", "Dan Dorsey", "Eve Ellis", "Frank Ford", "Gina Gale"),
                names(fragment.listExpandedAdapter));
        assertEquals(1, requests("things/registered/", "type_id=1&page=3"));
        assertEquals(0, requests("things/registered/", "type_id=1&page=4"));
    }

    @Test
    public void scrollingOnWhileAPageLoadsAsksForItOnceAndEmptyingTheSearchBoxReloadsTheFirstPage() {
        ListExpandedFragment fragment = open("attendee_list", ATTENDEES);
        // A hundred 20-pixel steps keep crossing the end while the next page is still loading.
        for (int i = 0; i < 100; i++) { // a slow drag to the end
            fragment.listExpandedRv.scrollBy(0, 20);
        }
        finishCalls();
        assertEquals(7, fragment.listExpandedAdapter.getItemCount());
        // Only page 2 was fetched: seven items and no request for page 3.
        assertEquals(0, requests("things/registered/", "type_id=1&page=3"));

        // Typing a letter and then clearing the box is expected to reload the first page, leaving
        // the first five names.
        fragment.searchEt.setText("a");
        fragment.searchEt.setText("");
        finishCalls();
        assertEquals(Arrays.asList("Alice Archer", "Bob Baker", "Carla Cruz", "Dan Dorsey", "Eve Ellis"), names(fragment.listExpandedAdapter));
    }

    @Test
    public void quickSearchOfThreeLettersShowsMatchesAndEmptyingRestores() {
        ListExpandedFragment fragment = open("attendee_list", ATTENDEES);
        fragment.searchEt.setText("al");
        // Two letters, even after two idle seconds, send no search request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, requests("things/registered/", "search=al"));
        fragment.searchEt.setText("ali");
        // The third letter, after one idle second, sends the search, which matches a single
        // attendee.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> fragment.listExpandedAdapter.getItemCount() == 1);
        assertEquals("Alice Archer", fragment.listExpandedAdapter.getItem(0).getmTopTextView());
        fragment.searchEt.setText("");
        await(() -> fragment.listExpandedAdapter.getItemCount() == 5);
    }

    @Test
    public void toolbarSearchReplacesTheListAndClearingRestoresIt() {
        ListExpandedFragment fragment = open("attendee_list", ATTENDEES);
        // After two quick edits and one idle second, the list holds only the match for the final
        // text.
        fragment.globalSearch.setText("dor");
        fragment.globalSearch.setText("dors");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        finishCalls();
        assertEquals(Arrays.asList("Dan Dorsey"), names(fragment.listExpandedAdapter));
        // The clear button both empties the toolbar box and brings back the five-item first page.
        fragment.clearSearchButton.performClick();
        idle();
        assertEquals(5, fragment.listExpandedAdapter.getItemCount());
        assertEquals("", fragment.globalSearch.getText().toString());
    }

    @Test
    public void chosenFilterValuesNarrowTheListAndClearingRestoresIt() {
        ListExpandedFragment fragment = open("attendee_list", ATTENDEES);
        fragment.onFiltersClick();
        idle();
        Fragment filters = activity.getSupportFragmentManager().findFragmentByTag(EventFilterFragment.class.getName());
        // The country filter's row is found by its view tag; its first check box shows the value
        // with its match count, "Germany (3)".
        LinearLayout country = (LinearLayout) filters.getView().findViewById(R.id.list_filter_container).findViewWithTag("country");
        CheckBox germany = (CheckBox) ((LinearLayout) country.findViewById(R.id.list_filter_values)).getChildAt(0);
        assertEquals("Germany (3)", germany.getText().toString());
        germany.setChecked(true);
        assertEquals("1 " + App.data.getTranslation().scheduleFilterScreenSelected,
                ((TextView) country.findViewById(R.id.list_filter_selection)).getText().toString());
        filters.getView().findViewById(R.id.list_filter_show_results).performClick();
        await(() -> fragment.listExpandedAdapter.getItemCount() == 3);
        assertEquals(Arrays.asList("Alice Archer", "Carla Cruz", "Frank Ford"), names(fragment.listExpandedAdapter));
        assertEquals(1, App.data.getTotalSelectedListFiltersCount());
        // onClearFilters is called directly and the following asserts read at once, with no wait
        // for the reset count or list.
        fragment.onClearFilters();
        assertEquals(0, App.data.getTotalSelectedListFiltersCount());
        assertEquals(5, fragment.listExpandedAdapter.getItemCount());
    }

    @Test
    public void groupListShowsGroupHeadersAndASortKeyReordersUnderItsValues() {
        // The extra group_id_order parameter yields two header sections: Speakers over rows 0 and
        // 1, Visitors from row 2.
        ListExpandedFragment fragment = open("attendee_list", ATTENDEES + "&group_id_order=3,1");
        assertEquals(Arrays.asList("Alice Archer", "Dan Dorsey", "Bob Baker", "Carla Cruz", "Eve Ellis"), names(fragment.listExpandedAdapter));
        assertEquals("Speakers", header(fragment, 0));
        assertEquals("Visitors", header(fragment, 2));
        fragment.onSortClick();
        idle();
        Fragment sort = activity.getSupportFragmentManager().findFragmentByTag(SortFragment.class.getName());
        LinearLayout options = (LinearLayout) sort.getView().findViewById(R.id.sort_options);
        // Four sort options with the second preselected; the third, Country, is then tapped.
        assertEquals(4, options.getChildCount());
        assertTrue(options.getChildAt(1).isSelected());
        assertEquals("Country", ((TextView) options.getChildAt(2)).getText().toString());
        options.getChildAt(2).performClick();
        // The list reloads after the choice; the expected first row appearing marks its arrival.
        await(() -> "Bob Baker".equals(fragment.listExpandedAdapter.getItem(0).getmTopTextView()));
        assertEquals(Arrays.asList("Bob Baker", "Eve Ellis", "Alice Archer", "Carla Cruz", "Frank Ford"), names(fragment.listExpandedAdapter));
        // Under the country sort the first two rows fall under France and the next three under
        // Germany.
        assertEquals("France", header(fragment, 1));
        assertEquals("Germany", header(fragment, 2));
        // Accepts any of three states that show the sort screen has gone after the choice.
        assertTrue(sort.isRemoving() || sort.getView() == null || !sort.isAdded());
    }

    @Test
    public void openingAnItemOpensTheExhibitorOrThePersonsCard() {
        ListExpandedFragment fragment = open("exhibitor_list", EXHIBITORS);
        // Row 0 is the promoted exhibitor; clicking its container pushes the exhibitor screen.
        row(fragment, 0).itemExpandedListFl.performClick();
        idle();
        Fragment exhibitor = top();
        assertEquals("ExhibitorFragment", exhibitor.getClass().getSimpleName());
        assertEquals(301L, exhibitor.getArguments().getLong("USER_ID"));
        assertEquals("Acme Robotics", exhibitor.getArguments().getString("name"));
        // its card (the seed sends "promoted" as a number) with its details and the featured badge
        await(() -> exhibitor.getView().findViewById(R.id.card_name_tv) != null);
        assertEquals("Acme Robotics", ((TextView) exhibitor.getView().findViewById(R.id.card_name_tv)).getText().toString());
        assertEquals("Robots for warehouses", ((TextView) exhibitor.getView().findViewById(R.id.card_full_summary_tv)).getText().toString());
        assertEquals(View.VISIBLE, exhibitor.getView().findViewById(R.id.badge_featured).getVisibility());

        // Opens a second list, this time the attendees, where a row opens a popup card with swipe
        // buttons enabled.
        fragment = open("attendee_list", ATTENDEES);
        row(fragment, 1).itemExpandedListFl.performClick();
        idle();
        Fragment card = top();
        assertEquals("ThingPopupFragment", card.getClass().getSimpleName());
        assertEquals(202L, card.getArguments().getLong("USER_ID"));
        assertTrue(card.getArguments().getBoolean("BUNDLE_SHOW_SWIPE_BUTTONS"));
    }

    @Test
    public void backClosesTheList() {
        ListExpandedFragment fragment = open("attendee_list", ATTENDEES);
        fragment.toolbarBackArrowLl.performClick();
        idle();
        assertFalse(fragment.isAdded());
    }

    /**
     * The most recently added fragment, taken as the screen a click just pushed.
     */
    private Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }
}
