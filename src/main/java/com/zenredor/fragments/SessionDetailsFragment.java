/*
 * Shows one event-program session in detail and lets the user add it to or remove it from their
 * schedule. retrieveData reads the session id, an optional preloaded session and an optional
 * schedule item from the arguments. initResources draws that data at once through refreshUI, then
 * getData fetches the full session over Retrofit and redraws. Each successful fetch also requests
 * the session's sponsor. Sponsor, schedule and rating results arrive as event-bus events that
 * update the shared session and sponsor fields and call refreshUI again, so refreshUI rebuilds
 * every view from those fields alone.
 */
package com.zenredor.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.RatingSavedEvent;
import com.zenredor.eventbus.SessionAddedEvent;
import com.zenredor.eventbus.SessionLimitReachedEvent;
import com.zenredor.eventbus.SessionRemovedEvent;
import com.zenredor.eventbus.session.SessionSponsorLoadedEvent;
import com.zenredor.menu.meetings.RatingButtonsContainer;
import com.zenredor.networking.EventProgramEndpoint;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.EventProgramItemTag;
import com.zenredor.util.retrofit.models.ScheduleItem;
import com.zenredor.util.retrofit.models.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the swipe-to-refresh listener: a pull runs the same getData reload that initResources
 * starts.
 */
public class SessionDetailsFragment extends BaseFragmentNew implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys read by retrieveData. Each one is optional, and the session id is what getData
     * and the add and remove calls send to the server.
     */
    public static final String ARGS_SESSION_ID = "ARGS_SESSION_ID";
    public static final String ARGS_SESSION = "ARGS_SESSION";
    public static final String ARGS_SCHEDULE_ITEM = "ARGS_SCHEDULE_ITEM";
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.toolbar_back_arrow1)
    ImageView arrowIcon;

    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.location)
    TextView location;
    @Bind(R.id.location_icon)
    ImageView locationIcon;
    @Bind(R.id.time)
    TextView time;
    @Bind(R.id.time_icon)
    ImageView timeIcon;
    @Bind(R.id.date)
    TextView date;
    @Bind(R.id.title_divider)
    View titleDivider;
    @Bind(R.id.speakers_container)
    ViewGroup speakersContainer;
    @Bind(R.id.participants_title)
    TextView participantsTitle;
    @Bind(R.id.description)
    TextView description;
    @Bind(R.id.description_show_more)
    TextView descriptionShowMore;
    @Bind(R.id.tags_container)
    ViewGroup tagsContainer;
    @Bind(R.id.remote_timezone_date)
    TextView remoteTimezoneDate;
    @Bind(R.id.local_date_timezone)
    TextView localDateTimezone;
    @Bind(R.id.speakers_panel)
    ViewGroup speakersPanel;
    @Bind(R.id.progress)
    ProgressBar progress;
    @Bind(R.id.add_to_schedule_button)
    Button addToScheduleButton;
    @Bind(R.id.remove_from_schedule_button)
    Button removeFromScheduleButton;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.track_icon)
    View trackIcon;
    @Bind(R.id.track_name)
    TextView trackName;
    @Bind(R.id.track_container)
    ViewGroup trackContainer;
    @Bind(R.id.places_left_text)
    TextView placesLeftText;
    @Bind(R.id.places_left_icon_text)
    TextView placesLeftIconText;
    @Bind(R.id.places_left_container)
    View placesLeftContainer;
    @Bind(R.id.places_available_disclaimer_label)
    TextView placesLeftDisclaimerText;
    @Bind(R.id.places_available_disclaimer_container)
    View placesLeftDisclaimerContainer;
    @Bind(R.id.downloadable_content_container)
    View downloadableContentContainer;
    @Bind(R.id.downloadable_content_text)
    TextView downloadableContentText;
    @Bind(R.id.downloadable_content_icon)
    ImageView downloadableContentIcon;
    @Bind(R.id.wave_session_disclaimer_label)
    TextView waveDisclaimerText;
    @Bind(R.id.wave_session_disclaimer_container)
    View waveSessionContainer;
    @Bind(R.id.description_container)
    View descriptionContainer;
    @Bind(R.id.live_video_button)
    View liveVideoButton;
    @Bind(R.id.live_video_button_text)
    TextView liveVideoButtonText;
    @Bind(R.id.session_sponsor_container)
    View sessionSponsorContainer;
    @Bind(R.id.session_sponsor_label)
    TextView sessionSponsorLabel;
    @Bind(R.id.session_sponsor_name)
    TextView sessionSponsorName;
    @Bind(R.id.session_sponsor_logo)
    ImageView sessionSponsorLogo;
    @Bind(R.id.website_icon)
    ImageView websiteIcon;
    @Bind(R.id.website_text)
    TextView websiteText;
    @Bind(R.id.website_container)
    View websiteContainer;
    @Bind(R.id.location_icon_arrow)
    ImageView locationIconArrow;
    /**
     * Stays null when the arguments carry no id, and is then passed to the fetch and schedule
     * calls as it is.
     */
    private String sessionId;
    /**
     * Null until the arguments or a successful fetch supply it. Each fetch replaces it, and the
     * add and remove events edit it in place.
     */
    private EventProgramItem session;
    private SimpleDateFormat startDateFormat = new SimpleDateFormat("EEEE MMMM, dd'th'\nHH:mm - ");
    private SimpleDateFormat endDateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Used only while session is null. It supplies just a title and location, and the session is
     * then treated as attended.
     */
    private ScheduleItem scheduleItem;
    /**
     * Set only by the sponsor-loaded event. While it is null, updateForSponsor hides the sponsor
     * row.
     */
    private GenericModel sponsor = null;
    /**
     * Created in initResources before the first refreshUI, because refreshUI hands it the session
     * whenever one is present.
     */
    private RatingButtonsContainer ratingButtonsContainer;

    @Override
    public void setFragment() {

    }



    /**
     * The rating container must exist before refreshUI runs. The first refreshUI draws from the
     * arguments so the screen is filled while getData's request is still pending. The translated
     * labels are plain texts and do not depend on that order.
     */
    @Override
    public void initResources(View view) {

        toolbarTitle.setText(App.data.getTranslation().sessionScreenTitle);

        FontContainer.setFont(App.latoBold, title, participantsTitle, descriptionShowMore);
        FontContainer.setFont(App.latoRegular, location, time, description, trackName, date, localDateTimezone, downloadableContentText);
        FontContainer.setFont(App.latoitalic, remoteTimezoneDate);

        ratingButtonsContainer = new RatingButtonsContainer(view);
        refreshUI();
        getData();
        removeFromScheduleButton.setText(App.data.getTranslation().sessionScreenRemoveFromSchedule);
        addToScheduleButton.setText(App.data.getTranslation().sessionScreenAddToSchedule);
        participantsTitle.setText(App.data.getTranslation().sessionScreenSpeakers);
        descriptionShowMore.setText(App.data.getTranslation().sessionScreenShowMore);
        placesLeftText.setText(App.data.getTranslation().sessionDetailsPlacesAvailable);
        downloadableContentText.setText(App.data.getTranslation().getSessionContent);
        waveDisclaimerText.setText(App.data.getTranslation().waveSessionWarningUnavailableOnMobile);
        sessionSponsorLabel.setText(App.data.getTranslation().sessionSponsor);
        placesLeftDisclaimerText.setText(App.data.getTranslation().noMorePlacesAvailableSessionWarningMessageOnMobile);

    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_session_details;
    }

    /**
     * Each key is read only if present, so a missing key leaves its field null.
     */
    @Override
    protected void retrieveData(Bundle bundle) {

        if (bundle.containsKey(ARGS_SESSION_ID)) {
            sessionId = bundle.getString(ARGS_SESSION_ID);
        }

        if (bundle.containsKey(ARGS_SESSION)) {
            session = bundle.getParcelable(ARGS_SESSION);
        }

        if (bundle.containsKey(ARGS_SCHEDULE_ITEM)) {
            scheduleItem = bundle.getParcelable(ARGS_SCHEDULE_ITEM);
        }
    }

    /**
     * The request is asynchronous. On a successful status the body's data replaces the session,
     * the screen is redrawn, and only then is the sponsor requested, so every reload, including
     * pull-to-refresh and the reload after a rating, also refreshes the sponsor. An unsuccessful
     * status changes nothing and shows nothing. A failure is shown unless it is a
     * NoInternetException.
     */
    public void getData() {

        RetrofitApi.getInstance().getApiInterface().getSessionDetails(sessionId).enqueue(new Callback<BaseModel<EventProgramItem>>() {
            @Override
            public void onResponse(Call<BaseModel<EventProgramItem>> call, Response<BaseModel<EventProgramItem>> response) {
                if (response.isSuccessful()) {
                    session = response.body().data;
                    refreshUI();
                    EventProgramEndpoint.getSessionSponsor(sessionId);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<EventProgramItem>> call, Throwable t) {
                if (!(t instanceof NoInternetException)) {
                    showAndLogError(t);
                }
            }
        });

    }

    /**
     * Stores the sponsor and redraws everything, and that redraw ends in updateForSponsor.
     */
    @Subscribe
    public void onSponsorLoaded(SessionSponsorLoadedEvent event) {
        sponsor = event.getSponsor();
        refreshUI();
    }

    @Override
    public void onRefresh() {

        getData();
    }

    /**
     * Rebuilds the screen from session, scheduleItem and sponsor. With neither a session nor a
     * schedule item it returns before touching any view.
     */
    private void refreshUI() {

        // Callbacks and bus events can arrive after the fragment is detached, so no view is
        // touched then.
        if (isDetached()) {
            return;
        }

        String title;
        String location;
        String description;
        boolean isAttending;
        // Defaults to empty so that the schedule-item path hides the track row.
        String trackName = "";

        if (session != null) {
            setupNormalColors();
            title = session.getName();
            location = session.getSessionLocation();
            description = session.getDescription();
            isAttending = session.isAttending();
            trackName = session.getSessionTrackName();
            ratingButtonsContainer.setSession(session);

            // Start and end are epoch seconds. Multiplying by 1000L computes the milliseconds as a
            // long, so 1700000000 seconds becomes 1700000000000 ms.
            try {
                Date start = new Date(session.getDateStart() * 1000L);
                Date end = new Date(session.getDateEnd() * 1000L);
                // With no session timezone the formatters keep whatever zone they already have.
                if (!TextUtils.isEmpty(session.getTimezone())) {
                    endDateFormat.setTimeZone(TimeZone.getTimeZone(session.getTimezone()));
                    startDateFormat.setTimeZone(TimeZone.getTimeZone(session.getTimezone()));
                }

                // Start and end times are formatted twice each, once in the device's zone and once
                // in the session's own zone.
                String localStartTime = NewDateUtils.getInstance().formatTime(session.getDateStart(), TimeZone.getDefault().getID());
                String remoteStartTime = NewDateUtils.getInstance().formatTime(session.getDateStart(), session.getTimezone());
                String localEndTime = NewDateUtils.getInstance().formatTime(session.getDateEnd(), TimeZone.getDefault().getID());
                String remoteEndTime = NewDateUtils.getInstance().formatTime(session.getDateEnd(), session.getTimezone());

                date.setText(getFormattedDate(start));

                // Local times lead only when the setting asks for them and the zones differ. The
                // device zone id is then shown, and the event-zone times move to a second line
                // with the translated suffix. Otherwise the event-zone times are shown and both
                // extra lines are hidden.
                if (App.shouldShowMeetingTimeInLocalTimezone() && !App.isSameTimezoneAsLocal(session.getTimezone())) {
                    time.setText(localStartTime + " - " + localEndTime);
                    localDateTimezone.setText(TimeZone.getDefault().getID());
                    localDateTimezone.setVisibility(View.VISIBLE);
                    remoteTimezoneDate.setVisibility(View.VISIBLE);
                    remoteTimezoneDate.setText(String.format("%s - %s %s", remoteStartTime, remoteEndTime, App.data.getTranslation().inEventTimezoneSuffix));
                } else {
                    time.setText(remoteStartTime + " - " + remoteEndTime);
                    localDateTimezone.setVisibility(View.GONE);
                    remoteTimezoneDate.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception in date handling leaves a placeholder in the time line. The date
                // line keeps whatever it held before.
                time.setText("{Error processing date}");
            }
        } else if (scheduleItem != null) {
            // A schedule item has no description or track, and counts as attended, so only the
            // remove button will show. Track colors are not applied on this path.
            title = scheduleItem.getTitle();
            location = scheduleItem.getLocation();
            description = "";
            isAttending = true;
        } else {
            return;
        }

        this.title.setText(title);
        this.location.setText(location);
        this.trackName.setText(trackName);
        // An empty track name hides the track row, and a track name shows it again.
        trackContainer.setVisibility(TextUtils.isEmpty(trackName) ? View.GONE : View.VISIBLE);

        // Both buttons and the progress bar are hidden and re-enabled first, so each redraw starts
        // clean and undoes an earlier "no places left" disabling.
        addToScheduleButton.setVisibility(View.GONE);
        removeFromScheduleButton.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        addToScheduleButton.setEnabled(true);
        removeFromScheduleButton.setEnabled(true);

        // Exactly one of the two schedule buttons is visible after this.
        if (isAttending) {
            removeFromScheduleButton.setVisibility(View.VISIBLE);
        } else {
            addToScheduleButton.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(description)) {
            descriptionContainer.setVisibility(View.GONE);
        } else {
            descriptionContainer.setVisibility(View.VISIBLE);
            // Reached only on the session path, because the schedule-item path sets the
            // description to empty, so session is non-null here.
            this.description.setText(session.getDescription());
        }

        // Everything below reads resources or inflates views. Without a context the method stops
        // here and also skips the show-more check, the wave notice and the sponsor row.
        if (getContext() == null) {
            return;
        }

        if (session != null) {
            // A boolean resource switches the places count on. A null maximum hides both places
            // views. A maximum of 0 or less leaves both views as they were.
            if (getResources().getBoolean(R.bool.show_session_places_count)) {
                if (session.getMaxParticipants() == null) {
                    placesLeftContainer.setVisibility(View.GONE);
                    placesLeftDisclaimerContainer.setVisibility(View.GONE);
                } else if (session.getMaxParticipants() > 0) { // session has limited number of participants
                    // getPlacesLeft returns -1 when the participant count is unknown, and that
                    // case falls into the else branch below together with a full session.
                    int placesLeft = getPlacesLeft();

                    if (placesLeft > 0) {
                        placesLeftContainer.setVisibility(View.VISIBLE);
                        // The badge is capped at 99. With a maximum of 150 and 20 participants,
                        // 130 places are left and the badge reads 99+, while 90 places left reads
                        // 90.
                        placesLeftIconText.setText(placesLeft > 99 ? "99+" : String.valueOf(placesLeft));
                        placesLeftDisclaimerContainer.setVisibility(View.GONE);
                    } else {
                        placesLeftDisclaimerContainer.setVisibility(View.VISIBLE);
                        placesLeftContainer.setVisibility(View.GONE);
                        // These calls come after setupNormalColors has tinted the button, so the
                        // grey and the disabling override the track color.
                        addToScheduleButton.setTextColor(Color.GRAY);
                        addToScheduleButton.setEnabled(false);
                    }
                }
            } else {
                placesLeftContainer.setVisibility(View.GONE);
                placesLeftDisclaimerContainer.setVisibility(View.GONE);
            }

            // The row is only ever turned on here. With no URL its visibility is left unchanged.
            if (!TextUtils.isEmpty(session.getWebsiteUrl())) {
                websiteContainer.setVisibility(View.VISIBLE);
                websiteText.setText(session.getWebsiteUrl());
            }

            setupExternalLocation(session);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Tags are cleared first so that repeated redraws do not stack duplicate rows. The
            // speakers container is cleared the same way below.
            tagsContainer.removeAllViews();
            if (session.getTags() != null) {
                for (EventProgramItemTag tag : session.getTags()) {
                    View tagView = inflater.inflate(R.layout.item_session_tag, null);

                    TextView tagTitleTextView = (TextView) tagView.findViewById(R.id.tag_title);
                    TextView tagTextTextView = (TextView) tagView.findViewById(R.id.tag_text);

                    tagTitleTextView.setText(tag.getTagKey());
                    tagTextTextView.setText(tag.getTag());

                    tagsContainer.addView(tagView);
                    FontContainer.setFont(App.latoBold, tagTitleTextView);
                    FontContainer.setFont(App.latoRegular, tagTextTextView);
                }
            }
            updateContentButton();
            updateLiveStreamButton();

            // Computed once and used to tint every speaker row's arrow.
            int trackColor = UIUtils.getTrackColor(session);

            speakersContainer.removeAllViews();
            if (session.getSpeakers() != null) {
                for (final User user : session.getSpeakers()) {
                    View speakerView = inflater.inflate(R.layout.item_session_speakers, null);
                    TextView nameTextView = (TextView) speakerView.findViewById(R.id.name);
                    TextView infoTextView = (TextView) speakerView.findViewById(R.id.info);
                    ImageView imageView = (ImageView) speakerView.findViewById(R.id.image);
                    ImageView arrowIcon = (ImageView) speakerView.findViewById(R.id.arrow_icon);

                    UIUtils.setImageTint(arrowIcon, trackColor);
                    nameTextView.setText(user.getName());
                    infoTextView.setText(user.getHeadline());
                    // Speakers without a picture URL get the local placeholder image with no
                    // rounding.
                    if (!TextUtils.isEmpty(user.getPictureUrl())) {
                        App.loadImage(imageView, user.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS, true);
                    } else {
                        App.loadImage(imageView, R.drawable.image_placeholder, App.IMAGE_TRANSFORM_TYPE.NONE, true);
                    }

                    FontContainer.setFont(App.latoRegular, nameTextView, infoTextView);
                    // Tapping a speaker row opens that user's profile panel by id.
                    speakerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainFragmentActivity.showSimpleProfileDialogFromRight(user.getId());
                        }
                    });

                    speakersContainer.addView(speakerView);
                }
            }
            // The panel is hidden when nothing was added, which includes a null speaker list.
            speakersPanel.setVisibility(speakersContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        }

        // The line count is only known after layout, so it is read 100 ms later. A description of,
        // say, 5 lines is cut to 3 with an ellipsis and shows the "show more" label. One of 3
        // lines or fewer is left untouched.
        this.description.postDelayed(new Runnable() {
            @Override
            public void run() {
                int lines = SessionDetailsFragment.this.description.getLineCount();
                if (lines > 3) {
                    descriptionShowMore.setVisibility(View.VISIBLE);
                    SessionDetailsFragment.this.description.setMaxLines(3);
                    SessionDetailsFragment.this.description.setEllipsize(TextUtils.TruncateAt.END);
                    Log.e("SHOWMORE!", "lines=" + lines);
                }
            }
        }, 100);

        // The wave notice and the sponsor row are set last, after the session-only section.
        updateForWaveSessionIfNeeded();
        updateForSponsor();
    }

    /**
     * Maximum minus participants, floored at 0, or -1 when either value is null. With a maximum of
     * 50 and 53 participants the result is 0. Callers that check for 0 therefore treat an unknown
     * count as not full.
     */
    private int getPlacesLeft() {

        if (session.getMaxParticipants() != null && session.getParticipantsCount() != null) {
            return Math.max(0, session.getMaxParticipants() - session.getParticipantsCount());
        }
        return -1;

    }

    /**
     * Shows the sponsor row only once the sponsor event has arrived. The sponsor name takes the
     * session's track color, and the logo loads from the sponsor's image.
     */
    private void updateForSponsor() {

        if (sponsor == null) {
            sessionSponsorContainer.setVisibility(View.GONE);

            return;
        }

        sessionSponsorContainer.setVisibility(View.VISIBLE);

        int trackColor = UIUtils.getTrackColor(session);

        sessionSponsorName.setText(sponsor.getTitle());
        sessionSponsorName.setTextColor(trackColor);
        App.loadImage(sessionSponsorLogo, sponsor.getImage(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.NONE, true);
    }

    /**
     * Does nothing until a sponsor is loaded. After that it opens the profile of the sponsor's
     * user id.
     */
    @OnClick(R.id.session_sponsor_container)
    public void onSponsorClicked() {

        if (sponsor != null) {
            MainFragmentActivity.showProfileDialog(sponsor.getmUserId());
        }
    }

    /**
     * Without a session the notice keeps its previous visibility.
     */
    private void updateForWaveSessionIfNeeded() {

        if (session == null) {
            return;
        }

        if (session.isWaveSession()) {
            waveSessionContainer.setVisibility(View.VISIBLE);
        } else {
            waveSessionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the icons and accent texts with the session's track color, then sets the plain labels
     * to charcoal grey. websiteText receives both colors, and the later grey is the one that
     * stays.
     */
    private void setupNormalColors() {
        int trackColor = UIUtils.getTrackColor(session);
        int textColor = getResources().getColor(R.color.charcoal_grey);

        UIUtils.setBackgroundDrawableTint(trackIcon, trackColor);
        UIUtils.setImageTint(timeIcon, trackColor);
        UIUtils.setImageTint(locationIcon, trackColor);
        UIUtils.setImageTint(arrowIcon, trackColor);
        UIUtils.setImageTint(websiteIcon, trackColor);
        UIUtils.setImageTint(locationIconArrow, trackColor);
        UIUtils.setImageTint(downloadableContentIcon, trackColor);

        participantsTitle.setTextColor(trackColor);
        descriptionShowMore.setTextColor(trackColor);
        placesLeftIconText.setTextColor(trackColor);
        websiteText.setTextColor(trackColor);
        addToScheduleButton.setTextColor(trackColor);
        removeFromScheduleButton.setTextColor(trackColor);
        downloadableContentText.setTextColor(trackColor);

        UIUtils.setBackgroundDrawableTint(placesLeftIconText, trackColor);
        UIUtils.setProgressBackgroundGlobalTintAPI21(progress, trackColor);
        UIUtils.setListTint(scrollView, trackColor);

        websiteText.setTextColor(textColor);
        trackName.setTextColor(textColor);
        location.setTextColor(textColor);
        time.setTextColor(textColor);
        placesLeftText.setTextColor(textColor);
        date.setTextColor(textColor);
    }

    /**
     * Uses the track color lightened by 0.2 for icons and accents and grey for labels, and
     * disables both schedule buttons.
     */
    private void setupDisabledColors() {
        int trackColor = UIUtils.getTrackColor(session);
        trackColor = UIUtils.lighten(trackColor, 0.2);

        UIUtils.setBackgroundDrawableTint(trackIcon, trackColor);
        UIUtils.setImageTint(timeIcon, trackColor);
        UIUtils.setImageTint(locationIcon, trackColor);
        UIUtils.setImageTint(arrowIcon, trackColor);
        UIUtils.setImageTint(websiteIcon, trackColor);
        UIUtils.setImageTint(locationIconArrow, trackColor);
        UIUtils.setImageTint(downloadableContentIcon, trackColor);

        descriptionShowMore.setTextColor(trackColor);
        placesLeftIconText.setTextColor(trackColor);
        websiteText.setTextColor(trackColor);
        addToScheduleButton.setTextColor(Color.GRAY);
        addToScheduleButton.setEnabled(false);
        removeFromScheduleButton.setEnabled(false);
        downloadableContentText.setTextColor(trackColor);

        UIUtils.setBackgroundDrawableTint(placesLeftIconText, trackColor);
        UIUtils.setProgressBackgroundGlobalTintAPI21(progress, trackColor);
        UIUtils.setListTint(scrollView, trackColor);

        participantsTitle.setTextColor(Color.GRAY);
        websiteText.setTextColor(Color.GRAY);
        trackName.setTextColor(Color.GRAY);
        location.setTextColor(Color.GRAY);
        time.setTextColor(Color.GRAY);
        placesLeftText.setTextColor(Color.GRAY);
        date.setTextColor(Color.GRAY);
    }

    /**
     * The content row is shown only when the session has a downloadable-content URL.
     */
    private void updateContentButton() {
        if (TextUtils.isEmpty(session.getDownloadableContentUrl())) {
            downloadableContentContainer.setVisibility(View.GONE);
        } else {
            downloadableContentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks which video URL the button opens. Before the session's end time a livestream URL wins,
     * with the recording as fallback. After the end time only a recording counts, and the button
     * is hidden otherwise. For example, a session that has not yet ended, with no livestream and
     * with a recording, shows the recording label.
     */
    private void updateLiveStreamButton() {

        if (TextUtils.isEmpty(session.getLivestreamVideoUrl()) && TextUtils.isEmpty(session.getRecordingVideoUrl())) {
            liveVideoButton.setVisibility(View.GONE);
            return;
        }

        liveVideoButton.setVisibility(View.VISIBLE);
        // The end time is stored in seconds and is scaled to compare with the current time in
        // milliseconds.
        if (session.getDateEnd() * 1000L > System.currentTimeMillis()) {
            if (!TextUtils.isEmpty(session.getLivestreamVideoUrl())) {
                setupVideoButtonForLivestream();
            } else {
                setupVideoButtonForRecording();
            }
        } else {
            if (!TextUtils.isEmpty(session.getRecordingVideoUrl())) {
                setupVideoButtonForRecording();
            } else {
                liveVideoButton.setVisibility(View.GONE);
            }
        }


        // The tint is applied even when the button was just hidden. With no places left the button
        // is disabled and tinted grey, matching the guard in onLiveVideoClick.
        int trackColor = UIUtils.getTrackColor(session);
        UIUtils.setBackgroundDrawableTint(liveVideoButton, trackColor);
        liveVideoButton.setEnabled(true);

        if (getPlacesLeft() == 0) {
            liveVideoButton.setEnabled(false);
            UIUtils.setBackgroundDrawableTint(liveVideoButton, Color.GRAY);
        }
    }

    /**
     * The URL is kept in the button's tag, which onLiveVideoClick reads back.
     */
    private void setupVideoButtonForLivestream() {
        liveVideoButtonText.setText(App.data.getTranslation().watchLiveStream);
        liveVideoButton.setTag(session.getLivestreamVideoUrl());
    }

    private void setupVideoButtonForRecording() {
        liveVideoButtonText.setText(App.data.getTranslation().watchSessionRecording);
        liveVideoButton.setTag(session.getRecordingVideoUrl());
    }

    /**
     * Ignores the tap without a session or content URL. Otherwise it opens the URL in the in-app
     * web page, titled with the translated label.
     */
    @OnClick(R.id.downloadable_content_container)
    public void onContentDownloadClick(View view) {

        if (session == null || TextUtils.isEmpty(session.getDownloadableContentUrl())) {
            return;
        }

        MainFragmentActivity.openWebPage(session.getDownloadableContentUrl(), App.data.getTranslation().getSessionContent, "getSessionContent");
    }

    /**
     * Opens the URL stored in the live video button's tag by the setupVideoButton methods. Any
     * failure to start the viewer, such as no app handling the URL, shows the translated error.
     */
    @OnClick(R.id.live_video_button)
    public void onLiveVideoClick(View view) {

        // Only a known full session blocks the tap. An unknown count returns -1 and does not block
        // it.
        if (getPlacesLeft() == 0) {
            return;
        }
        String url = (String) view.getTag();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            showAndLogError(App.data.getTranslation().watchLiveStreamError);
        }
    }

    /**
     * The floor-plan arrow appears only when floor plans are enabled, the container has a venue id
     * and the session has a floor-plan location. It is only ever turned on here, never hidden.
     */
    private void setupExternalLocation(EventProgramItem session) {

        boolean externalLocationExists = App.data.getContainer() != null && !TextUtils.isEmpty(App.data.getContainer().getFloorplanVenueId());
        boolean hasLocation = !TextUtils.isEmpty(session.getFloorplanLocationId());

        if (Properties.getInstance().isFloorPlansEnabled() && externalLocationExists && hasLocation) {
            locationIconArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeats setupExternalLocation's check, so tapping a location with no arrow does nothing.
     */
    @OnClick(R.id.location)
    public void onLocationClick() {

        if (session == null) {
            return;
        }

        boolean externalLocationExists = App.data.getContainer() != null && !TextUtils.isEmpty(App.data.getContainer().getFloorplanVenueId());
        boolean hasLocation = !TextUtils.isEmpty(session.getFloorplanLocationId());

        if (Properties.getInstance().isFloorPlansEnabled() && externalLocationExists && hasLocation) {
            openFloorPlan(session.getFloorplanLocationId());
        }
    }

    private void openFloorPlan(String fpLocationId) {

        FloorplanActivity.showMapActivity(getActivity(), fpLocationId);
    }

    /**
     * Picks the English ordinal suffix from the day of the month. Days 11 to 18 take th. Other
     * days use their last digit: 22 gives 2 and nd, 31 gives 1 and st, 13 gives th, and 19 gives 9
     * and th.
     */
    public String getFormattedDate(Date date) {

        SimpleDateFormat dateFormatter;

        // The day is read in the zone that the formatter below prints it in.
        Calendar cal = Calendar.getInstance(TextUtils.isEmpty(session.getTimezone()) || App.shouldShowMeetingTimeInLocalTimezone()
                ? TimeZone.getDefault() : TimeZone.getTimeZone(session.getTimezone()));
        cal.setTime(date);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        if (dayOfMonth > 10 && dayOfMonth < 19) {
            dateFormatter = new SimpleDateFormat("EEEE MMMM, dd'th'");
        } else {
            dayOfMonth = dayOfMonth % 10;
            switch (dayOfMonth) {
                case 1:
                    dateFormatter = new SimpleDateFormat("EEEE MMMM, dd'st'");
                    break;
                case 2:
                    dateFormatter = new SimpleDateFormat("EEEE MMMM, dd'nd'");
                    break;
                case 3:
                    dateFormatter = new SimpleDateFormat("EEEE MMMM, dd'rd'");
                    break;
                default:
                    dateFormatter = new SimpleDateFormat("EEEE MMMM, dd'th'");
            }
        }

        // With no session timezone the formatter keeps the device's default zone.
        if (!TextUtils.isEmpty(session.getTimezone())) {
            if (App.shouldShowMeetingTimeInLocalTimezone()) {
                dateFormatter.setTimeZone(TimeZone.getDefault());
            } else {
                dateFormatter.setTimeZone(TimeZone.getTimeZone(session.getTimezone()));
            }
        }

        return dateFormatter.format(date);
    }

    @OnClick(R.id.description_show_more)
    public void onShowMoreClicked(View view) {
        // 1000 lines lifts the 3-line limit set by the delayed check in refreshUI, and clearing
        // the ellipsis shows the full text.
        description.setMaxLines(1000);
        description.setEllipsize(null);
        descriptionShowMore.setVisibility(View.GONE);
    }

    @OnClick(R.id.toolbar_back_arrow_container)
    public void onBackClicked(View view) {
        // Back goes through the activity's own back handling.
        MainFragmentActivity.getInstance().onBackPressed();
    }

    /**
     * The progress bar takes the button's place until a SessionAddedEvent,
     * SessionLimitReachedEvent or ApiCallFailedEvent arrives.
     */
    @OnClick(R.id.add_to_schedule_button)
    public void onAddToScheduleClick(View view) {
        progress.setVisibility(View.VISIBLE);
        addToScheduleButton.setVisibility(View.GONE);
        EventProgramEndpoint.addToSchedule(sessionId, true);
    }

    @Subscribe
    public void onSessionAdded(SessionAddedEvent event) {
        progress.setVisibility(View.GONE);
        if (session != null && session.getId().equals(event.getSessionId())) {
            session.setIsAttending(1);
            if (session.getParticipantsCount() != null) {
                session.setParticipantsCount(session.getParticipantsCount() + 1);
            }
        }
        refreshUI();
    }

    @Subscribe
    public void onSessionRemoved(SessionRemovedEvent event) {
        progress.setVisibility(View.GONE);
        if (session != null && session.getId().equals(event.getSessionId())) {
            session.setIsAttending(0);
            // The count is floored at 0 so a remove can never make it negative. An unknown count
            // stays unknown.
            if (session.getParticipantsCount() != null) {
                session.setParticipantsCount(Math.max(0, session.getParticipantsCount() - 1));
            }
        }
        refreshUI();
    }

    /**
     * The progress bar replaces the remove button until a SessionRemovedEvent or
     * ApiCallFailedEvent arrives.
     */
    @OnClick(R.id.remove_from_schedule_button)
    public void onRemoveFromScheduleClick(View view) {
        progress.setVisibility(View.VISIBLE);
        removeFromScheduleButton.setVisibility(View.GONE);
        EventProgramEndpoint.removeFromSchedule(sessionId);
    }

    /**
     * Reacts only to failed add or remove requests. The redraw restores the buttons from the
     * unchanged session, and refreshUI hides the progress bar again whenever it gets past its
     * early returns.
     */
    @Subscribe
    public void onApiError(ApiCallFailedEvent event) {

        if ("TAG_ADD_SESSION_REQUEST".equals(event.getTag()) || "TAG_REMOVE_SESSION_REQUEST".equals(event.getTag())) {
            progress.setVisibility(View.VISIBLE);
            refreshUI();
            MainFragmentActivity.getInstance().showAndLogError("Something went wrong. Please try again later");
        }
    }

    /**
     * Brings back the add button that the click hid, without a redraw, so the session's attending
     * state is unchanged.
     */
    @Subscribe
    public void onSessionLimitReached(SessionLimitReachedEvent event) {
        progress.setVisibility(View.GONE);
        addToScheduleButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the session after a rating is saved, so its rating state and the sponsor are fetched
     * again.
     */
    @Subscribe
    public void onRatingSent(RatingSavedEvent event) {
        getData();
    }

    /**
     * The website row only becomes visible when a session has a URL. The session name is passed as
     * both the page title and the second argument.
     */
    @OnClick(R.id.website_container)
    public void onWebsiteClick() {

        MainFragmentActivity.openWebPage(session.getWebsiteUrl(), session.getName(), session.getName());
    }
}
