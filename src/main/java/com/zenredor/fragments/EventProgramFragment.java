/*
 * Shows an event program as a horizontal strip of dates above a vertical list of the sessions for
 * the selected date, with all data read from App.data and updates arriving as EventBus events.
 * getData asks EventProgramEndpoint to load; onEventProgramLoaded then calls refreshList, which
 * fills both lists and, until the user picks a date or opens a session, jumps to today or the next
 * upcoming date. Search and filter actions hide the date strip and install a separate adapter;
 * clearing or cancelling puts the per-date sessionsAdapter back. Add and remove events update the
 * attending flag of the matching item for the current date and rebind the rows. The inner view
 * holders call back into the fragment through setNewCalendarItem and the shared
 * shouldShowCurrentDay flag.
 */
package com.zenredor.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.EventProgramLoadedEvent;
import com.zenredor.eventbus.SessionAddedEvent;
import com.zenredor.eventbus.SessionChangedEvent;
import com.zenredor.eventbus.SessionLimitReachedEvent;
import com.zenredor.eventbus.SessionRemovedEvent;
import com.zenredor.eventbus.action.ActionDoEventProgramFilterEvent;
import com.zenredor.eventbus.action.ActionEventProgramSearchEvent;
import com.zenredor.eventbus.search.SearchCompleteNoResultsEvent;
import com.zenredor.eventbus.search.SearchCompleteWithResultsEvent;
import com.zenredor.lists.EventProgramSearchAdapter;
import com.zenredor.menu.meetings.MeetingFrament;
import com.zenredor.networking.EventProgramEndpoint;
import com.zenredor.ui.ListHeaderHolder;
import com.zenredor.ui.SearchAndFilterView;
import com.zenredor.util.DateUtil;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.model.SessionSponsor;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.User;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EventProgramFragment extends BaseFragmentNew implements SwipeRefreshLayout.OnRefreshListener, SearchAndFilterView.SearchAndFilterListener {

    /**
     * Its selectedIndex decides which date's sessions are shown; many methods read it back through
     * getCurrentDate.
     */
    private EventProgramCalendarAdapter calendarAdapter;
    private LinearLayoutManager horizontalLayoutManager;

    /**
     * The per-date adapter. Search and filter results use other adapters, so comparing
     * sessionsRecycler.getAdapter() with this field tells whether the per-date view is active (see
     * refreshList and onRefresh).
     */
    private EventProgramSessionsAdapter sessionsAdapter;
    private LinearLayoutManager verticalLayoutManager;

    @Bind(R.id.calendar_recycler)
    RecyclerView calendarRecycler;
    @Bind(R.id.sessions_recycler)
    RecyclerView sessionsRecycler;
    @Bind(R.id.swipe_to_refresh_container)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.search_and_filter_view_switcher)
    SearchAndFilterView searchAndFilterViewSwitcher;

    @Bind(R.id.schedule_search_overlay)
    View scheduleSearchOverlay;

    private static EventProgramFragment instance;
    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call, since the static field keeps it.
     */
    public static EventProgramFragment getInstance() {
        if (instance == null)
            instance = new EventProgramFragment();
        return instance;
    }

    private StickyRecyclerHeadersDecoration headersDecor;

    /**
     * Every adapter starts with an empty list so the first layout has zero rows before any data
     * exists. The last call, onEventProgramFilter(null), shows filtered results if filter values
     * are already selected in App.data, or else falls through to refreshList and shows the cached
     * program.
     */
    @Override
    public void initResources(View view) {
        horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        calendarRecycler.setLayoutManager(horizontalLayoutManager);
        calendarAdapter = new EventProgramCalendarAdapter();
        // With an empty list setDates leaves selectedIndex at 0, and getCurrentDate returns null
        // until real dates arrive.
        calendarAdapter.setDates(Collections.<Date>emptyList());
        calendarRecycler.setAdapter(calendarAdapter);

        verticalLayoutManager = new LinearLayoutManager(getActivity());
        sessionsRecycler.setLayoutManager(verticalLayoutManager);
        sessionsAdapter = new EventProgramSessionsAdapter(getContext());

        // The decoration asks sessionsAdapter.getHeaderId for each row and draws one sticky header
        // per run of equal ids.
        headersDecor = new StickyRecyclerHeadersDecoration(sessionsAdapter);
        sessionsRecycler.addItemDecoration(headersDecor);
        // Posted so that it runs after the next layout pass, making the decoration drop header
        // views it cached before the rows were laid out.
        sessionsRecycler.post(new Runnable() {
            @Override
            public void run() {
                sessionsRecycler.invalidateItemDecorations();

                headersDecor.invalidateHeaders();
            }
        });

        sessionsAdapter.setEventProgramItems(Collections.<EventProgramItem>emptyList());
        sessionsRecycler.setAdapter(sessionsAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimaryLight,
                R.color.theme_yellow
        );

        // The handler never reads its event argument, so passing null is accepted here.
        onEventProgramFilter(null);
        searchAndFilterViewSwitcher.setSearchAndFilterListener(this);
    }

    /**
     * Only starts the spinner and the request; the result comes back later as an
     * EventProgramLoadedEvent, and onEventProgramLoaded stops the spinner.
     */
    public void getData() {
        swipeRefreshLayout.setRefreshing(true);
        EventProgramEndpoint.getInstance().loadEventProgram();
    }

    @Subscribe
    public void onEventProgramLoaded(EventProgramLoadedEvent ev) {
        // The spinner stops on success and on failure alike; on failure the rows already shown are
        // left as they are.
        swipeRefreshLayout.setRefreshing(false);
        if (!ev.isSuccess()) {
            return;
        }
        refreshList();
    }

    /**
     * True until the user taps a date or opens a session. Afterwards refreshList keeps the chosen
     * date instead of jumping back to today.
     */
    private boolean shouldShowCurrentDay = true;

    /**
     * Dates are set first because setDates may reset selectedIndex to 0 when it is out of range,
     * and getCurrentDate must reflect the new list before sessions are fetched for it.
     */
    private void refreshList() {
        calendarRecycler.setVisibility(View.VISIBLE);
        calendarAdapter.setDates(App.data.getEventProgramDates());
        calendarAdapter.notifyDataSetChanged();

        // A search or filter may have replaced the adapter; putting sessionsAdapter back makes the
        // per-date view active again.
        if (sessionsRecycler.getAdapter() != sessionsAdapter)
            sessionsRecycler.setAdapter(sessionsAdapter);

        sessionsAdapter.setEventProgramItems(App.data.getEventProgram(calendarAdapter.getCurrentDate()));
        sessionsAdapter.notifyDataSetChanged();

        // setNewCalendarItem reloads the sessions for the chosen date and scrolls to the live or
        // next session, replacing the list set just above.
        if (shouldShowCurrentDay) {
            setNewCalendarItem(getTodayOrUpcomingDateIfExists());
        }
    }

    /**
     * Null or empty text returns to the per-date view. Otherwise the search results are shown in a
     * fresh adapter and the date strip is hidden. sessionsAdapter itself stays untouched, so
     * clearing the search can restore it directly.
     */
    private void refreshList(String searchText) {
        if (TextUtils.isEmpty(searchText)) {
            refreshList();
            return;
        }
        calendarRecycler.setVisibility(View.GONE);
        EventProgramSessionsAdapter adapter = new EventProgramSessionsAdapter(getContext());
        adapter.setEventProgramItems(App.data.searchInEventProgram(searchText));
        sessionsRecycler.setAdapter(adapter);

        // This fragment also subscribes to both result events: no results shows the search
        // overlay, and any results hide it.
        if (adapter.getItemCount() == 0) {
            EventBus.getDefault().post(new SearchCompleteNoResultsEvent());
        } else {
            EventBus.getDefault().post(new SearchCompleteWithResultsEvent());
        }
    }

    @Subscribe
    public void onEventProgramFilter(ActionDoEventProgramFilterEvent ev) {
        searchAndFilterViewSwitcher.refreshFilterUI();

        if (!App.data.isAnyFilterValuesSelected()) {
            refreshList();
            return;
        }
        calendarRecycler.setVisibility(View.GONE);
        EventProgramSearchAdapter eventProgramSearchAdapter = new EventProgramSearchAdapter();
        eventProgramSearchAdapter.setEventProgramItems(App.data.filterEventProgram());
        sessionsRecycler.setAdapter(eventProgramSearchAdapter);

        if (eventProgramSearchAdapter.getItemCount() == 0) {
            EventBus.getDefault().post(new SearchCompleteNoResultsEvent());
        } else {
            EventBus.getDefault().post(new SearchCompleteWithResultsEvent());
        }
    }

    @Subscribe
    public void onEventProgramSearch(ActionEventProgramSearchEvent ev) {
        refreshList(ev.getSearchText());
    }

    /**
     * Returns the index of the first date, in list order, that DateUtils.isToday accepts or that
     * lies after `now`. Calendar.set(year, month, day) changes only those three fields, so `now`
     * keeps the current time of day. With dates [Mon, Tue, Wed] and today Tue the result is 1.
     * When every date is past, or the list is empty, the result is 0.
     */
    private int getTodayOrUpcomingDateIfExists() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Calendar now = Calendar.getInstance();
        now.set(year, month, day);

        int index = 0;
        for (Date date : App.data.getEventProgramDates()) {
            if (DateUtils.isToday(date.getTime())) {
                return index;
            }

            if (date.getTime() > now.getTimeInMillis()) {
                return index;
            }
            index++;
        }

        return 0;
    }

    /**
     * Returns the index of the first session for the date that DateUtil reports as happening now
     * or in the future, scanning in list order, and 0 when no session qualifies.
     */
    private int getHappeningOrUpcomingSession(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Calendar now = Calendar.getInstance();
        now.set(year, month, day);

        // A date with no program list, including a null date, yields 0 instead of iterating over
        // null.
        if (App.data.getEventProgram(date) == null) {
            return 0;
        }

        int index = 0;
        for (EventProgramItem eventItem : App.data.getEventProgram(date)) {
            if (DateUtil.isHappeningNow(eventItem)) {
                return index;
            }

            if (DateUtil.isInFuture(eventItem)) {
                return index;
            }
            index++;
        }

        return 0;
    }

    /**
     * Negative positions are clamped to 0. getAdapterPosition returns RecyclerView.NO_POSITION
     * (-1) for a holder that is not bound, so such a tap selects the first date. A position past
     * the end makes getCurrentDate return null.
     */
    public void setNewCalendarItem(int position) {
        calendarAdapter.selectedIndex = Math.max(0, position);
        // Rebinds every date so the old selection loses its highlight and the new one gains it.
        calendarAdapter.notifyDataSetChanged();

        calendarRecycler.scrollToPosition(calendarAdapter.selectedIndex);

        sessionsAdapter.setEventProgramItems(App.data.getEventProgram(calendarAdapter.getCurrentDate()));
        sessionsAdapter.notifyDataSetChanged();

        // After loading the new date's sessions, the list scrolls to the first live or upcoming
        // session, or to the top when none is found.
        int happeningOrUpcomingPosition = getHappeningOrUpcomingSession(calendarAdapter.getCurrentDate());
        happeningOrUpcomingPosition = Math.max(0, happeningOrUpcomingPosition);
        sessionsRecycler.scrollToPosition(happeningOrUpcomingPosition);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_event_program;
    }

    @Override
    public void setFragment() {

    }

    @Subscribe
    public void onSessionsChanged(SessionChangedEvent event) {
        if (event.getType() == SessionChangedEvent.TYPE.IN_DETAILS)
            getData();
    }

    @Subscribe
    public void onSessionAdded(SessionAddedEvent event) {
        EventProgramItem eventProgramItem = getEventProgramItem(event.getSessionId());
        if (eventProgramItem != null) {
            eventProgramItem.setIsAttending(1);
        }
        sessionsAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onSessionLimitReached(SessionLimitReachedEvent event) {
        sessionsAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onApiError(ApiCallFailedEvent event) {
        if ("TAG_ADD_SESSION_REQUEST".equals(event.getTag()) || "TAG_REMOVE_SESSION_REQUEST".equals(event.getTag())) {
            sessionsAdapter.notifyDataSetChanged();
            MainFragmentActivity.getInstance().showAndLogError("Something went wrong. Please try again later");
        }
    }

    @Subscribe
    public void onSessionRemoved(SessionRemovedEvent event) {
        EventProgramItem eventProgramItem = getEventProgramItem(event.getSessionId());
        if (eventProgramItem != null) {
            eventProgramItem.setIsAttending(0);
        }
        sessionsAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search by id in the current date's list, comparing with equals on each item's id.
     * Returns null when no list exists for that date or when no id matches.
     */
    private EventProgramItem getEventProgramItem(String sessionId) {
        List<EventProgramItem> items = App.data.getEventProgram(calendarAdapter.getCurrentDate());
        if (items == null) {
            return null;
        }
        for (EventProgramItem item : items) {
            if (item.getId().equals(sessionId)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onRefresh() {
        if (sessionsRecycler.getAdapter() == sessionsAdapter) {
            getData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onSearchClick() {
        showSearchOverlay();
    }

    @Override
    public void onFiltersClick() {
        EventFilterFragment f = new EventFilterFragment();
        Bundle args = new Bundle();
        getMainFragmentActivity().addFragment(f, args, EventFilterFragment.class.getName(), "Bottom", "Bottom");
    }

    @Override
    public void onSortClick() {
    }

    @Override
    public void onClearFilters() {
        App.data.clearAllFilterValues();
        hideSearchOverlay();
        searchAndFilterViewSwitcher.refreshFilterUI();
        refreshList();
    }

    @Override
    public void onSearchCancel() {
        hideSearchOverlay();
        hideKeyboard();
        searchAndFilterViewSwitcher.refreshFilterUI();
        refreshList();
    }

    private void showSearchOverlay() {
        scheduleSearchOverlay.setVisibility(View.VISIBLE);
    }

    private void hideSearchOverlay() {
        scheduleSearchOverlay.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEmptySearchResults(SearchCompleteNoResultsEvent event) {
        showSearchOverlay();
    }

    @Subscribe
    public void onSearchWithResults(SearchCompleteWithResultsEvent event) {
        hideSearchOverlay();
    }

    /**
     * An inner, non-static class, so it can call the fragment's setNewCalendarItem, hideKeyboard
     * and getResources and write shouldShowCurrentDay. setData stores item and previousItem;
     * previousItem is used only to hide a time range repeated from the row above.
     */
    class EventProgramSessionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        EventProgramItem item;
        EventProgramItem previousItem;

        @Bind(R.id.time_text)
        TextView timeText;
        @Bind(R.id.title)
        TextView title;
        @Bind(R.id.description)
        TextView description;
        @Bind(R.id.location)
        TextView location;
        @Bind(R.id.track_name)
        TextView trackName;
        @Bind(R.id.track_name_divider)
        View trackNameDivider;
        @Bind(R.id.location_icon)
        View locationIcon;

        @Bind(R.id.calendar_icon)
        ImageView calendarIcon;
        @Bind(R.id.color_divider)
        View colorDivider;

        @Bind(R.id.wave_session_disclaimer_container)
        View waveDisclaimerContainer;
        @Bind(R.id.wave_session_disclaimer_label)
        TextView waveDisclaimerText;

        @Bind(R.id.session_sponsor_container)
        View sessionSponsorContainer;

        @Bind(R.id.progress)
        ProgressBar progress;

        @Bind(R.id.session_sponsor_logo)
        ImageView sessionSponsorLogo;
        @Bind(R.id.session_sponsor_name)
        TextView sessionSponsorName;
        @Bind(R.id.session_sponsor_label)
        TextView sessionSponsorLabel;

        @Bind(R.id.no_places_disclaimer_container)
        View noPlacesDisclaimerContainer;
        @Bind(R.id.no_places_disclaimer_label)
        TextView noPlacesDisclaimerText;

        @Bind(R.id.recommended_badge)
        TextView recommendedBadge;

        public EventProgramSessionsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * Each bind first resets the progress bar and icon visibility, because holders are
         * recycled and may still show a pending add or remove. It then fills the text, time,
         * speakers and icon. The colour, wave, sponsor and places passes run last, and
         * processAvailablePlaces comes after the others so it can override the enabled state and
         * tint set earlier.
         */
        private void setData(EventProgramItem eventProgramItem, EventProgramItem previousItem) {
            this.item = eventProgramItem;
            this.previousItem = previousItem;

            progress.setVisibility(View.GONE);
            calendarIcon.setVisibility(View.VISIBLE);

            title.setText(item.getName());
            location.setText(item.getSessionLocation());

            recommendedBadge.setVisibility(View.GONE);
            recommendedBadge.setText(App.data.getTranslation().homeRecommendations);

            waveDisclaimerText.setText(App.data.getTranslation().waveSessionWarningUnavailableOnMobile);

            sessionSponsorLabel.setText(App.data.getTranslation().sessionSponsor);

            noPlacesDisclaimerText.setText(App.data.getTranslation().noMorePlacesAvailableSessionWarningMessageOnMobile);

            // If formatting throws, a placeholder time is shown and the badge depends on
            // isRecommended alone, without the end-time check.
            try {
                String timezoneName = this.item.getTimezone();
                // When the app is set to show times in local time, the device's default zone
                // replaces the session's own zone.
                if (App.shouldShowMeetingTimeInLocalTimezone()) {
                    timezoneName = TimeZone.getDefault().getID();
                }
                String newText = NewDateUtils.getInstance().formatEventListTime(this.item.getDateStart(), timezoneName) + "\n" + NewDateUtils.getInstance().formatEventListTime(this.item.getDateEnd(), timezoneName);
                timeText.setText(newText);
                // INVISIBLE rather than GONE keeps the time column's width, so rows stay aligned
                // when the time repeats from the row above.
                timeText.setVisibility(isSameTimeStringAsPrevious(newText, previousItem) ? View.INVISIBLE : View.VISIBLE);

                // getDateEnd is compared after multiplying by 1000, so it is treated as seconds
                // against currentTimeMillis; an end of 3600 becomes 3,600,000 ms. An end of 0 or
                // less skips the check, and the badge then depends only on isRecommended.
                if (this.item.getDateEnd() > 0) {
                    boolean isInPast = ((System.currentTimeMillis() > (this.item.getDateEnd() * 1000L)));
                    recommendedBadge.setVisibility(isInPast ? View.GONE : (this.item.isRecommended() ? View.VISIBLE : View.GONE));
                } else {
                    recommendedBadge.setVisibility(this.item.isRecommended() ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                timeText.setText("{Time\nerror}");
                recommendedBadge.setVisibility(this.item.isRecommended() ? View.VISIBLE : View.GONE);
            }

            // Speaker names are joined with ", " and with " and " before the last one. Separators
            // and the " (company)" suffixes get the greyish purple span, while names keep the
            // view's own colour. Speakers A with company X, B and C give "A (X), B and C". A
            // speaker with a null name still gets its separator, but no name and no company.
            SpannableStringBuilder ssb = new SpannableStringBuilder("");
            int color = itemView.getResources().getColor(R.color.greyish_purple);
            if (this.item.getSpeakers() != null)
                for (int i = 0; i < this.item.getSpeakers().size(); i++) {
                    User speaker = this.item.getSpeakers().get(i);
                    if (i > 0) {
                        int colorSpanBeginIndex = ssb.length();
                        if (i == this.item.getSpeakers().size() - 1) {
                            ssb.append(" and ");
                        } else {
                            ssb.append(", ");
                        }
                        int colorSpanEndIndex = ssb.length();
                        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
                        ssb.setSpan(fcs, colorSpanBeginIndex, colorSpanEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (speaker.getName() != null) {
                        ssb.append(speaker.getName());

                        if (!TextUtils.isEmpty(speaker.getCompanyName())) {
                            int colorSpanBeginIndex = ssb.length();
                            ssb.append(" (").append(speaker.getCompanyName()).append(")");
                            int colorSpanEndIndex = ssb.length();
                            ForegroundColorSpan fcs = new ForegroundColorSpan(color);
                            ssb.setSpan(fcs, colorSpanBeginIndex, colorSpanEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                    }
                }
            description.setText(ssb);
            // The icon image follows the attending flag. The icon is enabled only for sessions
            // DateUtil does not report as past.
            if (eventProgramItem.isAttending()) {
                calendarIcon.setImageResource(R.drawable.add_active_meeting);
            } else {
                calendarIcon.setImageResource(R.drawable.add_active);
            }
            if (!DateUtil.isInPast(this.item))
                calendarIcon.setEnabled(true);
            else
                calendarIcon.setEnabled(false);

            if (TextUtils.isEmpty(this.item.getSessionTrackName())) {
                trackName.setVisibility(View.GONE);
                trackNameDivider.setVisibility(View.GONE);
            } else {
                trackName.setVisibility(View.VISIBLE);
                trackName.setText(this.item.getSessionTrackName());
                trackNameDivider.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(this.item.getSessionLocation())) {
                location.setVisibility(View.GONE);
                locationIcon.setVisibility(View.GONE);
            } else {
                location.setVisibility(View.VISIBLE);
                location.setText(this.item.getSessionLocation());
                locationIcon.setVisibility(View.VISIBLE);
            }

            // Fonts are applied on every bind, so recycled views always get them.
            FontContainer.setFont(App.latoRegular, location, description, timeText, trackName);
            FontContainer.setFont(App.latoBold, title, recommendedBadge);

            setNormalSessionColors();
            processWaveSessionIfNeeded();
            processSessionSponsors();
            processAvailablePlaces();
        }

        /**
         * The enabled state and tint are set again from the past state first, so a recycled holder
         * that last showed a full session does not stay grey. A null maximum means no seat limit
         * and ends the method there. With a maximum of 30, 30 participants and no attendance,
         * freePlaces is 0: the disclaimer shows and the icon is disabled and grey. An attending
         * user keeps an active icon so the session can still be removed.
         */
        private void processAvailablePlaces() {
            noPlacesDisclaimerContainer.setVisibility(View.GONE);
            // A past session stays disabled and grey, as setData and setNormalSessionColors left it.
            calendarIcon.setEnabled(!DateUtil.isInPast(item));
            int trackColor = DateUtil.isInPast(item) ? Color.GRAY : UIUtils.getTrackColor(item);
            calendarIcon.setColorFilter(trackColor);

            if (item.getMaxParticipants() == null) {
                return;
            }
            int freePlaces = item.getMaxParticipants() - item.getParticipantsCount();
            if (freePlaces == 0 && !item.isAttending()) {
                noPlacesDisclaimerContainer.setVisibility(View.VISIBLE);
                calendarIcon.setEnabled(false);
                calendarIcon.setColorFilter(Color.GRAY);
            }
        }

        /**
         * Only the first sponsor in the list is shown, with its name tinted in the track colour
         * and its logo loaded at medium size. A null or empty list hides the whole container.
         */
        private void processSessionSponsors() {
            if (item.getSessionSponsors() == null || item.getSessionSponsors().isEmpty()) {
                sessionSponsorContainer.setVisibility(View.GONE);
                return;
            }

            sessionSponsorContainer.setVisibility(View.VISIBLE);
            int trackColor = UIUtils.getTrackColor(item);
            SessionSponsor sponsor = item.getSessionSponsors().get(0);
            sessionSponsorName.setText(sponsor.getName());
            sessionSponsorName.setTextColor(trackColor);
            App.loadImage(sessionSponsorLogo, sponsor.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.NONE, true);
        }

        @OnClick(R.id.session_sponsor_container)
        public void onSponsorClicked() {
            if (item.getSessionSponsors() == null || item.getSessionSponsors().isEmpty()) {
                return;
            }

            MainFragmentActivity.showProfileDialog(item.getSessionSponsors().get(0).getThingId());
        }

        /**
         * The icon and the colour divider use the track colour unless the session is past, in
         * which case they turn grey. The badge tint, track name and track divider always use the
         * track colour, and the title and time are reset to charcoal grey.
         */
        private void setNormalSessionColors() {
            int trackColor = UIUtils.getTrackColor(item);
            if (!DateUtil.isInPast(this.item)) {
                calendarIcon.setColorFilter(trackColor);
            } else {
                calendarIcon.setColorFilter(Color.GRAY);
            }
            UIUtils.setBackgroundDrawableTint(recommendedBadge, trackColor);
            if (!DateUtil.isInPast(item)) {
                colorDivider.setBackgroundColor(trackColor);
            } else {
                colorDivider.setBackgroundColor(Color.GRAY);
            }
            trackName.setTextColor(trackColor);
            UIUtils.setBackgroundDrawableTint(trackNameDivider, trackColor);
            title.setTextColor(getResources().getColor(R.color.charcoal_grey));
            timeText.setTextColor(getResources().getColor(R.color.charcoal_grey));

        }

        private void setDisabledSessionColors() {
            int trackColor = UIUtils.getTrackColor(item);
            int color = UIUtils.lighten(trackColor, 0.2);
            calendarIcon.setColorFilter(Color.GRAY);
            UIUtils.setBackgroundDrawableTint(recommendedBadge, color);
            if (!DateUtil.isInPast(item)) {
                colorDivider.setBackgroundColor(color);
            } else {
                colorDivider.setBackgroundColor(Color.GRAY);
            }
            trackName.setTextColor(color);
            UIUtils.setBackgroundDrawableTint(trackNameDivider, color);
            title.setTextColor(Color.GRAY);
            timeText.setTextColor(Color.GRAY);
        }

        /**
         * Sets visibility in both branches so a recycled row never keeps a disclaimer from a wave
         * session it showed earlier.
         */
        private void processWaveSessionIfNeeded() {
            if (!item.isWaveSession()) {
                waveDisclaimerContainer.setVisibility(View.GONE);
                return;
            }
            waveDisclaimerContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Builds the previous row's time string with the same timezone rule and compares it with
         * the new text. The first row has no previous item and therefore always shows its time.
         */
        private boolean isSameTimeStringAsPrevious(String newText, EventProgramItem previousItem) {
            if (previousItem == null) {
                return false;
            }
            String timezoneName = previousItem.getTimezone();
            if (App.shouldShowMeetingTimeInLocalTimezone()) {
                timezoneName = TimeZone.getDefault().getID();
            }
            String previousString = NewDateUtils.getInstance().formatTime(previousItem.getDateStart(), timezoneName) + "\n" + NewDateUtils.getInstance().formatTime(previousItem.getDateEnd(), timezoneName);
            return newText.equals(previousString);
        }

        @OnClick(R.id.calendar_icon)
        public void onCalendarClicked(final View icon) {
            // Do nothing for a session with no free seats
            if (!item.isAttending() && item.getMaxParticipants() != null
                    && (item.getMaxParticipants() - item.getParticipantsCount() == 0)) {
                return;
            }
            // An attending user can always remove the session, even a full one, because the guard
            // above blocks only users who are not attending.
            if (item.isAttending()) {
                removeFromSchedule();
            } else {
                addToSchedule();
            }
        }

        /**
         * The progress bar replaces the icon until a SessionAdded, SessionLimitReached or tagged
         * ApiCallFailed event makes the fragment rebind the rows, and setData then restores the
         * icon.
         */
        private void addToSchedule() {
            progress.setVisibility(View.VISIBLE);
            calendarIcon.setVisibility(View.GONE);
            EventProgramEndpoint.addToSchedule(item.getId(), true);
        }

        /**
         * Same loading state as addToSchedule, ended by a SessionRemoved event or a tagged
         * failure.
         */
        private void removeFromSchedule() {
            progress.setVisibility(View.VISIBLE);
            calendarIcon.setVisibility(View.GONE);
            EventProgramEndpoint.removeFromSchedule(item.getId());
        }

        @Override
        public void onClick(View v) {
            SessionDetailsFragment f = new SessionDetailsFragment();
            Bundle args = new Bundle();
            args.putString(SessionDetailsFragment.ARGS_SESSION_ID, item.getId());
            args.putParcelable(SessionDetailsFragment.ARGS_SESSION, item);
            MainFragmentActivity.getInstance().addFragment(f, args, MeetingFrament.class.getName(), "Right", "Right");
            shouldShowCurrentDay = false;

            hideKeyboard();
        }
    }

    /**
     * Binds each item together with the item before it, and groups the rows under sticky headers
     * for sessions happening now and sessions coming up.
     */
    private class EventProgramSessionsAdapter extends RecyclerView.Adapter<EventProgramSessionsViewHolder> implements StickyRecyclerHeadersAdapter<ListHeaderHolder> {

        private final static int HEADER_ID_HAPPENING_NOW = 1;
        private final static int HEADER_ID_UPCOMING = 2;

        private List<EventProgramItem> eventProgramItems = new ArrayList<>();
        private final LayoutInflater inflater;

        private int selectedIndex = 0;

        public EventProgramSessionsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public EventProgramSessionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_program, parent, false);
            return new EventProgramSessionsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EventProgramSessionsViewHolder holder, int position) {
            // The first row gets a null previous item, so its time is always shown.
            holder.setData(eventProgramItems.get(position), position != 0 ? eventProgramItems.get(position - 1) : null);
        }

        @Override
        public long getHeaderId(int position) {
            if (position >= eventProgramItems.size())
                return -1;
            EventProgramItem item = eventProgramItems.get(position);
            if (DateUtil.isInPast(item))
                return -1;
            if (DateUtil.isInFuture(item))
                return EventProgramSessionsAdapter.HEADER_ID_UPCOMING;

            return EventProgramSessionsAdapter.HEADER_ID_HAPPENING_NOW;
        }

        @Override
        public ListHeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
            final View view = inflater.inflate(R.layout.item_header_text, null);

            view.setTag("header");
            return new ListHeaderHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(ListHeaderHolder holder, int position) {
            // Text is set only for the two known ids; for any other id no text is set here.
            long headerId = getHeaderId(position);
            if (headerId == EventProgramSessionsAdapter.HEADER_ID_HAPPENING_NOW)
                holder.setText(App.data.getTranslation().scheduleHeaderHappeningNow);
            else if (headerId == EventProgramSessionsAdapter.HEADER_ID_UPCOMING)
                holder.setText(App.data.getTranslation().scheduleComingUpNext);
            // The header is sized to the full screen width explicitly, since it was inflated
            // without a parent.
            holder.setWidth(UIUtils.getScreenWidth());
        }

        @Override
        public int getItemCount() {
            return eventProgramItems.size();
        }

        /**
         * A null list becomes an immutable empty list, so getItemCount and getHeaderId need no
         * null checks. A non-null list is kept by reference.
         */
        public void setEventProgramItems(List<EventProgramItem> eventProgramItems) {
            this.eventProgramItems = eventProgramItems == null ? (Collections.<EventProgramItem>emptyList()) : eventProgramItems;
        }
    }

    /**
     * Each date is shown as the day of the month over the short weekday, for example "14" above
     * "Tue". The selected date uses the global colour and the others greyish purple.
     */
    class CalendarDateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * One formatter per holder, using the default locale and time zone.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("d\nEEE");

        @Bind(R.id.text)
        TextView text;

        public CalendarDateViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            FontContainer.setFont(App.latoRegular, text);
        }

        private void setData(Date date, boolean isSelected) {
            text.setText(dateFormat.format(date));
            if (isSelected) {
                text.setTextColor(Properties.getInstance().getGlobalColor());
            } else {
                text.setTextColor(getContext().getResources().getColor(R.color.greyish_purple));
            }

            // The listener is set again on every bind; the holder itself handles the click.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Selecting the date reloads its sessions. Clearing the flag stops refreshList from
            // jumping back to today after the next reload.
            setNewCalendarItem(getAdapterPosition());
            shouldShowCurrentDay = false;
        }
    }

    /**
     * Holds the dates and the selected index. setNewCalendarItem writes selectedIndex directly,
     * and getCurrentDate reads it back.
     */
    private class EventProgramCalendarAdapter extends RecyclerView.Adapter<CalendarDateViewHolder> {

        private List<Date> dates = new ArrayList<>();
        private int selectedIndex = 0;

        @Override
        public CalendarDateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_program_calendar, parent, false);
            return new CalendarDateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CalendarDateViewHolder holder, int position) {
            holder.setData(dates.get(position), position == selectedIndex);
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }

        /**
         * An index that no longer fits the new list is reset to 0: a selection of 4 with a new
         * list of 3 dates becomes 0. With an empty list the index also becomes 0, and
         * getCurrentDate returns null.
         */
        public void setDates(List<Date> dates) {
            this.dates = dates;
            if (selectedIndex >= dates.size()) {
                selectedIndex = 0;
            }
        }

        /**
         * Returns null for an empty list or an index out of range; callers pass this value
         * straight to App.data.getEventProgram.
         */
        public Date getCurrentDate() {
            if (selectedIndex >= dates.size() || selectedIndex < 0) {
                return null;
            }
            return dates.get(selectedIndex);
        }
    }
}
