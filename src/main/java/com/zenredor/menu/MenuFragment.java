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

    // [swipe-more]

    public static final String TAG = MenuFragment.class.getName();

    /** Turns the menu's pager to the page. */
    public static void setCurrentPage(int page) {
        // TODO(menu)
    }
}
