/*
 * Binds a rating panel inside a given view and fills it for either a meeting or an attended event
 * session, showing it once the item's end time has passed. setMeeting or setSession records the
 * current item, its id string and the isMeeting flag, then chooses between the three rating
 * buttons and a summary of feedback the current user already gave. Button taps either open
 * ExtendedFeedbackDialog (when a meeting was stored) or highlight the chosen button, grey out the
 * other two and send the choice through RatingsEndpoint. The very first rating stored in app data
 * shows MeetingRatingDialog instead and sends nothing. Construct the panel first, then call
 * setMeeting or setSession before any tap, because clicks read meetingOrSessionId.
 */
package com.zenredor.menu.meetings;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.dialog.ExtendedFeedbackDialog;
import com.zenredor.dialog.MeetingRatingDialog;
import com.zenredor.networking.RatingsEndpoint;
import com.zenredor.util.FontContainer;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.Meeting;

import java.util.Date;
import java.util.List;

/**
 * Holds the bound views plus the state of the item last passed to setMeeting or setSession; one
 * instance is reused across calls, so later calls override earlier ones.
 */
public class RatingButtonsContainer {

    /**
     * Whole panel: it is hidden for null items, and its context is used to open both dialogs.
     */
    @Bind(R.id.rating_buttons_container)
    View topLevelContainer;

    /**
     * Swapped with alreadyExistingFeedbackContainer: exactly one of the two is visible after
     * updateUIForMeetingFeedback.
     */
    @Bind(R.id.buttons_and_title_container)
    ViewGroup buttonsAndTitleContainer;

    @Bind(R.id.rating_buttons_bad_container)
    View ratingButtonsBadContainer;
    @Bind(R.id.rating_buttons_bad_icon)
    ImageView ratingButtonsBadIcon;
    @Bind(R.id.rating_buttons_bad_text)
    TextView ratingButtonsBadText;

    @Bind(R.id.rating_buttons_good_container)
    View ratingButtonsGoodContainer;
    @Bind(R.id.rating_buttons_good_icon)
    ImageView ratingButtonsGoodIcon;
    @Bind(R.id.rating_buttons_good_text)
    TextView ratingButtonsGoodText;

    @Bind(R.id.rating_buttons_didnt_happen_container)
    View ratingButtonsDidntHappenContainer;
    @Bind(R.id.rating_buttons_didnt_happen_icon)
    ImageView ratingButtonsDidntHappenIcon;
    @Bind(R.id.rating_buttons_didnt_happen_text)
    TextView ratingButtonsDidntHappenText;

    @Bind(R.id.rating_buttons_title)
    TextView ratingButtonsTitle;
    @Bind(R.id.rating_buttons_subtitle)
    TextView ratingButtonsSubtitle;

    /**
     * Visible only for a meeting whose feedback code is 0, 1 or 2; setSession always hides it.
     */
    @Bind(R.id.already_existing_feedback_container)
    ViewGroup alreadyExistingFeedbackContainer;

    @Bind(R.id.feedback_label)
    TextView feedbackLabel;
    @Bind(R.id.feedback_value)
    TextView feedbackValue;
    @Bind(R.id.existing_feedback_icon)
    ImageView existingFeedbackIcon;
    @Bind(R.id.existing_feedback_icon_arrow)
    ImageView existingFeedbackIconArrow;

    @Bind(R.id.extended_feedback_label)
    TextView extendedFeedbackLabel;
    @Bind(R.id.extended_feedback_value)
    TextView extendedFeedbackValue;

    @Bind(R.id.extended_feedback_container)
    ViewGroup extendedFeedbackContainer;


    /**
     * The click handlers branch on whether this is non-null, not on isMeeting; setSession does not
     * reset it.
     */
    private Meeting meeting;
    private EventProgramItem session;

    /**
     * Id of the current item as a string, sent to RatingsEndpoint and MeetingRatingDialog.
     */
    private String meetingOrSessionId;
    /**
     * True after setMeeting and false after setSession; passed to MeetingRatingDialog.
     */
    private boolean isMeeting;

    /**
     * Read once in init: the light grey tints unchosen buttons, and the charcoal grey restores the
     * chosen one's text.
     */
    private int lightGreyColor;
    private int textGreyColor;

    private Integer existingFeedback;

    public RatingButtonsContainer(View view) {
        init(view);
    }

    private void init(View view) {
        ButterKnife.bind(this, view);

        FontContainer.setFont(App.latoBold, ratingButtonsTitle, ratingButtonsBadText, ratingButtonsGoodText, ratingButtonsDidntHappenText);
        FontContainer.setFont(App.latoRegular, ratingButtonsSubtitle);

        ratingButtonsBadText.setText(App.data.getTranslation().ratingButtonsBad);
        ratingButtonsGoodText.setText(App.data.getTranslation().ratingButtonsGood);
        ratingButtonsDidntHappenText.setText(App.data.getTranslation().ratingButtonsDidntHappen);

        ratingButtonsTitle.setText(App.data.getTranslation().ratingButtonsMeetingTitle);
        ratingButtonsSubtitle.setText(App.data.getTranslation().ratingButtonsMeetingSubtitle);

        feedbackLabel.setText(App.data.getTranslation().existingFeedbackTitle);
        extendedFeedbackLabel.setText(App.data.getTranslation().existingExtendedFeedbackTitle);

        lightGreyColor = App.getInstance().getResources().getColor(R.color.pale_grey);
        textGreyColor = App.getInstance().getResources().getColor(R.color.charcoal_grey);
    }

    public void setMeeting(Meeting meeting) {
        Log.e("TAG", "MEETING setMeeting()");
        if (meeting == null) {
            topLevelContainer.setVisibility(View.GONE);
            return;
        }

        // Visibility only changes when the meeting has a known end date
        if (meeting.getDateEnd() > 0) {
            // dateEnd is in seconds and Date expects milliseconds, so 3600 becomes 3,600,000 ms.
            Date meetingEndDate = new Date(meeting.getDateEnd() * 1000);
            // A meeting counts as expired only if it is scheduled and now is past its end. When
            // dateEnd is 0 or less, the visibility left by the previous call stays.
            boolean expired = meeting.isScheduled() && System.currentTimeMillis() > meetingEndDate.getTime();
            topLevelContainer.setVisibility(expired ? View.VISIBLE : View.GONE);
        }

        this.meeting = meeting;
        this.meetingOrSessionId = String.valueOf(meeting.getMeetingId());
        this.isMeeting = true;

        String otherUserName;
        // Picks the other participant: if the current user is the recipient, the title names the
        // requestor, otherwise the recipient.
        if (meeting.getRecipientId() == App.getCurrentUserId()) {
            otherUserName = meeting.getRequestor();
        } else
            otherUserName = meeting.getRecipient();

        // otherUserName must be non-null here, because String.replace throws NullPointerException
        // on a null replacement.
        ratingButtonsTitle.setText(App.data.getTranslation().ratingButtonsMeetingTitle.replace("[user_name]", otherUserName));
        ratingButtonsSubtitle.setVisibility(View.VISIBLE);

        // Both lookups are keyed by the current user's id as a string, so the panel shows only
        // that user's feedback.
        updateUIForMeetingFeedback(meeting.getFeedback(App.getCurrentUserIdString()), meeting.getExtendedFeedbackIds(App.getCurrentUserIdString()));
    }

    @OnClick(R.id.rating_buttons_good_container)
    public void onRatingLikeClick() {
        // For a meeting, all three buttons open the same extended dialog, and the tapped choice is
        // not used here. Without a meeting, the tap highlights the choice and sends it.
        if (this.meeting != null) {
            openExtendedFeedbackDialog();
        } else {
            // checkIfFirstTime returns true when it showed its dialog; in that case this first tap
            // is consumed and no rating is sent or highlighted.
            if (!checkIfFirstTime()) {
                updateUIAnsweredLike();
                RatingsEndpoint.sendRatingLiked(meetingOrSessionId, false);
            }
        }
    }

    @OnClick(R.id.rating_buttons_didnt_happen_container)
    public void onRatingNoMeetingClick() {
        if (this.meeting != null) {
            openExtendedFeedbackDialog();
        } else {
            if (!checkIfFirstTime()) {
                updateUIAnsweredDidntHappen();
                RatingsEndpoint.sendRatingMeetingDidntHappen(meetingOrSessionId, false);
            }
        }
    }

    @OnClick(R.id.rating_buttons_bad_container)
    public void onRatingDislikeClick() {
        if (this.meeting != null) {
            openExtendedFeedbackDialog();
        } else {
            if (!checkIfFirstTime()) {
                updateUIAnsweredDislike();
                RatingsEndpoint.sendRatingDisliked(meetingOrSessionId, false);
            }
        }
    }

    /**
     * This container is shown only after setMeeting, so the dialog gets the stored meeting.
     */
    @OnClick(R.id.already_existing_feedback_container)
    public void onExistingFeedbackClick() {
        openExtendedFeedbackDialog();
    }

    /**
     * The chosen button is restored and the other two are greyed, so repeated taps on different
     * buttons always leave exactly one highlighted.
     */
    private void updateUIAnsweredLike() {
        restoreGoodButton();
        greyOutDidntHappenButton();
        greyOutBadButton();
    }

    private void updateUIAnsweredDislike() {
        restoreBadButton();
        greyOutGoodButton();
        greyOutDidntHappenButton();
    }

    private void updateUIAnsweredDidntHappen() {
        restoreDidntHappenButton();
        greyOutGoodButton();
        greyOutBadButton();
    }

    public void setSession(EventProgramItem session) {
        // Null or non-attended sessions only hide the panel; all fields keep the values of the
        // previous item.
        if (session == null || !session.isAttending()) {
            topLevelContainer.setVisibility(View.GONE);
            return;
        }

        // Visibility only changes when the session has a known end date
        if (session.getDateEnd() > 0) {
            Date sessionEndDate = new Date(session.getDateEnd() * 1000);
            boolean expired = System.currentTimeMillis() > sessionEndDate.getTime();
            topLevelContainer.setVisibility(expired ? View.VISIBLE : View.GONE);
        }

        this.session = session;
        this.meetingOrSessionId = String.valueOf(session.getId());
        this.isMeeting = false;

        // Falls back to getSessionName when getName is null; if both are null, replace throws.
        ratingButtonsTitle.setText(App.data.getTranslation().ratingButtonsSessionTitle.replace("[session_name]", session.getName() != null ? session.getName() : session.getSessionName()));
        ratingButtonsSubtitle.setVisibility(View.GONE);

        // Sessions never show the feedback summary; any earlier rating is shown only through
        // button highlighting.
        alreadyExistingFeedbackContainer.setVisibility(View.GONE);

        updateUIForSessionFeedback(session.getFeedback());
    }

    /**
     * Codes 0 to 2 show the summary and hide the buttons; null or any other value, such as 3 or
     * -1, shows the buttons instead.
     */
    private void updateUIForMeetingFeedback(Integer feedback, List<Integer> extendedFeedbackIds) {
        this.existingFeedback = feedback;
        if (feedback == null) {
            buttonsAndTitleContainer.setVisibility(View.VISIBLE);
            alreadyExistingFeedbackContainer.setVisibility(View.GONE);
        } else if (feedback < 0 || feedback > 2) {
            buttonsAndTitleContainer.setVisibility(View.VISIBLE);
            alreadyExistingFeedbackContainer.setVisibility(View.GONE);
        } else {
            buttonsAndTitleContainer.setVisibility(View.GONE);
            alreadyExistingFeedbackContainer.setVisibility(View.VISIBLE);
            configureForFeedback(feedback, extendedFeedbackIds);
        }
    }

    private void updateUIForSessionFeedback(Integer feedback) {

        if (feedback == null)
            return;

        // Same codes as meetings: 1 dislike, 2 like, 0 didn't happen. Null or any other value
        // returns without changing the styling, so highlighting from an earlier item stays.
        switch (feedback) {
            // Dislike
            case 1:
                updateUIAnsweredDislike();
                break;

            // Like
            case 2:
                updateUIAnsweredLike();
                break;

            // Didn't Happen
            case 0:
                updateUIAnsweredDidntHappen();
                break;
        }
    }

    /**
     * The listed text comes from the meeting's extended feedback strings for the current user, not
     * from the extendedFeedbackIds parameter; meeting must already be stored, which setMeeting
     * does before calling here.
     */
    private void configureForFeedback(int feedback, List<Integer> extendedFeedbackIds) {
        List<String> feedbackValues = meeting.getExtendedFeedbackStrings(App.getCurrentUserIdString());

        switch (feedback) {
            // Dislike
            case 1:
                feedbackValue.setText(App.data.getTranslation().ratingButtonsBad);
                existingFeedbackIcon.setImageResource(R.drawable.rating_button_dislike_red);
                break;

            // Like
            case 2:
                feedbackValue.setText(App.data.getTranslation().ratingButtonsGood);
                existingFeedbackIcon.setImageResource(R.drawable.rating_button_like_green);
                break;

            // Didn't Happen
            case 0:
                feedbackValue.setText(App.data.getTranslation().ratingButtonsDidntHappen);
                existingFeedbackIcon.setImageResource(R.drawable.rating_button_no_meeting_grey);
                break;
        }

        // Joins the extended feedback strings with ", " between items, e.g. ["Late", "Short"]
        // becomes "Late, Short"; an empty list gives an empty text.
        StringBuilder sb = new StringBuilder();

        for (String value : feedbackValues) {
            sb.append(value);

            if (feedbackValues.indexOf(value) < feedbackValues.size() - 1) {
                sb.append(", ");
            }
        }

        extendedFeedbackValue.setText(sb.toString());
    }

    /**
     * Shows the rating dialog on the first rating ever and returns whether it was shown.
     */
    public boolean checkIfFirstTime() {
        // The flag is cleared and saved asynchronously right after the dialog opens, so later taps
        // send ratings directly.
        boolean result = App.data.isFirstTimeRating();
        if (result) {
            new MeetingRatingDialog(topLevelContainer.getContext(), isMeeting, meetingOrSessionId).show();

            // Save flag after first time
            App.data.setFirstTimeRating(false);
            App.getInstance().saveDataAsync();
        }

        return result;
    }

    /**
     * Passes the stored meeting field, which is set only by setMeeting.
     */
    public void openExtendedFeedbackDialog() {
        new ExtendedFeedbackDialog(topLevelContainer.getContext(), meeting).show();
    }

    /**
     * Greying tints the icon and text light grey; the restore methods below remove the tint and
     * reset the text to charcoal grey.
     */
    private void greyOutGoodButton() {
        UIUtils.setImageTint(ratingButtonsGoodIcon, lightGreyColor);
        ratingButtonsGoodText.setTextColor(lightGreyColor);
    }

    private void greyOutBadButton() {
        UIUtils.setImageTint(ratingButtonsBadIcon, lightGreyColor);
        ratingButtonsBadText.setTextColor(lightGreyColor);
    }

    private void greyOutDidntHappenButton() {
        UIUtils.setImageTint(ratingButtonsDidntHappenIcon, lightGreyColor);
        ratingButtonsDidntHappenText.setTextColor(lightGreyColor);
    }

    private void restoreGoodButton() {
        UIUtils.removeImageTint(ratingButtonsGoodIcon);
        ratingButtonsGoodText.setTextColor(textGreyColor);
    }

    private void restoreBadButton() {
        UIUtils.removeImageTint(ratingButtonsBadIcon);
        ratingButtonsBadText.setTextColor(textGreyColor);
    }

    private void restoreDidntHappenButton() {
        UIUtils.removeImageTint(ratingButtonsDidntHappenIcon);
        ratingButtonsDidntHappenText.setTextColor(textGreyColor);
    }
}
