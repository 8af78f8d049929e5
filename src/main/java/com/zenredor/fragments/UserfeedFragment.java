/*
 * Builds the home feed screen from App.data: a container image, an event banner that scrolls and
 * fades, and one row per feed item with nested thing, session or meeting entries. initResources
 * tints the scroll view, builds the content through refreshUI and attaches the banner's scroll
 * listener. After the banner is laid out, the item list is pushed down by the banner's drawn
 * height. A click on a row runs the item's primary action string through executeAction; a click on
 * a nested entry opens a thing popup, session details or a meeting screen. Two event bus handlers
 * either request the feed again or rebuild the rows.
 */
package com.zenredor.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.eventbus.RecommendationRemovedEvent;
import com.zenredor.eventbus.userfeed.FeedLoadedEvent;
import com.zenredor.menu.meetings.MeetingFrament;
import com.zenredor.menu.more.ListProfileFragment;
import com.zenredor.networking.HomeFeedEndpoint;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.userfeed.UserfeedItem;
import com.zenredor.util.retrofit.models.userfeed.UserfeedListItem;

import org.greenrobot.eventbus.Subscribe;

public class UserfeedFragment extends BaseFragmentNew implements View.OnClickListener {

    /**
     * One shared fragment kept for the process; getInstance creates it on the first call and
     * returns the same object afterwards.
     */
    private static UserfeedFragment instance;

    public static UserfeedFragment getInstance() {
        if (instance == null)
            instance = new UserfeedFragment();
        return instance;
    }

    @Bind(R.id.container_image) ImageView containerImage;
    @Bind(R.id.event_banner_image) ImageView eventBannerImage;
    @Bind(R.id.feeditems_container) ViewGroup feeditemsContainer;
    @Bind(R.id.scroll_view) ScrollView scrollView;

    /**
     * The banner moves at two thirds of the scroll speed: a scroll of 300 px puts it at y = -200.
     */
    private static final float BANNER_SCROLL_RATIO = 1.5F;


    @Override
    public void setFragment() {

    }

    @Override
    public void initResources(View view) {
        // refreshUI runs before the scroll listener is attached, so the banner offset and the item
        // rows exist before any scroll callback.
        UIUtils.setListGlobalTint(scrollView);
        refreshUI();
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // getScrollY is an int divided by a float, so the offset keeps fractions: 100 /
                // 1.5 gives -66.67.
                eventBannerImage.setY(-scrollView.getScrollY() / BANNER_SCROLL_RATIO);
                // Opacity falls linearly with scroll: 200 px gives 0.5, and it reaches zero at 400
                // px.
                eventBannerImage.setAlpha(1F - (scrollView.getScrollY() / 400F));
            }
        });
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_userfeed;
    }

    private void refreshUI() {
        // Old rows are removed first, because refreshUI runs again on every FeedLoadedEvent and
        // rows would otherwise pile up.
        feeditemsContainer.removeAllViews();

        // With no container, the list stays empty and both images keep whatever they showed
        // before.
        if(App.data.getContainer()==null)
            return;

        App.loadImage(containerImage, App.data.getContainer().getPictureUrl(), App.IMAGE_SIZE.NONE, App.IMAGE_TRANSFORM_TYPE.NONE, false);

        // Safe to read the container inside, since the null check above has already returned when
        // it is missing.
        loadEventBannerImage();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for(UserfeedItem userfeedItem : App.data.getCurrentUserfeed()) {
            // Inflated with no parent, so the root's XML layout params are dropped; the params set
            // below replace them.
            View itemRow = inflater.inflate(R.layout.item_userfeed, null);
            TextView itemText = (TextView) itemRow.findViewById(R.id.userfeed_item_text);
            ImageView itemIcon = (ImageView) itemRow.findViewById(R.id.userfeed_item_icon);
            ImageView itemArrow = (ImageView) itemRow.findViewById(R.id.userfeed_item_arrow);
            ViewGroup extendedItemContainer = (ViewGroup) itemRow.findViewById(R.id.userfeed_item_extended_container);
            ViewGroup itemContainer = (ViewGroup) itemRow.findViewById(R.id.homefeed_item_button_container);

            itemText.setText(userfeedItem.getTitle());

            App.picasso.load(userfeedItem.getThumbnailUrl()).into(itemIcon);

            int trackColor = UIUtils.getTrackColor(userfeedItem);
            UIUtils.setImageTint(itemArrow, trackColor);
            UIUtils.setBackgroundDrawableTint(itemIcon, trackColor);

            FontContainer.setFont(App.latoBold, itemText);

            // The feed item travels on the tag so the shared onClick of this fragment can recover
            // it.
            itemContainer.setTag(userfeedItem);
            itemContainer.setOnClickListener(this);

            populateExtendedItems(userfeedItem, extendedItemContainer, inflater);

            // Each row fills the width, with 18 dp on both sides and 10 dp below.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.bottomMargin = UIUtils.dpToPx(10);
            itemParams.rightMargin = UIUtils.dpToPx(18);
            itemParams.leftMargin = UIUtils.dpToPx(18);
            itemRow.setLayoutParams(itemParams);

            feeditemsContainer.addView(itemRow);
        }
    }

    private void loadEventBannerImage() {
        App.loadImage(eventBannerImage, App.data.getContainer().getHomeFeedBannerUrl(), App.IMAGE_SIZE.NONE, App.IMAGE_TRANSFORM_TYPE.NONE, false);

        // The offset needs measured sizes, so it waits for the next global layout pass. The
        // listener removes itself at once so it runs a single time per call; each refreshUI adds a
        // fresh one.
        eventBannerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                eventBannerImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setContentTopOffsetByBannerHeight();
            }
        });
    }

    private void setContentTopOffsetByBannerHeight() {

        // If no drawable is set when layout happens, the list keeps its current top margin.
        if (eventBannerImage.getDrawable() == null)
            return;

        int eventBannerImageAreaWidth = eventBannerImage.getMeasuredWidth();
        int eventBannerImageAreaHeight = eventBannerImage.getMeasuredHeight();

        int eventBannerIntrinsicImageHeight = eventBannerImage.getDrawable().getIntrinsicHeight();
        int eventBannerIntrinsicImageWidth = eventBannerImage.getDrawable().getIntrinsicWidth();

        int imageFinalHeight = eventBannerImageAreaHeight;

        // Compares the aspect ratios by cross-multiplying in ints. For an area of 1080x600 and an
        // image of 1000x400, 600*1000 = 600000 exceeds 1080*400 = 432000, so the image is scaled
        // to the width and drawn 1080*400/1000 = 432 px tall. Otherwise the full area height is
        // used.
        if (eventBannerImageAreaHeight * eventBannerIntrinsicImageWidth > eventBannerImageAreaWidth * eventBannerIntrinsicImageHeight) //Image is smaller then area
            imageFinalHeight = (eventBannerImageAreaWidth * eventBannerIntrinsicImageHeight) / eventBannerIntrinsicImageWidth;

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves a tenth of the banner height as a gap: 432 * 1.1 = 475.2, which truncates to a
        // 475 px top margin.
        itemParams.topMargin = (int)(imageFinalHeight * 1.1F);
        feeditemsContainer.setLayoutParams(itemParams);
    }

    /**
     * Adds one view per nested entry to the row's extended container, with a divider between
     * neighbours. A null or empty list hides the container.
     */
    private void populateExtendedItems(UserfeedItem userfeedItem, ViewGroup extendedItemContainer, LayoutInflater inflater) {
        if (userfeedItem.getItems() != null && !userfeedItem.getItems().isEmpty()) {
            for (UserfeedListItem userfeedListItem : userfeedItem.getItems()) {
                // Order matters: a thing content type wins over isSession, and anything that is
                // neither is drawn as a meeting.
                if (isThingItem(userfeedListItem)) {
                    extendedItemContainer.addView(createAndPopulateThingItem(userfeedListItem, inflater));
                } else if (userfeedListItem.isSession()) {
                    View sessionView = createAndPopulateSessionItem(userfeedListItem, inflater);
                    extendedItemContainer.addView(sessionView);
                } else {
                    View meetingView = createAndPopulateMeetingItem(userfeedListItem, inflater, userfeedItem.isPendingMeeting());
                    extendedItemContainer.addView(meetingView);
                }
                // No divider follows the last entry. indexOf uses equals and returns the first
                // match, so an entry equal to an earlier one is tested at that earlier position.
                // The divider style follows the entry above it.
                if (userfeedItem.getItems().indexOf(userfeedListItem) != userfeedItem.getItems().size() - 1) {
                    if (isThingItem(userfeedListItem)) {
                        extendedItemContainer.addView(inflater.inflate(R.layout.item_homefeed_extended_divider, null));
                    } else {
                        extendedItemContainer.addView(inflater.inflate(R.layout.item_homefeed_extended_meeting_divider, null));
                    }
                }
            }

            extendedItemContainer.setVisibility(View.VISIBLE);
        } else {
            extendedItemContainer.setVisibility(View.GONE);
        }
    }

    private boolean isThingItem(UserfeedListItem userfeedListItem) {
        // The literals are the receivers, so a null content type just yields false. Case is
        // ignored, so "THING_NATIVE" also matches.
        return "thing_network".equalsIgnoreCase(userfeedListItem.getContentType()) || "thing_native".equalsIgnoreCase(userfeedListItem.getContentType()) ;
    }

    /**
     * Thing rows show name and headline with a medium photo with rounded corners, and share
     * extendedItemClickListener through the tag.
     */
    private View createAndPopulateThingItem(UserfeedListItem userfeedListItem, LayoutInflater inflater) {
        View itemRow = inflater.inflate(R.layout.item_homefeed_extended_thing, null);
        TextView itemTitle = (TextView) itemRow.findViewById(R.id.item_title);
        TextView itemSubtitle = (TextView) itemRow.findViewById(R.id.item_subtitle);
        ImageView itemPhoto = (ImageView) itemRow.findViewById(R.id.item_photo);

        FontContainer.setFont(App.latoBold, itemTitle);
        FontContainer.setFont(App.latoRegular, itemSubtitle);

        itemTitle.setText(userfeedListItem.getName());
        itemSubtitle.setText(userfeedListItem.getHeadline());

        App.loadImage(itemPhoto, userfeedListItem.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS, true);

        itemRow.setTag(userfeedListItem);
        itemRow.setOnClickListener(extendedItemClickListener);

        return itemRow;
    }

    /**
     * showAsPending comes from the parent item's isPendingMeeting, so every meeting under one feed
     * item shows the status label or none of them does.
     */
    private View createAndPopulateMeetingItem(UserfeedListItem userfeedListItem, LayoutInflater inflater, boolean showAsPending) {
        View itemRow = inflater.inflate(R.layout.item_homefeed_extended_meeting, null);
        TextView itemTitle = (TextView) itemRow.findViewById(R.id.item_title);
        TextView itemSubtitle = (TextView) itemRow.findViewById(R.id.item_subtitle);
        ImageView itemPhoto = (ImageView) itemRow.findViewById(R.id.item_photo);
        TextView itemMeetingStatus = (TextView) itemRow.findViewById(R.id.item_meeting_status);

        FontContainer.setFont(App.latoBold, itemTitle);
        FontContainer.setFont(App.latoRegular, itemSubtitle, itemMeetingStatus);

        if (showAsPending) {
            itemMeetingStatus.setVisibility(View.VISIBLE);
            if (userfeedListItem.isMeetingAwaitingResponse()) {
                // The translated status is wrapped in parentheses; an awaiting-response meeting
                // gets its own text, every other pending one gets the generic pending text.
                itemMeetingStatus.setText("(" + App.data.getTranslation().awaitingResponseText + ")");
            } else {
                itemMeetingStatus.setText("(" + App.data.getTranslation().meetingsPending + ")");
            }
        } else {
            itemMeetingStatus.setVisibility(View.GONE);
        }

        itemTitle.setText(userfeedListItem.getTitle());

        App.loadImage(itemPhoto, userfeedListItem.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS, true);

        itemRow.setTag(userfeedListItem);
        itemRow.setOnClickListener(extendedItemClickListener);

        // Subtitle reads "start - end (date)", with all three parts formatted in the entry's own
        // timezone.
        itemSubtitle.setText(String.format("%s - %s (%s)",
                NewDateUtils.getInstance().formatTime(userfeedListItem.getDateStart(), userfeedListItem.getTimezone()),
                NewDateUtils.getInstance().formatTime(userfeedListItem.getDateEnd(), userfeedListItem.getTimezone()),
                NewDateUtils.getInstance().formatHomefeedMeetingListDate(userfeedListItem.getDateStart(), userfeedListItem.getTimezone())));

        return itemRow;
    }

    private View createAndPopulateSessionItem(UserfeedListItem userfeedListItem, LayoutInflater inflater) {
        View itemRow = inflater.inflate(R.layout.item_homefeed_extended_session, null);
        TextView itemTitle = (TextView) itemRow.findViewById(R.id.item_title);
        TextView itemSubtitle = (TextView) itemRow.findViewById(R.id.item_subtitle);
        View colorDivider = itemRow.findViewById(R.id.color_divider);

        FontContainer.setFont(App.latoBold, itemTitle);
        FontContainer.setFont(App.latoRegular, itemSubtitle);

        // TextUtils.isEmpty treats null and "" alike, so a session with no name shows its title
        // instead.
        if (TextUtils.isEmpty(userfeedListItem.getName()))
            itemTitle.setText(userfeedListItem.getTitle());
        else
            itemTitle.setText(userfeedListItem.getName());

        // The global color is the fallback: any exception from parsing the entry's color string
        // leaves it in place.
        int trackColor = Properties.getInstance().getGlobalColor();
        try {
           trackColor = Color.parseColor(userfeedListItem.getColor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        colorDivider.setBackgroundColor(trackColor);
        itemSubtitle.setText(String.format("%s - %s (%s)",
                NewDateUtils.getInstance().formatTime(userfeedListItem.getDateStart(), userfeedListItem.getTimezone()),
                NewDateUtils.getInstance().formatTime(userfeedListItem.getDateEnd(), userfeedListItem.getTimezone()),
                NewDateUtils.getInstance().formatHomefeedMeetingListDate(userfeedListItem.getDateStart(), userfeedListItem.getTimezone())));

        itemRow.setTag(userfeedListItem);
        itemRow.setOnClickListener(extendedItemClickListener);

        return itemRow;
    }

    /**
     * One listener serves every nested entry. It reads the entry from the tag and chooses the
     * screen with the same type checks populateExtendedItems used to build the row.
     */
    private View.OnClickListener extendedItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserfeedListItem userfeedListItem = (UserfeedListItem) v.getTag();

            // An item whose thingId is 0 takes its numeric id; only things are parsed.
            long thingId = userfeedListItem.getThingId() == 0 && isThingItem(userfeedListItem) ? Long.parseLong(userfeedListItem.getId()) : userfeedListItem.getThingId();

            // The raw id is only used on the session branch.
            String sessionId = userfeedListItem.getId();

            if (isThingItem(userfeedListItem)) {
                ThingPopupFragment thingPopupFragment = new ThingPopupFragment();
                Bundle thingArguments = new Bundle();
                // The thing id goes under "USER_ID"; the popup opens with swipe buttons hidden and
                // a toolbar shown.
                thingArguments.putLong("USER_ID", thingId);
                thingArguments.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", false);
                thingArguments.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
                MainFragmentActivity.getInstance().addFragment(thingPopupFragment, thingArguments,
                        ThingPopupFragment.class.getName(), "Right", "Right");

            } else if (userfeedListItem.isSession()) {
                SessionDetailsFragment sessionDetailsFragment = new SessionDetailsFragment();
                Bundle sessionArguments = new Bundle();
                sessionArguments.putString(SessionDetailsFragment.ARGS_SESSION_ID, sessionId);

                MainFragmentActivity.getInstance().addFragment(sessionDetailsFragment, sessionArguments,
                        SessionDetailsFragment.class.getName(), "Right", "Right");
            } else {
                //in case of meeting
                MeetingFrament meetingFragment = new MeetingFrament();
                Bundle meetingArguments = new Bundle();
                // String.valueOf turns a null id into the text "null" rather than a missing
                // argument.
                meetingArguments.putString("ARGS_MEETING_ID", String.valueOf(userfeedListItem.getId()));
                // Picks the other participant: if the current user id "7" equals the requestor
                // "7", the recipient, say "12", is passed; otherwise the requestor is.
                final String thingIdString = App.getCurrentUserIdString().equals(userfeedListItem.getRequestorId()) ? userfeedListItem.getRecipientId() : userfeedListItem.getRequestorId();
                meetingArguments.putString("ARGS_MEETING_THING_ID", String.valueOf(thingIdString));
                MainFragmentActivity.getInstance().addFragment(meetingFragment, meetingArguments,
                        MeetingFrament.class.getName(), "Right", "Right");
            }
        }
    };

    /**
     * Dispatches on the item's primary action string. An action not listed does nothing, and a
     * null action throws, as a string switch does on null.
     */
    private void executeAction(UserfeedItem userfeedItem) {
        switch (userfeedItem.getPrimaryAction()) {
            case "show_match":
                MainFragmentActivity.getInstance().showSwipeScreen(userfeedItem.getTitle());
                break;
            case "show_event_agenda":
                MainFragmentActivity.getInstance().showEventProgramScreen(userfeedItem.getTitle());
                break;
            case "show_schedule":
                MainFragmentActivity.getInstance().showMyScheduleScreen(userfeedItem);
                break;
            case "show_chat_list":
                MainFragmentActivity.getInstance().showChatListScreen(userfeedItem.getTitle());
                break;
            case "show_interested_in_you_list":
                // The three list screens differ only in the type string given to
                // ListProfileFragment.
                Bundle interestedInYouArgs = new Bundle();
                interestedInYouArgs.putString(ListProfileFragment.BUNDLE_INTERESTED_TYPE, "interested_in_you");
                getMainFragmentActivity().addFragment(new ListProfileFragment(), interestedInYouArgs, ListProfileFragment.class.getName(), "Right", "Right");
                break;
            case "show_skipped_list":
                Bundle skippedArgs = new Bundle();
                skippedArgs.putString(ListProfileFragment.BUNDLE_INTERESTED_TYPE, "skipped");
                getMainFragmentActivity().addFragment(new ListProfileFragment(), skippedArgs, ListProfileFragment.class.getName(), "Right", "Right");
                break;
            case "show_interested_list":
                Bundle interestedArgs = new Bundle();
                interestedArgs.putString(ListProfileFragment.BUNDLE_INTERESTED_TYPE, "interested");
                getMainFragmentActivity().addFragment(new ListProfileFragment(), interestedArgs, ListProfileFragment.class.getName(), "Right", "Right");
                break;
            case "show_list":
                MainFragmentActivity.getInstance().showThingListScreen(userfeedItem.getTitle(), userfeedItem.getNativeListUrl());
                break;
            case "show_floorplan":
                // The floorplan opens only when both the container and its venue id exist;
                // otherwise the tap has no effect.
                if (App.data.getContainer() != null && App.data.getContainer().getFloorplanVenueId() != null)
                    FloorplanActivity.showMapActivityForVenue(getActivity(), App.data.getContainer().getFloorplanVenueId());
                break;
            case "show_url":
                MainFragmentActivity.openWebPage(userfeedItem.getUrl(), userfeedItem.getTitle(), userfeedItem.getTitle());
                break;
            case "show_scanner":
                getMainFragmentActivity().showBarcodeScanner();
                break;
            case "show_scan_id":
                getMainFragmentActivity().showQRCodeScreen(userfeedItem.getScanId());
                break;
            case "show_scanned_list":
                Bundle scanBundle = new Bundle();
                scanBundle.putString(ListProfileFragment.BUNDLE_INTERESTED_TYPE, "scanned");
                // The scanned lists pass this fragment's TAG as the tag, where the other list
                // cases pass ListProfileFragment's class name.
                getMainFragmentActivity().addFragment(new ListProfileFragment(), scanBundle, TAG, "Right", "Right");
                break;
            case "show_scanned_by_list":
                Bundle scanByBundle = new Bundle();
                scanByBundle.putString(ListProfileFragment.BUNDLE_INTERESTED_TYPE, "scanned_you");
                getMainFragmentActivity().addFragment(new ListProfileFragment(), scanByBundle, TAG, "Right", "Right");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the row button containers from refreshUI use this listener, and each carries its
        // UserfeedItem as tag.
        UserfeedItem item = (UserfeedItem) v.getTag();
        executeAction(item);
    }

    /**
     * Only requests the feed again; the screen itself changes when a FeedLoadedEvent reaches
     * onUserfeedLoaded.
     */
    @Subscribe
    public void onRecommendationsChanged(RecommendationRemovedEvent event) {
        HomeFeedEndpoint.getHomeFeed();
    }

    /**
     * Rebuilds every row from the current App.data, dropping the old ones.
     */
    @Subscribe
    public void onUserfeedLoaded(FeedLoadedEvent event) {
        refreshUI();
    }
}
