/*
 * Shows schedule items (meetings, sessions, workshops and team meetings) as rows of a
 * RecyclerView, grouped under sticky section headers. The caller fills mMeetingsList through
 * setItems or addItems, and onBindViewHolder reads each row through getItem. Binding first stores
 * the item in the holder through setData, then sets the title, badges, pending-meeting buttons,
 * colour, time, date header, and the rating and recommendation bars. The sticky headers come from
 * getHeaderId, which sorts each item by the current time into "happening now", "upcoming" or no
 * header. Clicks inside a row send ratings or schedule changes to the network endpoints, may
 * change the list, and then rebind every row.
 */
package com.zenredor.util.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.meetings.MeetingFrament;
import com.zenredor.networking.EventProgramEndpoint;
import com.zenredor.networking.RatingsEndpoint;
import com.zenredor.ui.CustomTypefaceSpan;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.ScheduleAttendee;
import com.zenredor.util.retrofit.models.ScheduleItem;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

/**
 * Holds the list itself and reports taps to two listeners: ItemClickListener for whole rows and
 * MeetingActionsListener for accept, cancel and reschedule.
 */
public class MeetingsListAdapter extends RecyclerView.Adapter<MeetingsListAdapter.MeetingListViewHolder> implements StickyRecyclerHeadersAdapter<MeetingsListAdapter.ViewHeaderHolder> {

    @NonNull
    public Context mContext;

    @NonNull
    private final LayoutInflater mInflater;

    /**
     * Replaced by setItems, extended by addItems and shrunk when a recommended session is skipped;
     * every row and header reads from it through getItem.
     */
    @NonNull
    public ArrayList<ScheduleItem> mMeetingsList = new ArrayList<>();

    @NonNull
    public ItemClickListener mItemClickListener;

    /**
     * Set only through setMeetingActionsListener; the accept, reschedule and cancel listeners
     * attached to pending rows call it, so it must be set before such a button can be tapped.
     */
    @Nullable
    public MeetingActionsListener mMeetingActionsListener;

    /**
     * mInflater is used only for sticky header views; rows are inflated from the parent's context
     * instead.
     */
    public MeetingsListAdapter(@NonNull Context context, @NonNull ItemClickListener itemClickListener) {
        mContext = context;
        mItemClickListener = itemClickListener;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends without notifying the RecyclerView, so the caller has to trigger a refresh
     * afterwards.
     */
    public void addItems(Collection<ScheduleItem> items) {
        mMeetingsList.addAll(items);
    }

    /**
     * A null collection leaves the current list in place; otherwise the items are copied into a
     * new list, so later changes to the caller's collection do not reach the adapter.
     */
    public void setItems(Collection<ScheduleItem> items) {
        if (items != null) {
            mMeetingsList = new ArrayList<>(items);
        }
    }

    @Override
    public int getItemCount() {
        return mMeetingsList.size();
    }

    /**
     * Ids are just positions, so an item's id changes whenever an earlier item is added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Positions past the end are clamped to the last index: with 3 items, position 5 reads index
     * 2.
     */
    public ScheduleItem getItem(int position) {
        if (position >= mMeetingsList.size()) position = Math.max(0, mMeetingsList.size() - 1);
        return mMeetingsList.get(position);
    }

    @NonNull
    @Override
    public MeetingListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_meetings, parent, false);
        return new MeetingListViewHolder(view);
    }

    /**
     * setData has to run first, because it stores the item that the holder's click handlers and
     * hybrid tags read. The title is then picked by type: workshops get the title plus the other
     * party's company, sessions and team meetings get the plain title, and all other items get the
     * names of the other attendees.
     */
    @Override
    public void onBindViewHolder(@NonNull MeetingListViewHolder holder, final int position) {

        final ScheduleItem meeting = getItem(position);

        holder.setData(meeting);

        App.getInstance().getUser_2();

        // Title
        if (meeting.isWorkshop()) {
            holder.setWorkshopTitle(meeting);

        } else if (meeting.isSession() || meeting.isTeamMeeting()) {
            holder.header.setText(meeting.getTitle());
        } else {
            holder.setTitle(meeting);

        }

        // Non-requestors see the pending text; the requestor sees the awaiting-response text on a
        // different background, and only the primary background gets the global tint.
        holder.pendingBadge.setText((!meeting.isRequestor()) ? App.data.getTranslation().meetingsPending : App.data.getTranslation().awaitingResponseText);

        if (meeting.isRequestor()) {
            holder.pendingBadge.setBackgroundResource(R.drawable.shape_grayish_purple_cornered);
        } else {
            holder.pendingBadge.setBackgroundResource(R.drawable.shape_primary_cornered);
            UIUtils.setDrawableGlobalTint(holder.pendingBadge);
        }

        holder.acceptButton.setText(App.data.getTranslation().meetingsAcceptButton);
        holder.cancelButton.setText(App.data.getTranslation().utilCancel);
        holder.rescheduleButton.setText(App.data.getTranslation().meetingsRescheduleButton);
        holder.waveSessionLabel.setText(App.data.getTranslation().waveSessionWarningUnavailableOnMobile);

        holder.hybridTagInPerson.setText(App.data.getTranslation().inPersonMeetingTag);
        holder.hybridTagVirtual.setText(App.data.getTranslation().scheduleVirtualMeetingLabel);

        // Pending

        holder.pendingBadge.setVisibility("pending".equalsIgnoreCase(meeting.getStatus()) ? View.VISIBLE : View.GONE);
        // Pending status shows the badge and the buttons here, but later steps can hide them
        // again: for the requestor, and for any item that is not a meeting. These visibility calls
        // therefore have to stay in this order.
        holder.buttonsContainer.setVisibility("pending".equalsIgnoreCase(meeting.getStatus()) ? View.VISIBLE : View.GONE);
        // Accept is hidden while the meeting needs rescheduling. Reschedule is hidden for a
        // multi-user meeting when the user is not the requestor.
        holder.acceptButton.setVisibility(meeting.isNeedsReschedule() ? View.GONE : View.VISIBLE);
        holder.rescheduleButton.setVisibility(meeting.isMultiUserMeeting() && !meeting.isRequestor() ? View.GONE : View.VISIBLE);

        // Recommended sessions
        holder.recommendedBadge.setVisibility(View.GONE);
        // The recommended badge starts hidden; it is shown again only in the timed block below.
        holder.recommendedBadge.setText(App.data.getTranslation().homeRecommendations);
        holder.recommendedAddToscheduleButton.setText(App.data.getTranslation().sessionScreenAddToSchedule);
        holder.recommendedSkipButton.setText(App.data.getTranslation().skip);


        // Each listener captures this row's meeting and forwards it to mMeetingActionsListener.
        if ("pending".equalsIgnoreCase(meeting.getStatus())) {
            // The requestor gets no actions while waiting for a response

            if (meeting.isRequestor()) {
                holder.buttonsContainer.setVisibility(View.GONE);
            }

            // Accept
            holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMeetingActionsListener.onAcceptedClick(meeting);
                }
            });

            // Reschedule
            holder.rescheduleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMeetingActionsListener.onRescheduleClick(meeting);
                }
            });

            // Cancel
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMeetingActionsListener.onCancelClick(meeting);
                }
            });
        }

        holder.location.setText(meeting.getLocation());

        // Live badge
        UIUtils.setCompoundDrawablesGlobalTint(holder.liveBadge);
        holder.liveBadge.setTextColor(Properties.getInstance().getGlobalColor());

        // The divider and the recommended controls take the item's colour while the item has not
        // ended, gray once it has, and the global colour when the colour is empty or
        // Color.parseColor rejects it. Dates are in seconds: with getDateEnd() of 90, the item
        // counts as ended after 90000 ms.
        if (!TextUtils.isEmpty(meeting.getColor())) {

            try {

                int color = Color.GRAY;

                // If session already ended, don't show color
                if (System.currentTimeMillis() < meeting.getDateEnd() * 1000) {
                    color = Color.parseColor(meeting.getColor());
                }

                holder.colorDivider.setBackgroundColor(color);

                holder.recommendedAddToscheduleButton.setTextColor(color);
                UIUtils.setBackgroundDrawableTint(holder.recommendedBadge, color);

            } catch (Exception ex) {
                holder.colorDivider.setBackgroundColor(Properties.getInstance().getGlobalColor());
                holder.recommendedAddToscheduleButton.setTextColor(Properties.getInstance().getGlobalColor());
                UIUtils.setBackgroundDrawableGlobalTint(holder.recommendedBadge);
            }

        } else {
            holder.colorDivider.setBackgroundColor(Properties.getInstance().getGlobalColor());
            holder.recommendedAddToscheduleButton.setTextColor(Properties.getInstance().getGlobalColor());
            UIUtils.setBackgroundDrawableGlobalTint(holder.recommendedBadge);
        }

        // Hide meeting actions when item is not a meeting
        if (!meeting.isMeeting()) {
            holder.buttonsContainer.setVisibility(View.GONE);
            holder.pendingBadge.setVisibility(View.GONE);
        }


        // Times, the date header and the rating, recommendation and wave bars are set only when
        // both timestamps are positive.
        if (meeting.getDateStart() > 0 & meeting.getDateEnd() > 0) {

            // Get timezone that meeting should show in
            String timezone = meeting.getTimezone();
            if (App.shouldShowMeetingTimeInLocalTimezone())
                timezone = TimeZone.getDefault().getID();

            String startingTime = NewDateUtils.getInstance().formatTime(meeting.getDateStart(), timezone);
            String endingTime = NewDateUtils.getInstance().formatTime(meeting.getDateEnd(), timezone);
            String meetingDate = NewDateUtils.getInstance().formatMeetingListDate(meeting.getDateStart(), timezone);

            holder.time.setText(String.format("%s - %s", startingTime, endingTime));
            holder.dateHeader.setText(meetingDate);

            // The date header shows only when this item's formatted date differs from the previous
            // item's. INVISIBLE keeps its space, so rows stay the same height.
            holder.dateHeaderContainer.setVisibility(isSameDayAsPrevious(position) ? View.INVISIBLE : View.VISIBLE);

            final Date end = new Date(meeting.getDateEnd() * 1000);
            // A feedback value of -1 for the current user means the item has not been rated.
            boolean ratedItem = (meeting.getFeedback(App.getCurrentUserIdString()) != -1);
            boolean isTeamMeeting = ScheduleItem.TYPE_TEAM_MEETING.equalsIgnoreCase(meeting.getType());
            boolean isAccepted = "accepted".equalsIgnoreCase(meeting.getStatus());

            // This flag drives three bars. The rating bar needs an ended, unrated, accepted item
            // that is not a team meeting. The recommended badge and buttons need an item that has
            // not ended, is recommended and is not being attended. The wave notice needs a wave
            // session that has not ended.
            boolean afterMeetingEndDate = System.currentTimeMillis() > end.getTime();

            // Rating container
            holder.ratingButtonsContainer.setVisibility((afterMeetingEndDate && !ratedItem && !isTeamMeeting && isAccepted) ? View.VISIBLE : View.GONE);

            // Recommended container
            holder.recommendedBadge.setVisibility((!afterMeetingEndDate && !meeting.isAttending() && meeting.isRecommended()) ? View.VISIBLE : View.GONE);
            // The same condition as the badge above, so the two are always shown or hidden
            // together.
            holder.recommendedButtonsContainer.setVisibility((!afterMeetingEndDate && !meeting.isAttending() && meeting.isRecommended()) ? View.VISIBLE : View.GONE);

            // Wave session
            if (meeting.isWaveSession() && !afterMeetingEndDate) {
                // The disclaimer text is set earlier from the translations; only its visibility
                // depends on the item.
                holder.waveSessionContainer.setVisibility(View.VISIBLE);

            } else {
                holder.waveSessionContainer.setVisibility(View.GONE);
            }

        }

        // Bold goes on titles, buttons and badges; regular goes on the time, location and date
        // text.
        FontContainer.setFont(App.latoBold,
                holder.header,
                holder.acceptButton,
                holder.rescheduleButton,
                holder.cancelButton,
                holder.recommendedBadge,
                holder.recommendedAddToscheduleButton,
                holder.recommendedSkipButton,
                holder.liveBadge);

        FontContainer.setFont(App.latoRegular,
                holder.time,
                holder.location,
                holder.dateHeader);

        // Reports the position captured at bind time, not a lookup made at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemPressed(position);
            }
        });
    }

    /**
     * Returns -1 for ended items, HEADER_ID_UPCOMING before the start and HEADER_ID_HAPPENING_NOW
     * between start and end. With a start of 100 s, an end of 200 s and a time of 150000 ms, the
     * first two checks fail and the third returns "happening now".
     */
    @Override
    public long getHeaderId(int position) {

        ScheduleItem item = getItem(position);


        if (System.currentTimeMillis() > item.getDateEnd() * 1000) {
            return -1;
        }

        if (System.currentTimeMillis() < item.getDateStart() * 1000)
            return HEADER_ID_UPCOMING;

        if (System.currentTimeMillis() < item.getDateEnd() * 1000)
            return HEADER_ID_HAPPENING_NOW;

        return -1;
    }

    /**
     * Header ids are compared by value, so items with the same id share one sticky header.
     */
    private static final int HEADER_ID_HAPPENING_NOW = 1;
    private static final int HEADER_ID_UPCOMING = 2;

    /**
     * Inflated without a parent, and tagged "header" so the view can be told apart from rows.
     */
    @Override
    public ViewHeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.item_header_text, null);
        view.setTag("header");
        return new ViewHeaderHolder(view);
    }

    /**
     * An id of -1 sets no text, so the view keeps whatever text it already had. The width is
     * forced to the full screen width.
     */
    @Override
    public void onBindHeaderViewHolder(ViewHeaderHolder holder, int position) {

        if (getHeaderId(position) == HEADER_ID_HAPPENING_NOW)
            holder.header.setText(App.data.getTranslation().scheduleHeaderHappeningNow);
        else if (getHeaderId(position) == HEADER_ID_UPCOMING)
            holder.header.setText(App.data.getTranslation().scheduleComingUpNext);

        holder.header.setWidth(UIUtils.getScreenWidth());
    }

    /**
     * Both dates are formatted in this item's chosen zone, so two items are compared on the same
     * calendar. The first row always counts as a new day.
     */
    private boolean isSameDayAsPrevious(int position) {

        if (position == 0) return false;

        ScheduleItem thisMeeting = getItem(position);
        String timezoneThis = thisMeeting.getTimezone();
        if (App.shouldShowMeetingTimeInLocalTimezone()) timezoneThis = TimeZone.getDefault().getID();
        ScheduleItem previousMeeting = getItem(position - 1);
        String thisMeetingHeader = NewDateUtils.getInstance().formatMeetingListDate(thisMeeting.getDateStart(), timezoneThis);
        String previousMeetingHeader = NewDateUtils.getInstance().formatMeetingListDate(previousMeeting.getDateStart(), timezoneThis);

        return thisMeetingHeader.equals(previousMeetingHeader);
    }

    /**
     * The sticky header view, a single bold text view bound by ButterKnife.
     */
    public static class ViewHeaderHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.item_header_text_tv)
        TextView header;

        public ViewHeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            FontContainer.setFont(App.latoBold, header);
        }
    }


    /**
     * Needed before any pending row's accept, reschedule or cancel button is tapped.
     */
    public void setMeetingActionsListener(MeetingActionsListener mMeetingActionsListener) {
        this.mMeetingActionsListener = mMeetingActionsListener;
    }

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface ItemClickListener {
        void onItemPressed(int position);
    }

    /**
     * Receives the item behind a pending meeting's action buttons.
     */
    public interface MeetingActionsListener {
        void onAcceptedClick(ScheduleItem scheduleItem);

        void onCancelClick(ScheduleItem scheduleItem);

        void onRescheduleClick(ScheduleItem scheduleItem);
    }

    /**
     * An inner, non-static class, so its click handlers can change mMeetingsList and call
     * notifyDataSetChanged on the adapter.
     */
    class MeetingListViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.meeting_time_tv)
        TextView time;

        @Bind(R.id.wave_session_disclaimer_label)
        TextView waveSessionLabel;

        @Bind(R.id.wave_session_disclaimer_container)
        View waveSessionContainer;

        @Bind(R.id.hybrid_tag_in_person)
        TextView hybridTagInPerson;

        @Bind(R.id.hybrid_tag_virtual)
        TextView hybridTagVirtual;

        @Bind(R.id.recommended_add_to_schedule_button)
        TextView recommendedAddToscheduleButton;

        @Bind(R.id.recommended_skip_button)
        TextView recommendedSkipButton;

        @Bind(R.id.recommended_buttons_container)
        View recommendedButtonsContainer;

        @Bind(R.id.recommended_badge)
        TextView recommendedBadge;

        @Bind(R.id.rating_buttons_container)
        View ratingButtonsContainer;

        @Bind(R.id.live_badge_text)
        TextView liveBadge;

        @Bind(R.id.meeting_location_tv)
        TextView location;

        @Bind(R.id.buttons_container)
        ViewGroup buttonsContainer;

        @Bind(R.id.meeting_date_header_text_tv)
        TextView dateHeader;

        @Bind(R.id.meeting_date_header_ll)
        LinearLayout dateHeaderContainer;

        @Bind(R.id.meeting_header_tv)
        TextView header;

        @Bind(R.id.meeting_accept_button)
        Button acceptButton;

        @Bind(R.id.meeting_cancel_button)
        Button cancelButton;

        @Bind(R.id.meeting_reschedule_button)
        Button rescheduleButton;

        @Bind(R.id.color_divider)
        View colorDivider;

        @Bind(R.id.meeting_information_ll)
        LinearLayout meetingInformationContainer;

        @Bind(R.id.arrow)
        View arrow;

        @Bind(R.id.sent_status_icon)
        ImageView sentStatusIcon;

        @Bind(R.id.divider)
        View divider;

        @Bind(R.id.pending_badge)
        TextView pendingBadge;

        /**
         * The item bound last; the rating, recommendation and hybrid-tag code all read it.
         */
        private ScheduleItem meeting;

        public MeetingListViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The sent or seen icon appears only for meetings. The arrow becomes invisible, not gone,
         * for team meetings. The hybrid tags are updated last because they read the field assigned
         * first.
         */
        private void setData(ScheduleItem item) {

            this.meeting = item;

            if (!item.isMeeting()) {
                sentStatusIcon.setVisibility(View.GONE);

            } else {
                sentStatusIcon.setVisibility(View.VISIBLE);

                if (item.isSeen()) {
                    sentStatusIcon.setImageResource(R.drawable.meeting_status_seen);
                } else {
                    sentStatusIcon.setImageResource(R.drawable.meeting_status_sent);
                }
            }

            arrow.setVisibility(item.isTeamMeeting() ? View.INVISIBLE : View.VISIBLE);

            updateHybridEventTags();

        }

        /**
         * Both tags are reset first so a recycled row drops its old tag. One is shown only for
         * hybrid events with a location type: "virtual" shows the virtual tag, "public" or
         * "restricted" shows the in-person tag, and any other type shows neither.
         */
        private void updateHybridEventTags() {

            hybridTagVirtual.setVisibility(View.GONE);
            hybridTagInPerson.setVisibility(View.GONE);

            if (App.data.getContainer() != null && "hybrid".equalsIgnoreCase(App.data.getContainer().getEventFormat()) && !TextUtils.isEmpty(meeting.getLocationType())) {

                if ("virtual".equalsIgnoreCase(meeting.getLocationType())) {
                    hybridTagVirtual.setVisibility(View.VISIBLE);

                } else if ("public".equalsIgnoreCase(meeting.getLocationType()) ||
                        "restricted".equalsIgnoreCase(meeting.getLocationType())) {
                    hybridTagInPerson.setVisibility(View.VISIBLE);
                }

            }

        }

        /**
         * Starts from the translated prefix and appends the other attendees, skipping the current
         * user. For attendees me, A, B and C, the loop adds "A", then " & B", then " & " followed
         * by the "more" label, and stops, so at most two names appear.
         */
        private void setTitle(ScheduleItem event) {

            SpannableStringBuilder name = new SpannableStringBuilder(App.data.getTranslation().multiuserMeetingMeetingTitlePrefix);

            int count = 0;
            for (ScheduleAttendee attendee : event.getAttendees()) {

                if (!attendee.getId().equalsIgnoreCase(App.getCurrentUserIdString())) {

                    // Append "&" between more entries
                    if (count > 0) {
                        name.append(" & ");
                    }

                    // Spans start here, after the separator, so " & " keeps the default colour.
                    int nameBeginPosition = name.length();

                    // Prevent more than 2 names
                    if (count >= 2) {
                        name.append(App.data.getTranslation().multiuserMeetingMoreLabel);
                        int moreLabelLength = App.data.getTranslation().multiuserMeetingMoreLabel.length();
                        name.setSpan(new ForegroundColorSpan(header.getContext().getResources().getColor(R.color.charcoal_grey)), nameBeginPosition, moreLabelLength + nameBeginPosition, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        break;
                    }

                    // Add name
                    name.append(attendee.getName());

                    // Names are charcoal grey, and each company is gray in parentheses. For a
                    // 4-character company, " (" + name + ") " adds 8 characters but the span
                    // covers 7, leaving the trailing space outside it.
                    int nameLength = attendee.getName().length();
                    name.setSpan(new ForegroundColorSpan(header.getContext().getResources().getColor(R.color.charcoal_grey)), nameBeginPosition, nameLength + nameBeginPosition, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    int companyNameBeginPosition = name.length();
                    if (!TextUtils.isEmpty(attendee.getCompanyName())) {
                        name.append(" (" + attendee.getCompanyName() + ") ");
                        int companyNameLength = attendee.getCompanyName().length() + 3;
                        name.setSpan(new ForegroundColorSpan(header.getContext().getResources().getColor(R.color.theme_gray_text)), companyNameBeginPosition, companyNameLength + companyNameBeginPosition, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    count++;
                }
            }

            this.header.setText(name);
        }

        /**
         * Uses the company of the last non-current attendee in the list, because the loop does not
         * stop at the first match. With no company, the plain title is shown.
         */
        private void setWorkshopTitle(ScheduleItem event) {

            SpannableStringBuilder title = new SpannableStringBuilder(event.getTitle());

            String companyName = "";
            for (ScheduleAttendee attendee : event.getAttendees()) {

                if (!attendee.getId().equalsIgnoreCase(App.getCurrentUserIdString())) {
                    companyName = attendee.getCompanyName();
                }
            }

            if (TextUtils.isEmpty(companyName)) {
                this.header.setText(event.getTitle());

            } else {
                // The title is bold. The appended " (" + company + ")" is exactly company length +
                // 3 characters and is regular weight in gray.
                int prevLength = title.length();

                title.append(" (" + companyName + ")");
                int companyNameLength = companyName.length() + 3;

                title.setSpan(new CustomTypefaceSpan("", App.latoBold), 0, prevLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                title.setSpan(new CustomTypefaceSpan("", App.latoRegular), prevLength, companyNameLength + prevLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                title.setSpan(new ForegroundColorSpan(header.getContext().getResources().getColor(R.color.theme_gray_text)), prevLength, companyNameLength + prevLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                this.header.setText(title);
            }

        }

        /**
         * For meetings, the meeting screen opens with its rating view. For other items, the rating
         * goes straight to the endpoint, with false as the meeting flag since only non-meetings
         * reach that branch, and the bar is hidden.
         */
        @OnClick(R.id.rating_like_button)
        public void onRatingLikeClick() {

            if (meeting.isMeeting()) {
                openMeetingForRating();

            } else {
                RatingsEndpoint.sendRatingLiked(meeting.getId(), meeting.isMeeting());
                hideRatingBar();
            }
        }

        /**
         * Follows the same meeting and non-meeting split as the like button, sending the "didn't
         * happen" rating.
         */
        @OnClick(R.id.rating_no_meeting_button)
        public void onRatingNoMeetingClick() {

            if (meeting.isMeeting()) {
                openMeetingForRating();

            } else {
                RatingsEndpoint.sendRatingMeetingDidntHappen(meeting.getId(), meeting.isMeeting());
                hideRatingBar();
            }

        }

        /**
         * Follows the same split again, sending the dislike rating.
         */
        @OnClick(R.id.rating_dislike_button)
        public void onRatingDislikeClick() {

            if (meeting.isMeeting()) {
                openMeetingForRating();

            } else {
                RatingsEndpoint.sendRatingDisliked(meeting.getId(), meeting.isMeeting());
                hideRatingBar();
            }
        }

        /**
         * Clearing the recommended flag keeps the bar hidden when notifyDataSetChanged rebinds
         * every row.
         */
        @OnClick(R.id.recommended_add_to_schedule_button)
        public void onAddToScheduleClick() {

            EventProgramEndpoint.addToSchedule(meeting.getId(), false);
            hideRecommendedBar();
            meeting.setRecommended(0);
            notifyDataSetChanged();
        }

        /**
         * The item is removed from the list before notifying, so the rebind drops its row.
         */
        @OnClick(R.id.recommended_skip_button)
        public void onSkipClick() {

            EventProgramEndpoint.skipRecommendedSession(meeting.getId());
            hideRecommendedBar();
            mMeetingsList.remove(meeting);
            notifyDataSetChanged();
        }

        private void hideRatingBar() {
            ratingButtonsContainer.setVisibility(View.GONE);
        }

        private void hideRecommendedBar() {
            recommendedButtonsContainer.setVisibility(View.GONE);
            recommendedBadge.setVisibility(View.GONE);
        }

        private void openMeetingForRating() {
            meeting.getOtherPartyId();

            // Passes the meeting id, the other party's id, the parcelable item and a flag that
            // opens rating at once, then pushes the fragment through the main activity's shared
            // instance.
            MeetingFrament meetingFrament = new MeetingFrament();
            Bundle bundle = new Bundle();
            bundle.putString("ARGS_MEETING_ID", meeting.getId());
            bundle.putString("ARGS_MEETING_THING_ID", meeting.getOtherPartyId());
            bundle.putBoolean("ARGS_OPEN_RATING_IMMEDIATELY", true);
            bundle.putParcelable("ARGS_SCHEDULE_ITEM", meeting);
            MainFragmentActivity.getInstance().addFragment(meetingFrament, bundle, MeetingFrament.class.getName(), "Right", "Right");
        }
    }


}
