package com.zenredor.menu;

/** The main menu with its tabs. TODO(menu): the screen. */
public class MenuFragment {

    /** Shows or hides the unread dot on the chat tab. */
    public static void toggleUnreadIndicator(boolean show) {
        // TODO(menu)
    }

    /** Shows or hides the dot on the schedule tab for meetings that need an answer. */
    public static void toggleMeetingIndicator(boolean show) {
        // TODO(menu)
    }

    // [meetings]

    /** Turns the menu to the tab (0 swipe deck, 1 chats, 2 schedule, 3 notifications, 4 More). */
    public static void setCurrentPage(int page) {
        // TODO(menu)
    }
}
