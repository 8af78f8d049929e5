/*
 * Tests the full chat list screen: its rows, paging while scrolling, search and coming back from a
 * conversation. open() launches and waits for App.data to hold the menu tab's 10 chat items. It
 * then opens the list screen and waits for that screen's adapter to hold 10 as well, and keeps the
 * fragment and its RecyclerView in fields. Scrolling far down asks for the next page, and
 * chatListCalls and server.received show which requests went out. Search tests clear the search at
 * the end so the screen is back on the first page.
 */
package com.zenredor.menu.chat.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenredor.App;
import com.zenredor.AppTestBase;
import com.zenredor.R;
import com.zenredor.menu.chat.ChatFragment;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ChatListFragmentTest extends AppTestBase {

    private ChatListFragment list;
    private RecyclerView rv;

    private ChatListAdapter open() {
        launchAs("token-ada");
        await(() -> App.data.getChatItems().size() == 10); // [menu] the menu's chat tab has loaded
        activity.showChatListScreen("Messages");
        idle();
        list = (ChatListFragment) activity.getSupportFragmentManager().findFragmentByTag(ChatListFragment.class.getName());
        rv = list.getView().findViewById(R.id.fragment_chat_list_rv);
        ChatListAdapter adapter = (ChatListAdapter) rv.getAdapter();
        // The screen's adapter fills on its own, separately from App.data, so both counts are
        // waited on.
        await(() -> adapter.getItemCount() == 10);
        return adapter;
    }

    private long chatListCalls() {
        // Counts every /1/chats request whatever its page or query, so tests compare with a count
        // taken just before.
        return server.received.stream().filter(r -> r.path.equals("/1/chats")).count();
    }

    @Test
    public void listShowsPersonLastMessageAndUnreadAndLoadsMore() {
        ChatListAdapter adapter = open();
        assertEquals("Messages", ((TextView) list.getView().findViewById(R.id.top_toolbar_title)).getText().toString());
        idle();
        View row = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("Alan Turing", ((TextView) row.findViewById(R.id.chat_item_name_tv)).getText().toString());
        assertEquals("Bring the notes, please", ((TextView) row.findViewById(R.id.chat_item_message_tv)).getText().toString());
        // The row's unread badge and the user's total unread are both 2 after the first page.
        assertEquals("2", ((TextView) row.findViewById(R.id.chat_item_unread_tv)).getText().toString());
        assertEquals(2, App.getInstance().getUser_2().getUnreadMessagesCount());

        long calls = chatListCalls();
        list.onRefresh();
        // the list holds 10 before the refresh too: wait until its answer has landed (the chat tab may load too)
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout srl = list.getView().findViewById(R.id.srl);
        await(() -> chatListCalls() >= calls + 1 && !srl.isRefreshing() && adapter.getItemCount() == 10);

        // A 5000 px scroll reaches the end and loads the second page, which adds exactly one row,
        // for 11.
        rv.scrollBy(0, 5000);
        await(() -> adapter.getItemCount() == 11);
        assertEquals("Barbara Liskov", adapter.getItem(10).getName());
        assertEquals(2, App.getInstance().getUser_2().getUnreadMessagesCount()); // Alan's, on the first page
    }

    @Test
    public void scrollingOnWhileAPageLoadsSkipsNoPageAndAnEmptyPageEndsTheList() {
        ChatListAdapter adapter = open();
        finishCalls();
        // Calls from the first load are finished first, so only requests from this point on are
        // checked.
        int from = server.received.size();
        rv.scrollBy(0, 5000);
        // Scrolling back and forward while page 2 is still loading must not request it again.
        rv.scrollBy(0, -10);
        rv.scrollBy(0, 10); // the second page is still loading
        await(() -> adapter.getItemCount() == 11);
        // Each pass scrolls to the end again: the first asks for page 3, which comes back empty,
        // and the second then asks for nothing, so the log holds only pages "2" and "3".
        for (int i = 0; i < 2; i++) {
            rv.scrollBy(0, -10);
            rv.scrollBy(0, 5000);
            finishCalls();
        }
        assertEquals(List.of("2", "3"), server.received.subList(from, server.received.size()).stream()
                .filter(r -> r.path.equals("/1/chats")).map(r -> r.query.get("page")).collect(Collectors.toList()));
    }

    @Test
    public void searchByNameAndClearingRestoresTheList() {
        ChatListAdapter adapter = open();
        rv.scrollBy(0, 5000);
        await(() -> adapter.getItemCount() == 11);

        EditText search = list.getView().findViewById(R.id.chat_list_search_et);
        // Typing sends the search to the server, whose latest request carries q=lisk, and leaves
        // one row.
        search.setText("lisk");
        await(() -> adapter.getItemCount() == 1);
        assertEquals("Barbara Liskov", adapter.getItem(0).getName());
        assertEquals("lisk", server.received.get(server.received.size() - 1).query.get("q"));
        idle();
        // Opening the found conversation must not zero the unread count of the row that was first
        // before the search.
        rv.getLayoutManager().findViewByPosition(0).performClick();
        idle();
        assertEquals(2, App.data.getChatItems().get(0).getNewMessagesCount()); // Alan's stay unread
        assertEquals(2, App.getInstance().getUser_2().getUnreadMessagesCount());

        // Clearing the search restores the first page in both the adapter and App.data.
        list.getView().findViewById(R.id.search_clear_button).performClick();
        await(() -> adapter.getItemCount() == 10 && App.data.getChatItems().size() == 10);
        assertEquals("Alan Turing", adapter.getItem(0).getName());
    }

    @Test
    public void searchResultsLoadTheirNextPageBelowTheFirst() {
        // Adds connection 99 between users 101 and 801 to the server's data before launch; the
        // search's second page then ends with that user's row.
        JsonObject connection = new JsonObject();
        connection.addProperty("id", 99);
        connection.add("user_ids", JsonParser.parseString("[101, 801]"));
        server.db.getAsJsonArray("connections").add(connection);
        ChatListAdapter adapter = open();
        ((EditText) list.getView().findViewById(R.id.chat_list_search_et)).setText("a");
        await(() -> adapter.getItemCount() == 10 && adapter.getItem(3).getName().equals("Radia Perlman")); // all but Ken Thompson
        rv.scrollBy(0, 5000);
        View progress = list.getView().findViewById(R.id.fragment_chat_list_pb);
        // Waiting for the progress bar to be GONE makes sure the page load finished; the first
        // rows keep their places and the new row is added at 10.
        await(() -> adapter.getItemCount() == 11 && progress.getVisibility() == View.GONE);
        assertEquals("Radia Perlman", adapter.getItem(3).getName());
        assertEquals("Grace Hopper", adapter.getItem(10).getName());
        // back to the list's first page: a later test's chat-list broadcasts reach this screen too
        list.getView().findViewById(R.id.search_clear_button).performClick();
        await(() -> adapter.getItemCount() == 10 && App.data.getChatItems().size() == 10);
    }

    @Test
    public void openingAConversationLoadsItAndZeroesItsUnreadCount() {
        ChatListAdapter adapter = open();
        idle();
        // Opening row 0 loads user 102's 4 messages, zeroes both the row's and the user's unread
        // counts, and marks read on the server every message sent to 101.
        rv.getLayoutManager().findViewByPosition(0).performClick();
        idle();
        ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG);
        assertEquals("Alan Turing", ((TextView) chat.getView().findViewById(R.id.toolbar_title)).getText().toString());
        await(() -> App.data.getChatMessages(102).size() == 4);
        assertEquals(0, adapter.getItem(0).getNewMessagesCount());
        assertEquals(0, App.getInstance().getUser_2().getUnreadMessagesCount());
        assertTrue(server.list("chat_messages").stream().allMatch(m -> m.get("is_read").getAsInt() == 1
                || m.get("recipient_id").getAsLong() != 101));
    }

    @Test
    public void leavingTheChatReturnsToTheListWhichReloads() {
        ChatListAdapter adapter = open();
        // Opens the conversation from the list item itself rather than from a user id.
        activity.showChatDialog(adapter.getItem(0), false);
        idle();
        await(() -> App.data.getChatMessages(102).size() == 4);
        // Counted after the conversation is open, so only reloads caused by leaving it count.
        long calls = chatListCalls();

        ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG);
        chat.getView().findViewById(R.id.toolbar_back_arrow_ll).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ChatFragment.TAG));
        await(() -> chatListCalls() >= calls + 1 && adapter.getItemCount() == 10 && adapter.getItem(0).getThingId() == 102); // [menu] the menu's chat tab reloads too
        assertEquals(0, adapter.getItem(0).getNewMessagesCount());
    }
}
