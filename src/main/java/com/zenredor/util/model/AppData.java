package com.zenredor.util.model;

import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.UserLogged;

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

/**
 * The app-wide store behind {@code App.data}: the logged-in user, the current event and its
 * translations, and what the screens cache. App saves it with saveDataAsync().
 */
public class AppData {

    private UserLogged user;
    private Container container;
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

    // [program] the event's program, its filter values, and the first-rating flag

    private List<EventProgramItem> eventProgram = new ArrayList<>();
    /** Chosen filter values: key (track or a tag key) to values. */
    private Map<String, Set<String>> selectedFilterValues = new HashMap<>();
    private boolean firstTimeRating = true;

    public void setEventProgram(List<EventProgramItem> eventProgram) {
        this.eventProgram = eventProgram == null ? new ArrayList<EventProgramItem>() : eventProgram;
    }

    /** The program's days (local midnight), in order. */
    public List<Date> getEventProgramDates() {
        TreeSet<Date> dates = new TreeSet<>();
        for (EventProgramItem item : eventProgram) {
            dates.add(dayOf(item));
        }
        return new ArrayList<>(dates);
    }

    /** The sessions of the day, by start time; null when the day has none. */
    public List<EventProgramItem> getEventProgram(Date date) {
        if (date == null) {
            return null;
        }
        List<EventProgramItem> out = new ArrayList<>();
        for (EventProgramItem item : eventProgram) {
            if (dayOf(item).equals(date)) {
                out.add(item);
            }
        }
        return out.isEmpty() ? null : sorted(out);
    }

    private static Date dayOf(EventProgramItem item) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.getDateStart() * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static List<EventProgramItem> sorted(List<EventProgramItem> items) {
        Collections.sort(items, new Comparator<EventProgramItem>() {
            @Override
            public int compare(EventProgramItem a, EventProgramItem b) {
                return Long.compare(a.getDateStart(), b.getDateStart());
            }
        });
        return items;
    }

    public EventProgramItem getEventProgramSession(String id) {
        for (EventProgramItem item : eventProgram) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** Sessions whose title, description, location, track or a speaker's name holds the text. */
    public List<EventProgramItem> searchInEventProgram(String text) {
        String needle = text.toLowerCase(Locale.ROOT);
        List<EventProgramItem> out = new ArrayList<>();
        for (EventProgramItem item : eventProgram) {
            StringBuilder hay = new StringBuilder();
            hay.append(item.getName()).append(' ').append(item.getDescription()).append(' ')
                    .append(item.getSessionLocation()).append(' ').append(item.getSessionTrackName());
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
        Map<String, Set<String>> values = new LinkedHashMap<>();
        values.put(FILTER_TRACK, new TreeSet<String>());
        for (EventProgramItem item : eventProgram) {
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

    public static final String FILTER_TRACK = "track";

    public boolean hasFilterValueSelected(String key, String value) {
        return selectedFilterValues.containsKey(key) && selectedFilterValues.get(key).contains(value);
    }

    public void addSelectedFilterValue(String key, String value) {
        if (!selectedFilterValues.containsKey(key)) {
            selectedFilterValues.put(key, new HashSet<String>());
        }
        selectedFilterValues.get(key).add(value);
    }

    public void removeFilterValue(String key, String value) {
        if (selectedFilterValues.containsKey(key)) {
            selectedFilterValues.get(key).remove(value);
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
            for (Map.Entry<String, Set<String>> filter : selectedFilterValues.entrySet()) {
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
}
