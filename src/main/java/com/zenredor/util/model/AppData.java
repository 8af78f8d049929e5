/*
 * Holds the app's in-memory state in plain fields, grouped by screen: the logged-in user and
 * current container, onboarding and tutorial data, chats, opened profiles, the event program and
 * its filters, directory lists, joined and discoverable communities, my schedule, notifications
 * and the feed. Many getters hand back the stored collection itself, and several keyed getters
 * create and store an empty one on first request, so screens fill caches in place and other
 * screens then see them. Filter choices are key-to-values maps whose keys are dropped with their
 * last value, and the filter methods AND across keys and OR within a key.
 */
package com.zenredor.util.model;

import com.zenredor.metadata.OnboardingMetadata;
import com.zenredor.metadata.OnboardingMetadataValue;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.HostedBuyerInfo;
import com.zenredor.util.retrofit.models.ThingContactInfo;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.models.ChatItem;
import com.zenredor.util.retrofit.models.ChatMessage;
import com.zenredor.util.retrofit.models.HostedBuyerInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.EventProgramItemTag;
import com.zenredor.util.retrofit.models.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import com.zenredor.util.retrofit.models.AvailableFilter;
import java.util.LinkedHashSet;
import com.zenredor.util.retrofit.models.Notification;
import com.zenredor.util.retrofit.models.userfeed.UserfeedItem;

import android.graphics.Color;

import com.zenredor.App;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.models.ScheduleAttendee;
import com.zenredor.util.retrofit.models.ScheduleItem;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * The app-wide store behind {@code App.data}: the logged-in user, the current event and its
 * translations, and what the screens cache. App saves it with saveDataAsync().
 */
public class AppData {

    private UserLogged user;
    private Container container;
    /**
     * Starts as an empty Translation, so getTranslation is not null before setTranslation is
     * called.
     */
    private Translation translation = new Translation();

    public UserLogged getUser() {
        return user;
    }

    public void setUser(UserLogged user) {
        this.user = user;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public Translation getTranslation() {
        return translation;
    }

    public void setTranslation(Translation translation) {
        this.translation = translation;
    }

    // [onboarding] the metadata questions and their offered values, the tutorial's cards and flags

    private List<OnboardingMetadata> cachedOnboardingMetadata = new ArrayList<>();
    private Map<Integer, List<OnboardingMetadataValue>> metadataValues = new HashMap<>();
    private List<TutorialCards> tutorialCards = new ArrayList<>();
    private boolean hasSeenTutorialCards;
    private boolean gdprCheckDone;

    public List<OnboardingMetadata> getCachedOnboardingMetadata() {
        return cachedOnboardingMetadata;
    }

    public void setCachedOnboardingMetadata(List<OnboardingMetadata> cachedOnboardingMetadata) {
        this.cachedOnboardingMetadata = cachedOnboardingMetadata;
    }

    /** The offered values of the question, as last loaded; an empty list before that. */
    public List<OnboardingMetadataValue> getMetadataValues(int metadataId) {
        // The first request for an id stores an empty list, so callers fill the returned list in
        // place and later calls return that same list.
        if (!metadataValues.containsKey(metadataId)) {
            metadataValues.put(metadataId, new ArrayList<>());
        }
        return metadataValues.get(metadataId);
    }

    public void setTutorialCards(List<TutorialCards> tutorialCards) {
        this.tutorialCards = tutorialCards;
    }

    public boolean isHasSeenTutorialCards() {
        return hasSeenTutorialCards;
    }

    public void setHasSeenTutorialCards(boolean hasSeenTutorialCards) {
        this.hasSeenTutorialCards = hasSeenTutorialCards;
    }

    public boolean isGdprCheckDone() {
        return gdprCheckDone;
    }

    public void setGdprCheckDone(boolean gdprCheckDone) {
        this.gdprCheckDone = gdprCheckDone;
    }

    // [chat]

    private List<ChatItem> chatItems = new ArrayList<>();
    /**
     * Messages per thing id; each entry is created on its first request.
     */
    private Map<Long, ChatMessageList> chatMessages = new HashMap<>();
    private HostedBuyerInfo hostedBuyerInfo;

    /** The conversation list as last loaded. */
    public List<ChatItem> getChatItems() {
        return chatItems;
    }

    /** The messages with the user, oldest first; an empty list until they are loaded. */
    public List<ChatMessage> getChatMessages(long thingId) {
        // A missing entry is created and stored, so the list handed back is the one later calls
        // return, and it can be filled in place.
        ChatMessageList messages = chatMessages.get(thingId);
        if (messages == null) {
            messages = new ChatMessageList();
            chatMessages.put(thingId, messages);
        }
        return messages;
    }

    // [profiles] the cards opened, the deck's cards, the contact details seen, the hosted-buyer phase

    private Map<Long, User> openedUsers = new HashMap<>();
    private List<User> userMatches = new ArrayList<>();
    private Map<Long, ThingContactInfo> thingContactInfos = new HashMap<>();
    private Community swipeActiveCommunity;
    private boolean linkedTokenExpired;

    public void addOpenedUserToCache(User user) {
        openedUsers.put(user.getId(), user);
    }

    public User getCachedUser(int id) {
        // The int id is widened to long because the map's keys are Long, and an Integer key would
        // never equal them. getCachedUser(5) looks up 5L and returns null if that user was never
        // opened.
        return openedUsers.get((long) id);
    }

    public List<User> getUserMatches() {
        return userMatches;
    }

    /**
     * Returns null when no contact info for that thing was stored.
     */
    public ThingContactInfo getThingContactInfo(Long thingId) {
        return thingContactInfos.get(thingId);
    }

    public void setThingContactInfo(ThingContactInfo info) {
        // Keyed by the info's own thing id, so newer info for the same thing replaces the old.
        thingContactInfos.put(info.getThingId(), info);
    }

    public HostedBuyerInfo getHostedBuyerInfo() {
        return hostedBuyerInfo;
    }

    public Community getSwipeActiveCommunity() {
        return swipeActiveCommunity;
    }

    public boolean isLinkedTokenExpired() {
        return linkedTokenExpired;
    }

    // [program] the event's program, its filter values, and the first-rating flag

    private List<EventProgramItem> eventProgram = new ArrayList<>();
    /** Chosen filter values: key (track or a tag key) to values. */
    private Map<String, Set<String>> selectedFilterValues = new HashMap<>();
    /**
     * true until setFirstTimeRating(false) is called.
     */
    private boolean firstTimeRating = true;

    public void setEventProgram(List<EventProgramItem> eventProgram) {
        // A null program is stored as an empty list, so the loops below never meet null.
        this.eventProgram = eventProgram == null ? new ArrayList<EventProgramItem>() : eventProgram;
    }

    /** The program's days (local midnight), in order. */
    public List<Date> getEventProgramDates() {
        // The TreeSet both drops repeats and sorts the days: sessions at 09:00 and 14:00 on the
        // same day give one entry, and the earliest day comes first.
        TreeSet<Date> dates = new TreeSet<>();
        for (EventProgramItem item : eventProgram) {
            dates.add(dayOf(item));
        }
        return new ArrayList<>(dates);
    }

    /** The sessions of the day, by start time; null when the day has none. */
    public List<EventProgramItem> getEventProgram(Date date) {
        // Callers get null both for a null date and for a day with no sessions, never an empty
        // list.
        if (date == null) {
            return null;
        }
        List<EventProgramItem> out = new ArrayList<>();
        for (EventProgramItem item : eventProgram) {
            // Date.equals compares milliseconds, so the date must be a local midnight such as
            // getEventProgramDates returns; any other time of day matches nothing.
            if (dayOf(item).equals(date)) {
                out.add(item);
            }
        }
        return out.isEmpty() ? null : sorted(out);
    }

    private static Date dayOf(EventProgramItem item) {
        Calendar calendar = Calendar.getInstance();
        // getDateStart is in seconds, and 1000L keeps the product in long. Calendar.getInstance
        // uses the device time zone, so a late session can fall on a different day on a device in
        // another zone.
        calendar.setTimeInMillis(item.getDateStart() * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static List<EventProgramItem> sorted(List<EventProgramItem> items) {
        // Sorts the given list in place and returns it; every caller passes a list it has just
        // built.
        Collections.sort(items, new Comparator<EventProgramItem>() {
            @Override
            public int compare(EventProgramItem a, EventProgramItem b) {
                // Long.compare avoids the overflow that subtracting two longs into an int could
                // give. The sort is stable, so sessions with the same start keep their program
                // order.
                return Long.compare(a.getDateStart(), b.getDateStart());
            }
        });
        return items;
    }

    public EventProgramItem getEventProgramSession(String id) {
        for (EventProgramItem item : eventProgram) {
            // Returns the first session with that id, or null when none has it.
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** Sessions whose title, description, location, track or a speaker's name holds the text. */
    public List<EventProgramItem> searchInEventProgram(String text) {
        // The text and the fields are lower-cased with Locale.ROOT, so the match ignores case in
        // the same way on every device; an empty text matches every session.
        String needle = text.toLowerCase(Locale.ROOT);
        List<EventProgramItem> out = new ArrayList<>();
        for (EventProgramItem item : eventProgram) {
            StringBuilder hay = new StringBuilder();
            hay.append(item.getName()).append(' ').append(item.getDescription()).append(' ')
                    .append(item.getSessionLocation()).append(' ').append(item.getSessionTrackName());
            // Speakers are optional; a null list adds nothing to the searched string.
            if (item.getSpeakers() != null) {
                for (User speaker : item.getSpeakers()) {
                    hay.append(' ').append(speaker.getName());
                }
            }
            if (hay.toString().toLowerCase(Locale.ROOT).contains(needle)) {
                out.add(item);
            }
        }
        return sorted(out);
    }

    /** The values each filter key takes in the program: the track, then the tags' keys. */
    public Map<String, Set<String>> getEventFilterValues() {
        // LinkedHashMap keeps the track key first and the tag keys in the order they are first
        // met, and each TreeSet sorts its values alphabetically. The track key is there even when
        // no session has a track.
        Map<String, Set<String>> values = new LinkedHashMap<>();
        values.put(FILTER_TRACK, new TreeSet<String>());
        for (EventProgramItem item : eventProgram) {
            // A session with no track name or an empty one adds no track value.
            if (item.getSessionTrackName() != null && !item.getSessionTrackName().isEmpty()) {
                values.get(FILTER_TRACK).add(item.getSessionTrackName());
            }
            if (item.getTags() != null) {
                for (EventProgramItemTag tag : item.getTags()) {
                    if (!values.containsKey(tag.getTagKey())) {
                        values.put(tag.getTagKey(), new TreeSet<String>());
                    }
                    values.get(tag.getTagKey()).add(tag.getTag());
                }
            }
        }
        return values;
    }

    /**
     * The key of the track filter, used both in the values map and in the chosen values.
     */
    public static final String FILTER_TRACK = "track";

    public boolean hasFilterValueSelected(String key, String value) {
        return selectedFilterValues.containsKey(key) && selectedFilterValues.get(key).contains(value);
    }

    public void addSelectedFilterValue(String key, String value) {
        // A key's set is created with its first chosen value.
        if (!selectedFilterValues.containsKey(key)) {
            selectedFilterValues.put(key, new HashSet<String>());
        }
        selectedFilterValues.get(key).add(value);
    }

    public void removeFilterValue(String key, String value) {
        if (selectedFilterValues.containsKey(key)) {
            selectedFilterValues.get(key).remove(value);
            // A key whose last value is removed is dropped, so isAnyFilterValuesSelected is true
            // exactly when at least one value is chosen.
            if (selectedFilterValues.get(key).isEmpty()) {
                selectedFilterValues.remove(key);
            }
        }
    }

    public boolean isAnyFilterValuesSelected() {
        return !selectedFilterValues.isEmpty();
    }

    public void clearAllFilterValues() {
        selectedFilterValues.clear();
    }

    /** Sessions that match a chosen value of every key that has one. */
    public List<EventProgramItem> filterEventProgram() {
        List<EventProgramItem> out = new ArrayList<>();
        for (EventProgramItem item : eventProgram) {
            boolean matches = true;
            // Keys are ANDed and values within a key are ORed. With track {A} and tag key level
            // {1, 2}, a session on track A tagged level 2 passes, and a session on track B fails.
            // With nothing chosen the loop is empty and every session passes, sorted by start.
            for (Map.Entry<String, Set<String>> filter : selectedFilterValues.entrySet()) {
                // A fresh set per key holds the session's own values for that key. retainAll keeps
                // the chosen ones, and an empty result means this key rejects the session.
                Set<String> values = new HashSet<>();
                if (FILTER_TRACK.equals(filter.getKey())) {
                    values.add(item.getSessionTrackName());
                } else if (item.getTags() != null) {
                    for (EventProgramItemTag tag : item.getTags()) {
                        if (filter.getKey().equals(tag.getTagKey())) {
                            values.add(tag.getTag());
                        }
                    }
                }
                values.retainAll(filter.getValue());
                matches &= !values.isEmpty();
            }
            if (matches) {
                out.add(item);
            }
        }
        return sorted(out);
    }

    public boolean isFirstTimeRating() {
        return firstTimeRating;
    }

    public void setFirstTimeRating(boolean firstTimeRating) {
        this.firstTimeRating = firstTimeRating;
    }

    // [lists] the directory lists: items and featured items per list url, the filters of the
    // open list type, the chosen filter values (key -> values) and the sort key

    private Map<String, List<GenericModel>> thingsLists = new HashMap<>();
    private Map<String, List<GenericModel>> featuredThingsLists = new HashMap<>();
    private List<AvailableFilter> availableListFilters = new ArrayList<>();
    private Map<String, Set<String>> selectedListFilters = new HashMap<>();
    private AvailableFilter selectedListSortKey;

    /** The cached items of a list, never null; callers change it in place. */
    public List<GenericModel> getThingsList(String key) {
        // Creates and stores an empty list on the first request, so callers can fill it in place.
        if (!thingsLists.containsKey(key)) {
            thingsLists.put(key, new ArrayList<GenericModel>());
        }
        return thingsLists.get(key);
    }

    /** The cached featured (premium) items of a list, never null; callers change it in place. */
    public List<GenericModel> getFeaturedThingsList(String key) {
        if (!featuredThingsLists.containsKey(key)) {
            featuredThingsLists.put(key, new ArrayList<GenericModel>());
        }
        return featuredThingsLists.get(key);
    }

    public List<AvailableFilter> getAvailableListFilters() {
        return availableListFilters;
    }

    public void setAvailableListFilters(List<AvailableFilter> filters) {
        // A null argument is stored as an empty list.
        this.availableListFilters = filters == null ? new ArrayList<AvailableFilter>() : filters;
    }

    public Map<String, Set<String>> getSelectedListFilters() {
        return selectedListFilters;
    }

    public boolean hasSelectedListFilterValue(String key, String value) {
        return selectedListFilters.containsKey(key) && selectedListFilters.get(key).contains(value);
    }

    public void addSelectedListFilterValue(String key, String value) {
        if (!selectedListFilters.containsKey(key)) {
            // The LinkedHashSet keeps the values in the order they were chosen.
            selectedListFilters.put(key, new LinkedHashSet<String>());
        }
        selectedListFilters.get(key).add(value);
    }

    public void removeSelectedListFilterValue(String key, String value) {
        if (selectedListFilters.containsKey(key)) {
            selectedListFilters.get(key).remove(value);
            // As with the program filters, a key with no values left is dropped.
            if (selectedListFilters.get(key).isEmpty()) {
                selectedListFilters.remove(key);
            }
        }
    }

    public void clearSelectedListFilters() {
        selectedListFilters.clear();
    }

    /** The number of chosen values over all filters. */
    public int getTotalSelectedListFiltersCount() {
        // Sums the set sizes: {type: {a, b}, city: {x}} gives 3.
        int count = 0;
        for (Set<String> values : selectedListFilters.values()) {
            count += values.size();
        }
        return count;
    }

    public AvailableFilter getSelectedListSortKey() {
        return selectedListSortKey;
    }

    public void setSelectedListSortKey(AvailableFilter selectedListSortKey) {
        this.selectedListSortKey = selectedListSortKey;
    }

    // [login] the Facebook token, the joined containers and the communities the deck shows

    private String fbToken;
    /**
     * The same list object for the app's life, as there is no setter. AllCommunitiesFragment's
     * adapter shows it, and its callbacks clear, refill and add to it in place.
     */
    private List<Container> userJoinedContainers = new ArrayList<>();
    private Set<Integer> swipeEnabledCommunityIds = new HashSet<>();

    public void setFbToken(String fbToken) {
        this.fbToken = fbToken;
    }

    public List<Container> getUserJoinedContainers() {
        return userJoinedContainers;
    }

    public UserCommunities getUserCommunities() {
        // Builds a new UserCommunities on each call from the joined list and the swipe-enabled
        // ids; those two fields persist, the wrapper does not.
        return new UserCommunities(userJoinedContainers, swipeEnabledCommunityIds);
    }

    // [meetings] my schedule (meetings and sessions), its filter values and its search

    public static final String SCHEDULE_FILTER_STATUS = "status";
    public static final String SCHEDULE_FILTER_DATE = "date";
    private static final String STATUS_AWAITING = "awaiting response";

    private List<ScheduleItem> meetings = new ArrayList<>();
    private Map<String, Set<String>> selectedScheduleFilterValues = new HashMap<>();

    public List<ScheduleItem> getMeetings() {
        // A null meetings field gives a new empty list each time, and that list is not stored, so
        // anything added to it is lost.
        return meetings == null ? new ArrayList<ScheduleItem>() : meetings;
    }

    public void setMeetings(List<ScheduleItem> meetings) {
        this.meetings = meetings;
    }

    /** The status a filter sees: "pending" to answer, "awaiting response" to my request, or the status. */
    private static String scheduleStatus(ScheduleItem item) {
        // Example: status "Pending" with isRequestor true gives "awaiting response"; the same with
        // isRequestor false gives "pending"; a null status gives "".
        if ("pending".equalsIgnoreCase(item.getStatus()) && item.isRequestor()) {
            return STATUS_AWAITING;
        }
        return item.getStatus() == null ? "" : item.getStatus().toLowerCase(Locale.ROOT);
    }

    private static String scheduleDate(ScheduleItem item) {
        // The day label follows the device zone when App says so, and the meeting's own zone
        // otherwise, so one meeting can move to another day when that setting changes. The filter
        // values and the filter both use this label, so they agree as long as the setting does not
        // change.
        String timezone = App.shouldShowMeetingTimeInLocalTimezone() ? TimeZone.getDefault().getID() : item.getTimezone();
        return NewDateUtils.getInstance().formatMeetingListDate(item.getDateStart(), timezone);
    }

    /** The values my schedule can be filtered by: the statuses, and the days that hold items. */
    public Map<String, Set<String>> getScheduleFilterValues() {
        Map<String, Set<String>> values = new LinkedHashMap<>();
        // The statuses are fixed, in this order; the days come in the order of the meetings, each
        // once.
        values.put(SCHEDULE_FILTER_STATUS, new LinkedHashSet<>(Arrays.asList("pending", "accepted", STATUS_AWAITING)));
        values.put(SCHEDULE_FILTER_DATE, new LinkedHashSet<String>());
        for (ScheduleItem item : getMeetings()) {
            values.get(SCHEDULE_FILTER_DATE).add(scheduleDate(item));
        }
        return values;
    }

    public Map<String, Set<String>> getSelectedScheduleFilterValues() {
        return selectedScheduleFilterValues;
    }

    public boolean hasScheduleFilterValueSelected(String key, String value) {
        return selectedScheduleFilterValues.containsKey(key) && selectedScheduleFilterValues.get(key).contains(value);
    }

    public void addSelectedScheuleFilterValue(String key, String value) {
        if (!selectedScheduleFilterValues.containsKey(key)) {
            // As with the other filter maps, a key's set is created with its first value and
            // dropped with its last.
            selectedScheduleFilterValues.put(key, new HashSet<String>());
        }
        selectedScheduleFilterValues.get(key).add(value);
    }

    public void removeScheduleFilterValue(String key, String value) {
        if (selectedScheduleFilterValues.containsKey(key)) {
            selectedScheduleFilterValues.get(key).remove(value);
            if (selectedScheduleFilterValues.get(key).isEmpty()) {
                selectedScheduleFilterValues.remove(key);
            }
        }
    }

    public void clearAllScheduleFilterValues() {
        selectedScheduleFilterValues.clear();
    }

    public boolean isAnyScheduleFilterValuesSelected() {
        return !selectedScheduleFilterValues.isEmpty();
    }

    /** My schedule's items that match a chosen value of each filter that has one (all when none). */
    public List<ScheduleItem> filterMyScheduleProgram() {
        // A null set means that filter is not chosen and lets every item through. Example: with
        // only status {accepted} chosen, accepted items from every day are kept.
        Set<String> statuses = selectedScheduleFilterValues.get(SCHEDULE_FILTER_STATUS);
        Set<String> dates = selectedScheduleFilterValues.get(SCHEDULE_FILTER_DATE);
        List<ScheduleItem> out = new ArrayList<>();
        for (ScheduleItem item : getMeetings()) {
            if ((statuses == null || statuses.contains(scheduleStatus(item))) && (dates == null || dates.contains(scheduleDate(item)))) {
                out.add(item);
            }
        }
        // Keeps the order of getMeetings; unlike the program filter, nothing is sorted.
        return out;
    }

    /** My schedule's items whose title, place or a person's name or company holds the text. */
    public List<ScheduleItem> searchInSchedule(String text) {
        // Case is ignored through Locale.ROOT, and an empty text matches every item. Each
        // attendee's name and company are added to the searched string.
        String needle = text.toLowerCase(Locale.ROOT);
        List<ScheduleItem> out = new ArrayList<>();
        for (ScheduleItem item : getMeetings()) {
            StringBuilder hay = new StringBuilder().append(item.getTitle()).append(' ').append(item.getLocation());
            for (ScheduleAttendee attendee : item.getAttendees()) {
                hay.append(' ').append(attendee.getName()).append(' ').append(attendee.getCompanyName());
            }
            if (hay.toString().toLowerCase(Locale.ROOT).contains(needle)) {
                out.add(item);
            }
        }
        return out;
    }

    /** The colour of a status filter value: to answer, accepted, awaiting a response. */
    public int getTrackColor(String value) {
        if ("accepted".equals(value)) {
            return Color.parseColor("#2E9E5B");
        }
        // Any other value, including "pending" and the date labels, gets the global colour from
        // Properties.
        return STATUS_AWAITING.equals(value) ? Color.parseColor("#8A86A0") : Properties.getInstance().getGlobalColor();
    }

    // [menu] the notifications last loaded and when they were last seen, the home feed

    private List<Notification> cachedNotifications;
    /**
     * 0 until it is set.
     */
    private long lastNotificationsReadTime;
    private List<UserfeedItem> currentUserfeed = new ArrayList<>();

    public List<Notification> getCachedNotifications() {
        return cachedNotifications;
    }

    public void setCachedNotifications(List<Notification> cachedNotifications) {
        this.cachedNotifications = cachedNotifications;
    }

    /** Epoch ms of the last time the notifications tab was shown. */
    public long getLastNotificationsReadTime() {
        return lastNotificationsReadTime;
    }

    public void setLastNotificationsReadTime(long lastNotificationsReadTime) {
        this.lastNotificationsReadTime = lastNotificationsReadTime;
    }

    public List<UserfeedItem> getCurrentUserfeed() {
        return currentUserfeed;
    }

    public void setCurrentUserfeed(List<UserfeedItem> currentUserfeed) {
        this.currentUserfeed = currentUserfeed;
    }

    // [swipe-more] my communities (joined, discoverable, swiped in), a community's mutual
    // connections, my scan ids per community, my reasons

    private java.util.List<Container> userDiscoverContainers = new ArrayList<>();
    private java.util.List<User> communityConnectionsDialogCache = new ArrayList<>();
    /**
     * Scan ids by container id. getScanId returns null for a container with none saved, and
     * saveScanId replaces an earlier id.
     */
    private Map<Integer, String> scanIds = new HashMap<>();
    private java.util.List<com.zenredor.util.retrofit.models.Interests> interests = new ArrayList<>();
    private java.util.List<com.zenredor.util.retrofit.models.Matches> matches = new ArrayList<>();
    private java.util.List<com.zenredor.util.retrofit.postmodels.PostAnswer> answerQueued = new ArrayList<>();

    public java.util.List<Container> getUserDiscoverContainers() {
        return userDiscoverContainers;
    }

    /** The id of the community the deck shows, -1 when none is chosen. */
    public int getSwipeActiveCommunityId() {
        return swipeActiveCommunity == null ? -1 : swipeActiveCommunity.getId();
    }

    /** One event only: I am in one community and there is none other to join. */
    public boolean isSingleEvent() {
        // Example: one joined community and none to discover gives true; one joined and one
        // discoverable, or none joined, gives false.
        return userJoinedContainers.size() == 1 && userDiscoverContainers.isEmpty();
    }

    public void setCommunityConnectionsDialogCache(java.util.List<User> connections) {
        communityConnectionsDialogCache = connections;
    }

    public String getScanId(int containerId) {
        return scanIds.get(containerId);
    }

    public void saveScanId(String scanId, int containerId) {
        scanIds.put(containerId, scanId);
    }

    public java.util.List<com.zenredor.util.retrofit.models.Interests> getInterests() {
        return interests;
    }

    public void setInterests(java.util.List<com.zenredor.util.retrofit.models.Interests> interests) {
        this.interests = interests;
    }

    public java.util.List<com.zenredor.util.retrofit.models.Matches> getMatches() {
        return matches;
    }

    public void setMatches(java.util.List<com.zenredor.util.retrofit.models.Matches> matches) {
        this.matches = matches;
    }

    public boolean isEventProgramEmpty() {
        return eventProgram.isEmpty();
    }

    /** Answers given offline, to be sent later. */
    public java.util.List<com.zenredor.util.retrofit.postmodels.PostAnswer> getAnswerQueued() {
        // Returns the stored list itself, so callers queue and remove answers in place.
        return answerQueued;
    }
}
