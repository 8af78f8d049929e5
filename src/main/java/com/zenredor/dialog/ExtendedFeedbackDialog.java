/*
 * Shows a dialog where the current user rates a meeting as good (2), bad (1) or didn't happen (0),
 * picks extended feedback items for that rating, and submits both. Construction reads the user's
 * earlier rating and item ids from the Meeting, binds the views and starts an asynchronous request
 * for the item list. The result comes back through EventBus events, which reach the dialog only
 * while it is registered between onStart and onStop. The load result, an item toggle and a change
 * of rating all go through refreshExtendedFeedback, which recolours the rating buttons and
 * rebuilds the item views from feedbackItems, preSelectedValue and selectedFeedbackItems.
 */
package com.zenredor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.feedback.ExtendedFeedbackItemsLoadedEvent;
import com.zenredor.networking.RatingsEndpoint;
import com.zenredor.util.FontContainer;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.ExtendedFeedbackItem;
import com.zenredor.util.retrofit.models.Meeting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ExtendedFeedbackDialog extends Dialog {

	private Meeting meeting;
	/**
	 * -1 means no rating chosen yet; the click handlers set 0, 1 or 2. The value is both the
	 * rating sent on submit and the feedback_score that items must match to be shown.
	 */
	private int preSelectedValue = -1;

	@Bind(R.id.content_container) ViewGroup contentContainer;
	@Bind(R.id.progress) ProgressBar progress;
	@Bind(R.id.rating_buttons_bad_icon) ImageView ratingButtonsBadIcon;
	@Bind(R.id.rating_buttons_didnt_happen_icon) ImageView ratingButtonsDidntHappenIcon;
	@Bind(R.id.rating_buttons_good_icon) ImageView ratingButtonsGoodIcon;
	@Bind(R.id.rating_buttons_bad_text) TextView ratingButtonsBadText;
	@Bind(R.id.rating_buttons_didnt_happen_text) TextView ratingButtonsDidntHappenText;
	@Bind(R.id.rating_buttons_good_text) TextView ratingButtonsGoodText;
	@Bind(R.id.title) TextView title;
	@Bind(R.id.description) TextView description;
	@Bind(R.id.extended_feedback_options_container) ViewGroup feedbackOptionsContainer;
	@Bind(R.id.button_skip) Button skipButton;
	@Bind(R.id.button_submit) Button submitButton;

	/**
	 * Chooses between the meeting and the session wording of the description in setTranslations.
	 */
	private boolean isMeeting = true;
	private int textGreyColor;
	private int lightGreyColor;
	private Collection<String> otherPartyTypeIds;
	private List<ExtendedFeedbackItem> feedbackItems = new ArrayList<>();
	/**
	 * Holds the items the user has toggled on. It is cleared whenever the rating changes, because
	 * only items whose score matches the rating are drawn, and an item left over from another
	 * rating would be submitted without being visible.
	 */
	private List<ExtendedFeedbackItem> selectedFeedbackItems = new ArrayList<>();

	public ExtendedFeedbackDialog(Context context, Meeting meeting) {
		super(context, R.style.DialogPointOfOriginStyleBottom);
		// The layout has to be set before init, because ButterKnife.bind inside init looks the
		// views up in it.
		setContentView(R.layout.dialog_meeting_rating_extended_feedback);

		this.meeting = meeting;

		init();
	}

	private void init() {
		// Seeds the rating from the current user's earlier answer, so that answer shows as
		// highlighted once the UI is refreshed.
		preSelectedValue = meeting.getFeedback(App.getCurrentUserIdString());
		otherPartyTypeIds = meeting.getOtherPartyTypeIds(App.getCurrentUserIdString());

		// The window fills the width and wraps its height. The gravity set next centres the
		// dialog, whatever placement the style gives it.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.gravity = Gravity.CENTER;
		getWindow().setAttributes(windowParams);

		textGreyColor = App.getInstance().getResources().getColor(R.color.charcoal_grey);
		lightGreyColor = App.getInstance().getResources().getColor(R.color.pale_grey);

		// Binding has to come before setTranslations and setFont, since both use the bound views.
		ButterKnife.bind(this);

		// setup translations
		setTranslations();

		// setup fonts
		FontContainer.setFont(App.latoBold, title, skipButton, submitButton, ratingButtonsBadText, ratingButtonsDidntHappenText, ratingButtonsGoodText);
		FontContainer.setFont(App.latoRegular, description);

		loadData();
	}

	private void loadData() {
		// show the progress and hide the form
		progress.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the form's layout space reserved while the spinner
		// shows.
		contentContainer.setVisibility(View.INVISIBLE);

		// load the available feedback items
		RatingsEndpoint.getExtendedFeedbackItems(otherPartyTypeIds);
	}

	private void setTranslations() {
		ratingButtonsBadText.setText(App.data.getTranslation().ratingButtonsBad);
		ratingButtonsGoodText.setText(App.data.getTranslation().ratingButtonsGood);
		ratingButtonsDidntHappenText.setText(App.data.getTranslation().ratingButtonsDidntHappen);
		title.setText(App.data.getTranslation().ratingButtonsDialogTitle);
		if(isMeeting) description.setText(App.data.getTranslation().ratingButtonsDialogMeetingText);
		else description.setText(App.data.getTranslation().ratingButtonsDialogSessionText);
		skipButton.setText(App.data.getTranslation().skip);
		submitButton.setText(App.data.getTranslation().utilSubmit);
	}

	/**
	 * Handle Rating Buttons
	 */
	@OnClick(R.id.rating_buttons_good_container)
	public void onRatingLikeClick(){
		// Clicking the rating that is already chosen does nothing, so the selected items survive.
		// Switching to another rating drops them and redraws the list for the new score.
		if(preSelectedValue != 2) {
			selectedFeedbackItems.clear();
			preSelectedValue = 2;
			refreshExtendedFeedback();
		}
	}

	@OnClick(R.id.rating_buttons_didnt_happen_container)
	public void onRatingNoMeetingClick(){
		if(preSelectedValue != 0) {
			selectedFeedbackItems.clear();
			preSelectedValue = 0;
			refreshExtendedFeedback();
		}
	}

	@OnClick(R.id.rating_buttons_bad_container)
	public void onRatingDislikeClick(){
		if(preSelectedValue != 1) {
			selectedFeedbackItems.clear();
			preSelectedValue = 1;
			refreshExtendedFeedback();
		}
	}

	@OnClick(R.id.button_skip)
	public void onCancelClick() {
		dismiss();
	}

	@OnClick(R.id.button_submit)
	public void onSubmitClick() {
		// With no rating (-1), tapping submit does nothing and the dialog stays open.
		if(preSelectedValue == -1) return; // do not send if value not selected

		// send meeting rating & extended feedback items
		List<Integer> feedbackItemsIds = new ArrayList<>();
		// Only ids are sent, in the order the items were selected.
		for(ExtendedFeedbackItem feedbackItem : selectedFeedbackItems) feedbackItemsIds.add(feedbackItem.getExtended_feedback_id());
		// Sent without waiting for a reply. The dialog closes right away, whatever the outcome.
		RatingsEndpoint.sendMeetingRating(String.valueOf(meeting.getMeetingId()), preSelectedValue, feedbackItemsIds);

		// close the dialog
		dismiss();
	}

	@Subscribe
	public void onFeedbackItemsLoaded(ExtendedFeedbackItemsLoadedEvent event) {
		// show the form and hide the progress
		contentContainer.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);

		// get the feedback items
		this.feedbackItems = event.getFeedbackItems();

		// select preselected items
		List<Integer> preselectedIds = meeting.getExtendedFeedbackIds(App.getCurrentUserIdString());
		// Matches the saved ids against the loaded items, so earlier choices appear pressed. A
		// saved id with no loaded item is dropped.
		for(ExtendedFeedbackItem feedbackItem : feedbackItems) {
			if(preselectedIds.contains(feedbackItem.getExtended_feedback_id())) {
				selectedFeedbackItems.add(feedbackItem);
			}
		}

		// display the loaded items
		refreshExtendedFeedback();
	}

	@Subscribe
	public void onFeedbackItemsLoadError(ApiCallFailedEvent event) {
		// The failure event is shared by other API calls, so only this tag reveals the form. The
		// refresh below still runs for any failed call and draws whatever feedbackItems holds,
		// which stays empty if nothing was loaded.
		if("TAG_GET_EXTENDED_FEEDBACK_ITEMS".equals(event.getTag())) {
			// show the form and hide the progress
			contentContainer.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}

		// display the loaded items
		refreshExtendedFeedback();
	}

	/**
	 * Called every time the UI needs to be updated
	 */
	private void refreshExtendedFeedback() {
		// update the UI
		updateUIForFeedback();

		// render the available feedback items
		feedbackOptionsContainer.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		for(ExtendedFeedbackItem item : feedbackItems) {
			// with nothing selected yet, the "like" items are shown
			if(item.isActive() && item.getFeedback_score() == (preSelectedValue == -1 ? 2 : preSelectedValue)) {
				// With a null parent, the root layout parameters of the item layout are ignored.
				View itemView = inflater.inflate(R.layout.item_extended_feedback, null);

				// get reference and update text
				TextView textView1 = itemView.findViewById(R.id.text1);
				FontContainer.setFont(App.latoBold, textView1);
				textView1.setText(item.getLabel());

				// add listener and item to the view
				textView1.setTag(item);
				textView1.setOnClickListener(itemClickListener);

				// check if the item is selected (pressed)
				if(selectedFeedbackItems.contains(item)) {
					textView1.setBackgroundResource(R.drawable.drawable_extended_feedback_pressed);
					textView1.setTextColor(Color.WHITE);
				}

				// add to the container
				feedbackOptionsContainer.addView(itemView);
			}
		}
	}

	/**
	 * Toggles the tapped item in or out of the selection, then redraws every item so its pressed
	 * look follows.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ExtendedFeedbackItem item = (ExtendedFeedbackItem) view.getTag();

			if(selectedFeedbackItems.contains(item)) {
				selectedFeedbackItems.remove(item);
			} else {
				selectedFeedbackItems.add(item);
			}

			// update the view
			refreshExtendedFeedback();
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Events reach the dialog only while it is started. The unregister in onStop pairs with
		// this call, so the bus does not keep the dialog after it stops.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Restoring & greying out buttons
	 */
	private void greyOutGoodButton(){
		UIUtils.setImageTint(ratingButtonsGoodIcon,lightGreyColor);
		ratingButtonsGoodText.setTextColor(lightGreyColor);
	}
	private void greyOutBadButton(){
		UIUtils.setImageTint(ratingButtonsBadIcon,lightGreyColor);
		ratingButtonsBadText.setTextColor(lightGreyColor);
	}
	private void greyOutDidntHappenButton(){
		UIUtils.setImageTint(ratingButtonsDidntHappenIcon,lightGreyColor);
		ratingButtonsDidntHappenText.setTextColor(lightGreyColor);
	}
	private void restoreGoodButton(){
		UIUtils.removeImageTint(ratingButtonsGoodIcon);
		ratingButtonsGoodText.setTextColor(textGreyColor);
	}
	private void restoreBadButton(){
		UIUtils.removeImageTint(ratingButtonsBadIcon);
		ratingButtonsBadText.setTextColor(textGreyColor);
	}
	private void restoreDidntHappenButton(){
		UIUtils.removeImageTint(ratingButtonsDidntHappenIcon);
		ratingButtonsDidntHappenText.setTextColor(textGreyColor);
	}

	private void updateUIAnsweredLike(){
		restoreGoodButton();
		greyOutDidntHappenButton();
		greyOutBadButton();
	}
	private void updateUIAnsweredDislike(){
		restoreBadButton();
		greyOutGoodButton();
		greyOutDidntHappenButton();
	}
	private void updateUIAnsweredDidntHappen(){
		restoreDidntHappenButton();
		greyOutGoodButton();
		greyOutBadButton();
	}

	private void updateUIForFeedback(){
		// When the rating is -1 no case matches, and all three buttons keep their current colours.
		switch (preSelectedValue){
			case 0:
				updateUIAnsweredDidntHappen();
				break;
			case 1:
				updateUIAnsweredDislike();
				break;
			case 2:
				updateUIAnsweredLike();
				break;
		}
	}
}
