/*
 * Supplies the profile cards that a SwipeFlingAdapterView stacks for swiping, one card per User in
 * a list the caller passes in. getView inflates or reuses a card, insets and raises it by its
 * stack position, then fills it through initCard and a chain of helpers. Those helpers all read
 * and write the shared user and viewHolder fields, so each is correct only while the card it
 * describes is the one being bound. Contact details and the connection to the top item are fetched
 * with Retrofit and stored in App.data or on the item, and the fling view is rebuilt once an
 * answer lands. Card actions either drive the fling view's top card, call the
 * OnProfileCardLinkedListener, or open fragments through MainFragmentActivity.
 */
package com.zenredor.util.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.fragments.FullscreenPhotoFragment;
import com.zenredor.fragments.SessionDetailsFragment;
import com.zenredor.menu.meetings.CreateMeetingFragment;
import com.zenredor.menu.meetings.MeetingFrament;
import com.zenredor.menu.swipe.SwipeScrollView;
import com.zenredor.networking.SwipesEndpoint;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NetworkUtils;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.RepresentativesViewHolder;
import com.zenredor.util.UIUtils;
import com.zenredor.util.model.ThingGroup;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.ContactSharingInfo;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.HostedBuyerInfo;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.Relation;
import com.zenredor.util.retrofit.models.Rtm;
import com.zenredor.util.retrofit.models.ThingContactInfo;
import com.zenredor.util.retrofit.models.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Position 0 is the top card of the stack. Several helpers read users.get(0) directly, so they
 * describe the top item whatever card is being bound.
 */
public class ProfileCardLinkedAdapter extends BaseAdapter {
    public static final String TAG = "ProfileCardLinkedAdapter";

    /**
     * Holder of the card being bound right now; every private helper writes through it, and the
     * asynchronous contact callback points it back at its own card before refreshing.
     */
    private CardViewHolder viewHolder;

    /**
     * When false, initCard skips its extra setConnectionUI call for swipeable items; the rest of
     * the button logic does not read it.
     */
    private boolean allowToSwipeActions = true;

    /**
     * Height divided by width of the fling view, computed once after its first layout; it stays 0
     * until then, which makes every vertical inset 0.
     */
    private float cardRatio;
    /**
     * Share of the card height used as one inset step for cards further back. With a 1000 px tall
     * fling view one step is (int) (1000 * 0.014) = 14 px on each side.
     */
    private float behindCardRatio = 0.014f;

    /**
     * Item bound by the latest getView call. Listeners act on their own card's item (the holder's
     * currentUser) instead, since later cards may have been bound after theirs.
     */
    private User user;

    /**
     * Stack view this adapter feeds; its top card listener performs the button-driven swipes, and
     * refreshContactUI reattaches the adapter to it.
     */
    private SwipeFlingAdapterView mFlingAdapterView;
    /**
     * Pixel size of the fling view, 0 until the global layout listener in the constructor has run
     * once.
     */
    private int cardHeight;
    private int cardWidth;

    /**
     * Application context taken from the activity; used for inflation, resource lookups, the
     * balloon popups and the TextViews built in setRepresents and setRtm.
     */
    private Context context;
    private Activity activity;

    /**
     * The very list object the caller passed in, not a copy, so changes the caller makes to it
     * show up on the next notifyDataSetChanged.
     */
    private ArrayList<User> users = new ArrayList<>();
    private OnProfileCardLinkedListener onProfileCardLinkedListener;
    /**
     * When true, tapping a card image opens a fullscreen photo fragment.
     */
    private boolean showFullscreenImages = true;

    /**
     * Only the value "exhibitor_list", in any case, is checked: it adds a description header to
     * the summary and hides the swipe action buttons.
     */
    private String layout = "";

    /**
     * 0 gives a non-scrolling card without icon row or meeting section; 1 adds both. Any value
     * other than 0 turns card scrolling on.
     */
    private int cardType = 0;

    private int connection;

    public ProfileCardLinkedAdapter(final ArrayList<User> users, Activity activity, final SwipeFlingAdapterView flingAdapterView, OnProfileCardLinkedListener onProfileCardLinkedListener) {
        this.users = users;
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.mFlingAdapterView = flingAdapterView;

        // The fling view has no size until laid out, so its size is read on the first global
        // layout pass and the listener removes itself to run only once. Example: a 700 x 1000 px
        // view gives cardRatio 1000 / 700, about 1.43.
        mFlingAdapterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mFlingAdapterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                cardHeight = flingAdapterView.getHeight();
                cardWidth = flingAdapterView.getWidth();
                cardRatio = (float) cardHeight / cardWidth;
                // Asks the fling view to lay out again now that the card size is known.
                flingAdapterView.requestLayout();
            }
        });
        this.onProfileCardLinkedListener = onProfileCardLinkedListener;
    }

    /**
     * Same as the four-argument constructor, but lets the caller turn the fullscreen image tap
     * off.
     */
    public ProfileCardLinkedAdapter(ArrayList<User> users, Activity activity, final SwipeFlingAdapterView flingAdapterView, OnProfileCardLinkedListener onProfileCardLinkedListener, boolean showFullscreenImages) {
        this(users, activity, flingAdapterView, onProfileCardLinkedListener);
        this.showFullscreenImages = showFullscreenImages;
    }

    public void setConnection(int connection) {
        this.connection = connection;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    /**
     * Returns null instead of throwing for an index at or past the end.
     */
    @Override
    public User getItem(int index) {
        if (index >= users.size()) {
            return null;
        }
        return this.users.get(index);
    }

    /**
     * Returns -1 past the end, otherwise the item's own id.
     */
    @Override
    public long getItemId(int position) {
        if (position >= users.size()) {
            return -1;
        }
        return users.get(position).getId();
    }

    public void setLayoutType(String layout) {
        this.layout = layout;
    }

    public void setCardType(int type) {
        this.cardType = type;
    }

    public void setAllowToSwipeActions(boolean allow) {
        this.allowToSwipeActions = allow;
    }

    /**
     * Cards are recycled through the view tag. One-time setup (texts, fonts, tints, scroll mode)
     * happens only on inflation; everything item-specific is rebound on every call.
     */
    @Override
    public View getView(final int position, final View view, ViewGroup parent) {
        // Cleared first so a holder left over from the previous bind is never used for this one.
        viewHolder = null;
        View v = view;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.layout_card_thing, parent, false);
            viewHolder = new CardViewHolder(v);
            // Scroll mode is fixed when the card is inflated, so a later setCardType call only
            // affects newly inflated cards.
            if (cardType == 0) {
                viewHolder.swipeScrollView.setScroll(false);
            } else {
                viewHolder.swipeScrollView.setScroll(true);
            }
            viewHolder.cardView.setCardBackgroundColor(Color.WHITE);
            // Button and tag labels come from the loaded translation and do not depend on the
            // item, so they are set once per inflated card.
            viewHolder.cardInterestedButton.setText(App.data.getTranslation().swipeScreenCardInterested);
            viewHolder.cardInterestedButton.setAllCaps(false);
            viewHolder.cardSkipButton.setText(App.data.getTranslation().swipeScreenCardSkip);
            viewHolder.cardSkipButton.setAllCaps(false);
            viewHolder.hybridTagInPerson.setText(App.data.getTranslation().inPerson);
            viewHolder.hybridTagVirtual.setText(App.data.getTranslation().virtual);
            UIUtils.setCompoundDrawablesGlobalTint(viewHolder.cardIconsMeetBtn);
            UIUtils.setCompoundDrawablesGlobalTint(viewHolder.cardIconsLinkedinBtn);
            UIUtils.setCompoundDrawablesGlobalTint(viewHolder.cardIconsMessageBtn);
            UIUtils.setCompoundDrawablesGlobalTint(viewHolder.cardIconsMoreBtn);

            viewHolder.extraInfoLayoutTv.setText(App.data.getTranslation().exhibitorLinks);
            viewHolder.extraInfoWebsiteTv.setText(App.data.getTranslation().editCommunityWebsite);

            // Fonts are applied once at inflation; per-item views such as the summary header get
            // their fonts in initCard.
            FontContainer.setFont(App.latoBold, viewHolder.cardSkipButton, viewHolder.cardInterestedButton, viewHolder.cardNameTv, viewHolder.badgeFeatured);
            FontContainer.setFont(App.latoRegular, viewHolder.cardLocation, viewHolder.cardBooth, viewHolder.cardHeadlineTv, viewHolder.cardFullSummaryTv, viewHolder.layoutCardSkillsOverlaySkipTv, viewHolder.layoutCardSkillsOverlayInterestedTv);
            viewHolder.badgeFeatured.setText(App.data.getTranslation().promotedThingLabel);
            UIUtils.setDrawableGlobalTint(viewHolder.badgeFeatured);

            viewHolder.layoutCardSkillsOverlaySkipTv.setText(App.data.getTranslation().communitiesSwipeLeftOverlay);
            viewHolder.layoutCardSkillsOverlayInterestedTv.setText(App.data.getTranslation().communitiesSwipeRightOverlay);

            UIUtils.setBackgroundDrawableGlobalTint(viewHolder.layoutCardSkillsOverlayInterestedTv);

            // The holder rides on the view as its tag, which is how the else branch finds it again
            // for a recycled card.
            v.setTag(viewHolder);
        } else {
            viewHolder = (CardViewHolder) v.getTag();
        }

        // Contact rows start hidden so a recycled card never shows the previous item's phone or
        // email; refreshContactUI reveals them once info for this item is cached.
        viewHolder.phoneNumber.setVisibility(View.GONE);
        viewHolder.email.setVisibility(View.GONE);
        viewHolder.contactsPrivate.setVisibility(View.GONE);

        viewHolder.position = position;
        user = getItem(position);
        // Positions 0 and 1 both get zero inset, so the first card behind the top one sits at full
        // size under it; each later position moves in one more step. Example: positions 0, 1, 2, 3
        // give 0, 0, 1, 2 steps.
        int insetSteps = position;
        if (position > 0) {
            /* The offset here makes the card behind appear beneath the current card. */
            insetSteps = position - 1;
        }
        // Elevation falls by 2 dp per position from the top. With 3 visible cards, position 0 gets
        // (3 - 0) * 2 + 2 = 8 dp and position 2 gets 4 dp, so the top card casts the strongest
        // shadow.
        final int MAX_CARDS_VISIBLE = Math.min(getCount(), context.getResources().getInteger(R.integer.max_visible_cards));
        // View.setElevation exists from Lollipop on; older devices use CardView's own card
        // elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.cardView.setElevation(UIUtils.dpToPx((MAX_CARDS_VISIBLE - position) * 2 + 2));
        } else {
            viewHolder.cardView.setCardElevation(UIUtils.dpToPx((MAX_CARDS_VISIBLE - position) * 2 + 2));
        }
        int bottomPadding = UIUtils.dpToPx(2.0f);
        // Horizontal inset grows with depth and the vertical inset follows the card's aspect,
        // doubled at the top. Trace: height 1000, width 700, position 2: px = 14 * 1 = 14, py =
        // (int) (14 * 1.43) = 20, margins 14, 40, 14 and a 2 dp bottom.
        int px = (int) (cardHeight * behindCardRatio) * insetSteps;
        int py = (int) (px * cardRatio);

        FrameLayout.LayoutParams cardLayoutParams = (FrameLayout.LayoutParams) viewHolder.cardView.getLayoutParams();
        // Relies on the card's parent in layout_card_thing being a FrameLayout; the cast fails
        // otherwise.
        cardLayoutParams.setMargins(px, py * 2, px, bottomPadding);
        viewHolder.cardView.requestLayout();

        // initCard fills the holder from the item and records it as currentUser; updateMeetingUI
        // and updateContactInfoIfNeeded then read the same user field, so the three must run in
        // this order within one bind.
        initCard(user);

        updateMeetingUI();
        Log.d(TAG, "ProfileCardLinkedinAdapter updated");

        updateContactInfoIfNeeded();

        return v;
    }

    /**
     * Fetches only on a cache miss in App.data; a cached entry has already been applied by
     * initCard through refreshContactUI(false).
     */
    private void updateContactInfoIfNeeded() {
        ThingContactInfo contactInfo = App.data.getThingContactInfo(user.getId());

        if (contactInfo == null) {
            // The card this request is for. By the time the answer comes, later binds may have
            // moved user and viewHolder on to other cards.
            final User thing = user;
            final CardViewHolder holder = viewHolder;
            // The request is keyed by the current container and the item id. A non-successful
            // response is dropped and a failure is only logged, leaving the contact rows hidden.
            RetrofitApi.getInstance().getApiInterface()
                    .getContactInfo(App.getCurrentContainerId(), user.getId())
                    .enqueue(new Callback<BaseModel<ThingContactInfo>>() {
                        @Override
                        public void onResponse(Call<BaseModel<ThingContactInfo>> call, Response<BaseModel<ThingContactInfo>> response) {
                            if (response.isSuccessful()) {
                                // The cache is filled before rebinding, so the rebuild triggered
                                // by refreshContactUI(true) finds it and does not fetch again.
                                App.data.setThingContactInfo(response.body().data);
                                // Points the shared fields back at the card the request was made
                                // for, so refreshContactUI writes into that card's views; they
                                // keep pointing there until the next getView.
                                user = thing;
                                viewHolder = holder;
                                refreshContactUI(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseModel<ThingContactInfo>> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Applies cached contact info for the user field to the viewHolder field and does nothing when
     * nothing is cached. refreshListView is true only from the fetch callback and false during
     * binding, so binding cannot loop into a rebuild.
     */
    private void refreshContactUI(boolean refreshListView) {
        ThingContactInfo contactInfo = App.data.getThingContactInfo(user.getId());

        if (contactInfo == null) {
            return;
        }

        // Three outcomes: DISABLED hides all contact rows, PRIVATE shows only the private notice,
        // and any other value shows phone and email wherever they are non-empty.
        ContactSharingInfo.CONTACT_SHARING sharingValue = ContactSharingInfo.getContactSharingValue(contactInfo.getContactSharing());

        if (sharingValue == ContactSharingInfo.CONTACT_SHARING.DISABLED) {
            viewHolder.phoneNumber.setVisibility(View.GONE);
            viewHolder.email.setVisibility(View.GONE);
            viewHolder.contactsPrivate.setVisibility(View.GONE);
            // This early return also skips the list rebuild below, even when refreshListView is
            // true.
            return;
        } else if (sharingValue == ContactSharingInfo.CONTACT_SHARING.PRIVATE) {
            viewHolder.phoneNumber.setVisibility(View.GONE);
            viewHolder.email.setVisibility(View.GONE);
            viewHolder.contactsPrivate.setVisibility(View.VISIBLE);
        } else {
            viewHolder.phoneNumber.setVisibility(TextUtils.isEmpty(contactInfo.getPhoneNumber()) ? View.GONE : View.VISIBLE);
            viewHolder.email.setVisibility(TextUtils.isEmpty(contactInfo.getEmail()) ? View.GONE : View.VISIBLE);
            viewHolder.contactsPrivate.setVisibility(View.GONE);

            viewHolder.phoneNumber.setText(contactInfo.getPhoneNumber());
            viewHolder.email.setText(contactInfo.getEmail());
        }

        // Drops the current card views and reattaches the adapter so the fling view rebuilds every
        // card with the newly cached data.
        if (refreshListView) {
            mFlingAdapterView.removeAllViewsInLayout();
            mFlingAdapterView.setAdapter(this);
            notifyDataSetChanged();
        }
    }

    /**
     * Binds one item into the current holder. Order matters: currentUser is set first so holder
     * click handlers act on this item, and updateSwipeActionButtons and then updateForHostedBuyer
     * run last so they can override button visibility set earlier.
     */
    private void initCard(User thing) {
        Log.i(TAG, "initCard");

        // getItem yields null past the end; the holder then keeps whatever the previous bind left
        // in it.
        if (thing == null) {
            Log.d(TAG, "User is null");
            return;
        }

        viewHolder.currentUser = thing;

        // Type 1 cards show the meeting section and the icon row; any other type hides both.
        if (cardType == 1) {
            setMeetingsUI(thing);
            setIconsUI();
            setConnectionUI();
        } else {
            viewHolder.cardIconsContainer.setVisibility(View.GONE);
            viewHolder.mMeetingFl.setVisibility(View.GONE);
        }

        if (thing.isPromoted()) {
            viewHolder.badgeFeatured.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badgeFeatured.setVisibility(View.GONE);
        }

        // A headline that is only a single newline counts as empty and hides the view.
        if (thing.getHeadline() != null && thing.getHeadline().length() != 0 && !thing.getHeadline().equalsIgnoreCase("\n")) {
            viewHolder.cardHeadlineTv.setText(thing.getHeadline());
            viewHolder.cardHeadlineTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cardHeadlineTv.setVisibility(View.GONE);
        }

        if (thing.getName() != null) {
            viewHolder.cardNameTv.setText(thing.getName());
            viewHolder.cardNameTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cardNameTv.setVisibility(View.GONE);
        }

        // The summary is rendered as HTML through UIUtils.fromHtml and the separator follows its
        // visibility; the header appears only in the exhibitor_list layout.
        if (!TextUtils.isEmpty(thing.getSummary())) {
            viewHolder.cardFullSummaryTv.setText(UIUtils.fromHtml(thing.getSummary()));
            viewHolder.cardFullSummaryTv.setVisibility(View.VISIBLE);
            viewHolder.summarySeperatorView.setVisibility(View.VISIBLE);

            if (layout != null && layout.equalsIgnoreCase("exhibitor_list")) {
                viewHolder.cardSummaryHeaderTv.setVisibility(View.VISIBLE);
                viewHolder.cardSummaryHeaderTv.setText(App.getInstance().data.getTranslation().exhibitorDescription);
                FontContainer.setFont(App.latoBold, viewHolder.cardSummaryHeaderTv);
            } else {
                viewHolder.cardSummaryHeaderTv.setVisibility(View.GONE);
            }
        } else {
            viewHolder.cardFullSummaryTv.setVisibility(View.GONE);
            viewHolder.summarySeperatorView.setVisibility(View.GONE);
        }

        // These buttons swipe whichever card is on top of the stack, not necessarily the card
        // holding the button; with no top card listener the tap does nothing.
        viewHolder.cardSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFlingAdapterView.getTopCardListener() != null) {
                    mFlingAdapterView.getTopCardListener().selectLeft();
                }
            }
        });
        viewHolder.cardInterestedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFlingAdapterView.getTopCardListener() != null) {
                    mFlingAdapterView.getTopCardListener().selectRight();
                }
            }
        });

        // Applies cached contact info without a rebuild; if nothing is cached yet, the fetch
        // started later in getView fills it in.
        refreshContactUI(false);

        if (!TextUtils.isEmpty(thing.getLocation())) {
            viewHolder.cardLocation.setVisibility(View.VISIBLE);
            viewHolder.cardLocation.setText(thing.getLocation());
        } else {
            viewHolder.cardLocation.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(thing.getDefaultMeetingLocation())) {
            viewHolder.cardBooth.setVisibility(View.VISIBLE);
            viewHolder.cardBooth.setText(thing.getDefaultMeetingLocation());
        } else {
            viewHolder.cardBooth.setVisibility(View.GONE);
        }
        // The divider between location and booth shows only when both texts are present.
        if (!TextUtils.isEmpty(thing.getDefaultMeetingLocation()) && !TextUtils.isEmpty(thing.getLocation())) {
            viewHolder.cardBoothDivider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cardBoothDivider.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(thing.getTypeKeyTranslation())) {
            viewHolder.thingType.setVisibility(View.VISIBLE);
            viewHolder.thingType.setText(thing.getTypeKeyTranslation());
        } else {
            viewHolder.thingType.setVisibility(View.GONE);
        }

        setLinks(thing);
        setRepresents(thing);
        setRtm(thing);
        viewHolder.setHybridTags(thing);
        viewHolder.setViewOnMap(thing);
        viewHolder.setSpeakerSessions(thing);

        // Only items with type key "product" get the big square image; every other type, including
        // a null key, uses the small one.
        if ("product".equals(thing.getTypeKey())) {
            makeImageBig(viewHolder);
        } else {
            makeImageSmall(viewHolder);
        }

        // A null or empty picture URL falls back to the placeholder drawable with the same
        // rounded-corner transform.
        if (thing.getPictureUrl() != null && thing.getPictureUrl().length() != 0) {
            App.loadImage(viewHolder.cardImage, thing.getPictureUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS_BIG, true);
        } else {
            App.loadImage(viewHolder.cardImage, R.drawable.image_placeholder, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS_BIG, true);
        }
        if (showFullscreenImages) {
            viewHolder.cardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FullscreenPhotoFragment fullscreenPhotoFragment = new FullscreenPhotoFragment();
                    Bundle fullscreenPhotoArgs = new Bundle();
                    fullscreenPhotoArgs.putString("ARGS_IMAGE_URL", thing.getPictureUrl());
                    // When both first and last name are empty the full name is used; otherwise
                    // first and last are joined with a space, leaving out an empty part. Example:
                    // "Ana" and "Lee" gives "Ana Lee"; "Ana" with no last name gives "Ana".
                    String name = TextUtils.isEmpty(thing.getFirstName()) && TextUtils.isEmpty(thing.getLastName())
                            ? thing.getName() :
                            (TextUtils.isEmpty(thing.getFirstName()) ? "" : thing.getFirstName()) +
                            (TextUtils.isEmpty(thing.getLastName()) ? "" : " " + thing.getLastName());
                    fullscreenPhotoArgs.putString("ARGS_NAME", name);
                    MainFragmentActivity.getInstance().addFragment(fullscreenPhotoFragment, fullscreenPhotoArgs, ThingPopupFragment.class.getName(), "Bottom", "Bottom");
                }
            });
        }

        // Extra connection pass for swipeable items outside the exhibitor list; setConnectionUI
        // returns early when the top item has no connection yet.
        if ((layout == null || !layout.equalsIgnoreCase("exhibitor_list")) && allowToSwipeActions && thing.isCanSwipe()) {
            setConnectionUI();
        }

        // Defaults the status button to the interested text; showStatusButton, reached through
        // updateSwipeActionButtons below, replaces it with the skipped text when needed.
        viewHolder.connectionStatusButton.setBackgroundColor(Properties.getInstance().getGlobalColor());
        FontContainer.setFont(App.latoBold, viewHolder.connectionStatusButton);
        viewHolder.connectionStatusButton.setText(App.data.getTranslation().connectionStatusInterested);

        updateSwipeActionButtons();
        updateForHostedBuyer();
    }

    /**
     * Runs after the swipe buttons so it has the last word: in the pre or closed phase every
     * action button and the meet icon are hidden. Without hosted buyer info nothing changes.
     */
    private void updateForHostedBuyer() {
        HostedBuyerInfo info = App.data.getHostedBuyerInfo();
        if (info == null) {
            return;
        }

        if (info.isPrePhase() || info.isClosedPhase()) {
            hideAllButtons();
            viewHolder.cardIconsMeetBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Starts from the action buttons as default, then decides from the connection of users.get(0),
     * the top item, rather than from the card being bound. Needs a non-empty list, which holds
     * whenever getView runs.
     */
    private void updateSwipeActionButtons() {
        showActionButtons();

        if (!users.get(0).isCanSwipe()) {
            hideAllButtons();
            return;
        }

        Connection connection = users.get(0).getConnectionWithUser();
        // No connection fetched yet: the action buttons stay, and the exhibitor_list check below
        // is not reached.
        if (connection == null || connection.getStatus() == null) {
            return;
        }

        // INTERESTED or SKIPPED shows the status button, CONNECTED hides everything, NONE keeps
        // the action buttons; any other status leaves the default.
        switch (connection.getStatus()) {
            case INTERESTED:
            case SKIPPED:
                showStatusButton(connection);
                break;
            case CONNECTED:
                hideAllButtons();
                break;
            case NONE:
                showActionButtons();
                break;
            default:
                break;
        }

        // exhibitor list cards show no buttons
        if (layout != null && layout.equalsIgnoreCase("exhibitor_list")) {
            hideAllButtons();
        }
    }

    /**
     * The action area has four states: all hidden, action buttons, status button, or progress.
     * Each helper sets all three views, so a recycled card never keeps a mix of two states.
     */
    private void hideAllButtons() {
        viewHolder.swipeActionButtonsContainer.setVisibility(View.GONE);
        viewHolder.swipeActionStatusContainer.setVisibility(View.GONE);
        viewHolder.progress.setVisibility(View.GONE);
    }

    /**
     * Any status other than INTERESTED shows the skipped text.
     */
    private void showStatusButton(Connection connection) {
        viewHolder.swipeActionButtonsContainer.setVisibility(View.GONE);
        viewHolder.swipeActionStatusContainer.setVisibility(View.VISIBLE);

        if (connection.getStatus() == Connection.STATUS.INTERESTED) {
            viewHolder.connectionStatusButton.setText(App.data.getTranslation().connectionStatusInterested);
        } else {
            viewHolder.connectionStatusButton.setText(App.data.getTranslation().connectionStatusSkipped);
        }

        viewHolder.progress.setVisibility(View.GONE);
    }

    private void showActionButtons() {
        viewHolder.swipeActionButtonsContainer.setVisibility(View.VISIBLE);
        viewHolder.swipeActionStatusContainer.setVisibility(View.GONE);
        viewHolder.progress.setVisibility(View.GONE);
    }

    private void showProgress() {
        viewHolder.swipeActionButtonsContainer.setVisibility(View.GONE);
        viewHolder.swipeActionStatusContainer.setVisibility(View.GONE);
        viewHolder.progress.setVisibility(View.VISIBLE);
    }

    /**
     * Both size helpers make the image square from a dimension resource and reassign the params so
     * the view lays out again.
     */
    private void makeImageBig(CardViewHolder holder) {
        ViewGroup.LayoutParams imageParams = holder.cardImage.getLayoutParams();
        imageParams.height = context.getResources().getDimensionPixelSize(R.dimen.card_image_big);
        imageParams.width = context.getResources().getDimensionPixelSize(R.dimen.card_image_big);
        holder.cardImage.setLayoutParams(imageParams);
    }

    private void makeImageSmall(CardViewHolder holder) {
        ViewGroup.LayoutParams imageParams = holder.cardImage.getLayoutParams();
        imageParams.height = context.getResources().getDimensionPixelSize(R.dimen.card_image_small);
        imageParams.width = context.getResources().getDimensionPixelSize(R.dimen.card_image_small);
        holder.cardImage.setLayoutParams(imageParams);
    }

    /**
     * Row binder for the card's meeting list; setMeetings creates one per row and adds the row to
     * a plain container, so no RecyclerView adapter is involved.
     */
    class MeetingViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.meeting_arrow_icon)
        ImageView arrowIcon;
        @Bind(R.id.meeting_status_label_awaiting_response)
        TextView labelAwaitingResponse;
        @Bind(R.id.meeting_status_label_confirmed)
        TextView labelConfirmed;
        @Bind(R.id.meeting_status_label_past)
        TextView labelPast;
        @Bind(R.id.meeting_status_label_pending)
        TextView labelPending;
        @Bind(R.id.location)
        TextView location;
        @Bind(R.id.time)
        TextView time;
        @Bind(R.id.title)
        TextView title;

        /**
         * Translated labels are set once per row; setData only toggles which one is visible.
         */
        public MeetingViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            labelConfirmed.setText(App.data.getTranslation().meetingConfirmed);
            labelPast.setText(App.data.getTranslation().meetingPast);
            labelPending.setText(App.data.getTranslation().meetingsPending);
            labelAwaitingResponse.setText(App.data.getTranslation().awaitingResponseText);
            UIUtils.setImageGlobalTint(arrowIcon);
        }

        /**
         * Times show in the meeting's own timezone, or in the device's when the app is set to show
         * meeting times in local time.
         */
        public void setData(Meeting meeting) {
            String timezone = meeting.getTimezone();
            if (App.shouldShowMeetingTimeInLocalTimezone()) {
                timezone = TimeZone.getDefault().getID();
            }

            String startTime = NewDateUtils.getInstance().formatTime(meeting.getDateStart(), timezone);
            String endTime = NewDateUtils.getInstance().formatTime(meeting.getDateEnd(), timezone);
            String date = NewDateUtils.getInstance().formatHomefeedMeetingListDate(meeting.getDateStart(), timezone);

            time.setText(String.format("%s - %s", startTime, endTime));
            title.setText(date);
            location.setText(meeting.getLocation());

            // All four labels are hidden first, then exactly one is shown.
            labelPast.setVisibility(View.GONE);
            labelPending.setVisibility(View.GONE);
            labelAwaitingResponse.setVisibility(View.GONE);
            labelConfirmed.setVisibility(View.GONE);

            // End times are in seconds, hence the * 1000L before comparing with the clock in
            // milliseconds. Example: an end of 1,700,000,000 s becomes 1,700,000,000,000 ms. An
            // ended meeting shows "past" whatever its status.
            if (meeting.getDateEnd() * 1000L < System.currentTimeMillis()) {
                labelPast.setVisibility(View.VISIBLE);
            } else if (meeting.isPending()) {
                // A pending meeting the current user requested shows "awaiting response"; one
                // requested by someone else shows "pending".
                if (meeting.getRequestorId() == App.getCurrentUserId()) {
                    labelAwaitingResponse.setVisibility(View.VISIBLE);
                } else {
                    labelPending.setVisibility(View.VISIBLE);
                }
            } else {
                labelConfirmed.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Per-card view cache, stored as the card view's tag. It is an inner class so its handlers can
     * reach the adapter's users and context.
     */
    class CardViewHolder {
        @Bind(R.id.card_buttons_main_ll)
        public ViewGroup swipeActionButtonsContainer;
        @Bind(R.id.interested_status_button)
        public TextView connectionStatusButton;
        @Bind(R.id.interested_status_container)
        public ViewGroup swipeActionStatusContainer;
        @Bind(R.id.progress_container)
        public View progress;
        @Bind(R.id.card_view)
        public CardView cardView;
        @Bind(R.id.card_ll)
        public LinearLayout cardLl;
        @Bind(R.id.card_swipe_scrollview)
        public SwipeScrollView swipeScrollView;
        @Bind(R.id.card_image_iv)
        public ImageView cardImage;
        @Bind(R.id.booth_divider)
        public View cardBoothDivider;
        @Bind(R.id.badge_featured)
        public TextView badgeFeatured;
        @Bind(R.id.card_booth)
        public TextView cardBooth;
        @Bind(R.id.card_location_tv)
        public TextView cardLocation;
        @Bind(R.id.card_thing_type)
        public TextView thingType;
        @Bind(R.id.card_name_tv)
        public TextView cardNameTv;
        @Bind(R.id.card_headline_tv)
        public TextView cardHeadlineTv;
        @Bind(R.id.card_skip_button)
        public Button cardSkipButton;
        @Bind(R.id.card_interested_button)
        public Button cardInterestedButton;

        @Bind(R.id.layout_card_skills_overlay_interested_fl)
        public FrameLayout layoutCardSkillsOverlayInterestedFl;
        @Bind(R.id.layout_card_skills_overlay_interested_tv)
        public TextView layoutCardSkillsOverlayInterestedTv;
        @Bind(R.id.layout_card_skills_overlay_skip_tv)
        public TextView layoutCardSkillsOverlaySkipTv;
        @Bind(R.id.layout_card_skills_overlay_later_fl)
        public FrameLayout layoutCardSkillsOverlayLaterFl;
        @Bind(R.id.card_full_summary_tv)
        public TextView cardFullSummaryTv;
        @Bind(R.id.card_summary_ll)
        public LinearLayout cardSummaryLl;
        @Bind(R.id.card_summary_header_tv)
        public TextView cardSummaryHeaderTv;
        @Bind(R.id.card_summary_view)
        public View summarySeperatorView;
        @Bind(R.id.phone_number)
        public TextView phoneNumber;
        @Bind(R.id.email)
        public TextView email;
        @Bind(R.id.contacts_private)
        public TextView contactsPrivate;

        // LINKED ICONS
        @Bind(R.id.card_icons_message_btn)
        public Button cardIconsMessageBtn;
        @Bind(R.id.card_icons_ll)
        public LinearLayout cardIconsContainer;
        @Bind(R.id.card_icons_linkedin_btn)
        public Button cardIconsLinkedinBtn;
        @Bind(R.id.card_icons_meet_btn)
        public Button cardIconsMeetBtn;
        @Bind(R.id.new_request_meeting_button)
        public TextView requestMeetingButtonNew;
        @Bind(R.id.card_icons_more_btn)
        public Button cardIconsMoreBtn;

        @Bind(R.id.meetings_title)
        public TextView meetingsLabel;
        @Bind(R.id.profile_meetings_container)
        public ViewGroup meetingsContainer;
        @Bind(R.id.meeting_container_new)
        public ViewGroup meetingsTopContainer;
        @Bind(R.id.profile_save_headline_tv)
        public TextView profileSaveHeadlineTv;
        @Bind(R.id.profile_meeting_date_tv)
        public TextView mMeetingDateTv;
        @Bind(R.id.profile_meeting_comment_tv)
        public TextView mMeetingCommentTv;
        @Bind(R.id.profile_meeting_header_tv)
        public TextView mMeetingHeaderTv;
        @Bind(R.id.profile_meeting_time_tv)
        public TextView mMeetingTimeTv;
        @Bind(R.id.profile_meeting_location_tv)
        public TextView mMeetingLocationTv;
        @Bind(R.id.profile_meeting_left_btn)
        public Button mMeetingNegativeButton;
        @Bind(R.id.profile_meeting_right_btn)
        public Button mMeetingPositiveButton;
        @Bind(R.id.profile_meeting_layout_fl)
        public FrameLayout mMeetingFl;

        @Bind(R.id.extra_info_container_layout_ll)
        public LinearLayout extraInfoContainerLayoutLl;
        @Bind(R.id.extra_info_layout_tv)
        public TextView extraInfoLayoutTv;
        @Bind(R.id.extra_info_website_tv)
        public TextView extraInfoWebsiteTv;
        @Bind(R.id.extra_info_website_fl)
        public FrameLayout extraInfoWebsiteFl;
        @Bind(R.id.extra_info_linkedin_tv)
        public TextView extraInfoLinkedinTv;
        @Bind(R.id.extra_info_linkedin_fl)
        public FrameLayout extraInfoLinkedinFl;
        @Bind(R.id.extra_info_twitter_tv)
        public TextView extraInfoTwitterTv;
        @Bind(R.id.extra_info_twitter_fl)
        public FrameLayout extraInfoTwitterFl;
        @Bind(R.id.extra_info_facebook_tv)
        public TextView extraInfoFacebookTv;
        @Bind(R.id.extra_info_facebook_fl)
        public FrameLayout extraInfoFacebookFl;

        @Bind(R.id.rtm_container_layout_ll)
        public LinearLayout rtmContainerLayoutLl;
        @Bind(R.id.rtm_container_seperator_v)
        public View rtmSeperatorView;

        @Bind(R.id.represents_container_layout_ll)
        public LinearLayout representsContainerLayoutLl;
        @Bind(R.id.represents_container_seperator_v)
        public View representsSeperatorView;

        @Bind(R.id.hybrid_tag_in_person)
        public TextView hybridTagInPerson;
        @Bind(R.id.hybrid_tag_virtual)
        public TextView hybridTagVirtual;
        @Bind(R.id.hybrid_tags_container)
        public ViewGroup hybridTagsContainer;

        @Bind(R.id.view_on_map_top_container)
        public View linksTopContainer;
        @Bind(R.id.view_on_map_title)
        public TextView linksTitle;
        @Bind(R.id.view_on_map_text)
        public TextView viewOnMapText;

        @Bind(R.id.speaker_sessions_top_container)
        public View speakerSessionsTopContainer;
        @Bind(R.id.speaker_sessions_container)
        public ViewGroup speakerSessionsContainer;
        @Bind(R.id.speaker_sessions_title)
        public TextView speakerSessionsTitle;
        /**
         * Adapter position of the bound item, rewritten on each getView.
         */
        public int position;
        private final View itemView;

        /**
         * Item last bound into this holder; click handlers use it instead of the adapter's user
         * field, which may already belong to another card.
         */
        public User currentUser;

        CardViewHolder(View itemView) {
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);

            meetingsLabel.setText(App.data.getTranslation().meetings);
            contactsPrivate.setText(App.data.getTranslation().contactDetailsPrivate);

            requestMeetingButtonNew.setText(App.data.getTranslation().meetingsNewMeetingRequestButton);
            UIUtils.setCompoundDrawablesGlobalTint(requestMeetingButtonNew);
        }

        /**
         * Opens the meeting request screen for this card's item; "reschedule" false marks a new
         * request. The same bundle is set as arguments and also passed to addFragment.
         */
        @OnClick(R.id.new_request_meeting_button)
        public void onCreateMeetingNewClick() {
            CreateMeetingFragment createMeetingFragment = new CreateMeetingFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", currentUser);
            bundle.putBoolean("reschedule", false);
            createMeetingFragment.setArguments(bundle);
            MainFragmentActivity.getInstance().addFragment(createMeetingFragment, bundle,
                    CreateMeetingFragment.class.getName(), "Right",
                    "Right");
        }

        /**
         * One listener shared by all meeting rows; each row carries its Meeting in its tag, set in
         * setMeetings.
         */
        private View.OnClickListener meetingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Meeting meeting = (Meeting) view.getTag();

                MeetingFrament meetingFrament = new MeetingFrament();
                Bundle args = new Bundle();
                args.putParcelable("ARGS_MEETING", meeting);
                MainFragmentActivity.getInstance().addFragment(meetingFrament, args, MeetingFrament.class.getName(), "Bottom", "Bottom");
            }
        };

        /**
         * Sorts the given list in place, then rebuilds every row from scratch so rows from a
         * previous item do not stay behind.
         */
        private void setMeetings(List<Meeting> meetings) {
            Collections.sort(meetings, new ProfileCardLinkedAdapter.MeetingStartTimeComparatorDesc());

            meetingsContainer.removeAllViews();

            for (Meeting meeting : meetings) {
                // Inflated with the container as parent so the row gets its layout params, but
                // attached only by the addView below.
                View meetingRowView = LayoutInflater.from(App.getInstance())
                        .inflate(R.layout.item_thing_profile_meeting, meetingsContainer, false);
                MeetingViewHolder meetingViewHolder = new MeetingViewHolder(meetingRowView);
                meetingViewHolder.setData(meeting);
                meetingRowView.setTag(meeting);
                meetingRowView.setOnClickListener(meetingClickListener);
                meetingsContainer.addView(meetingRowView);
            }
        }

        /**
         * Hidden when the item has no sessions wrapper, no list or an empty list; otherwise the
         * container is cleared and one clickable row is built per session.
         */
        private void setSpeakerSessions(User user) {
            if (user.getSessions() == null ||
                    user.getSessions().getSessions() == null ||
                    user.getSessions().getSessions().isEmpty()) {
                speakerSessionsTopContainer.setVisibility(View.GONE);
                return;
            }

            speakerSessionsTopContainer.setVisibility(View.VISIBLE);

            speakerSessionsTitle.setText(App.data.getTranslation().sessions_speaking_at);
            FontContainer.setFont(App.latoBold, speakerSessionsTitle);
            speakerSessionsContainer.removeAllViews();

            for (EventProgramItem session : user.getSessions().getSessions()) {
                // Inflated without a parent, so layout attributes on the row's root in XML are not
                // applied.
                View sessionRowView = LayoutInflater.from(App.getInstance()).inflate(R.layout.item_speaker_profile_session, null);

                TextView titleTv = (TextView) sessionRowView.findViewById(R.id.title);
                View colorDivider = sessionRowView.findViewById(R.id.color_divider);
                ImageView arrowIcon = (ImageView) sessionRowView.findViewById(R.id.arrow_icon);
                TextView location = (TextView) sessionRowView.findViewById(R.id.location);
                TextView trackName = (TextView) sessionRowView.findViewById(R.id.track_name);
                TextView sessionTime = (TextView) sessionRowView.findViewById(R.id.session_time);
                View trackNameDivider = sessionRowView.findViewById(R.id.track_name_divider);

                // One track color drives the divider, the arrow tint, the track name text and the
                // track divider.
                int dotColor = UIUtils.getTrackColor(session);
                colorDivider.setBackgroundColor(dotColor);
                titleTv.setText(session.getSessionName());
                UIUtils.setImageTint(arrowIcon, dotColor);

                location.setText(session.getSessionLocation());

                if (TextUtils.isEmpty(session.getSessionTrackName())) {
                    trackName.setVisibility(View.GONE);
                    trackNameDivider.setVisibility(View.GONE);
                } else {
                    trackName.setVisibility(View.VISIBLE);
                    trackName.setText(session.getSessionTrackName());
                    trackName.setTextColor(dotColor);

                    trackNameDivider.setVisibility(View.VISIBLE);
                    UIUtils.setBackgroundDrawableTint(trackNameDivider, dotColor);
                }

                // Time shows only when both start and end are positive; otherwise the row keeps
                // the layout's own time text. Formatting goes through NewDateUtils in the
                // session's timezone.
                boolean timeAvailable = session.getDateStart() > 0 & session.getDateEnd() > 0;
                if (timeAvailable) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                    if (!TextUtils.isEmpty(session.getTimezone())) {
                        sdf.setTimeZone(TimeZone.getTimeZone(session.getTimezone()));
                    }

                    sessionTime.setText(String.format("%s - %s",
                            NewDateUtils.getInstance().formatTime(session.getDateStart(), session.getTimezone()),
                            NewDateUtils.getInstance().formatTime(session.getDateEnd(), session.getTimezone())));
                }

                FontContainer.setFont(App.latoBold, titleTv);
                FontContainer.setFont(App.latoRegular, sessionTime, location, trackName);

                // Captures this session for the details screen, which receives both its id and the
                // parcelable session.
                sessionRowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SessionDetailsFragment newFragment = new SessionDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("ARGS_SESSION_ID", session.getId());
                        bundle.putParcelable("ARGS_SESSION", session);
                        MainFragmentActivity.getInstance().addFragment(newFragment, bundle, SessionDetailsFragment.class.getName(), "Right", "Right");
                    }
                });

                speakerSessionsContainer.addView(sessionRowView);
            }
        }

        /**
         * The map link shows only when the item has an external meeting location id and the
         * current container has a floorplan venue id. Both texts are reset on every bind.
         */
        private void setViewOnMap(User user) {
            FontContainer.setFont(App.latoBold, linksTitle);
            linksTitle.setText(App.data.getTranslation().cardLinks);
            viewOnMapText.setText(App.data.getTranslation().cardViewOnMap);

            boolean hasFloorplanId = App.data.getContainer() != null && !TextUtils.isEmpty(App.data.getContainer().getFloorplanVenueId());

            boolean visibleMap = !TextUtils.isEmpty(user.getDefaultMeetingLocationExternalId()) && hasFloorplanId;
            if (visibleMap) {
                linksTopContainer.setVisibility(View.VISIBLE);
            } else {
                linksTopContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Opens the floorplan at this card's external location id; does nothing when that id is
         * empty.
         */
        @OnClick(R.id.view_on_map_container)
        public void onMapClick() {
            if (!TextUtils.isEmpty(currentUser.getDefaultMeetingLocationExternalId())) {
                FloorplanActivity.showMapActivity(MainFragmentActivity.getInstance(), currentUser.getDefaultMeetingLocationExternalId());
            }
        }

        /**
         * Copies the tapped phone or email text to the clipboard under the label "text" and
         * confirms with a translated toast.
         */
        @OnClick({R.id.email, R.id.phone_number})
        public void onClick(View view) {
            ClipboardManager clipboardManager = (ClipboardManager) cardView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", ((TextView) view).getText());
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(cardView.getContext(), App.getInstance().data.getTranslation().copiedToClipboard, Toast.LENGTH_SHORT).show();
        }

        @OnClick(R.id.interested_status_button)
        public void onInterestedStatusClick() {
            // Skipped versus interested is read from the top item, users.get(0), and decides both
            // the dialog text and which swipe doUnswipe removes. That item must already have a
            // connection.
            boolean isSkipped = users.get(0).getConnectionWithUser().getStatus() == Connection.STATUS.SKIPPED;

            String mainText = isSkipped ? App.getInstance().data.getTranslation().unswipeSkipDialogText : App.getInstance().data.getTranslation().unswipeDialogText;

            if (isFirstTimeUnswipe()) {
                // "{thing_name}" in the translated text is replaced with this card's item's name.
                new AlertDialog.Builder(MainFragmentActivity.getInstance())
                        .setTitle(App.getInstance().data.getTranslation().unswipeDialogHeader)
                        .setMessage(mainText.replace("{thing_name}", currentUser.getName() == null ? "" : currentUser.getName()))
                        .setNegativeButton(App.getInstance().data.getTranslation().utilNo, null)
                        .setPositiveButton(App.getInstance().data.getTranslation().utilOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Runs only after the user confirms; the negative button has no
                                // listener and just closes the dialog.
                                doUnswipe(isSkipped);
                            }
                        }).show();
            } else {
                doUnswipe(isSkipped);
            }
        }

        /**
         * Always true, so the confirmation dialog appears on every tap and the direct doUnswipe
         * branch never runs.
         */
        private boolean isFirstTimeUnswipe() {
            return true;
        }

        /**
         * Removes the matching swipe for this card's item and switches the card to progress. The
         * buttons come back only after a later rebind.
         */
        private void doUnswipe(boolean isSkipped) {
            if (isSkipped) {
                SwipesEndpoint.removeSkipSwipe(currentUser.getId());
            } else {
                SwipesEndpoint.removeInterestedSwipe(currentUser.getId());
            }

            showProgress();
        }

        @OnClick(R.id.hybrid_tag_in_person)
        public void onInPersonTagClicked() {
            // Tag taps show an explanatory balloon anchored to the tapped tag, built with the
            // adapter's context.
            UIUtils.showBalloonPopup(App.data.getTranslation().canMeetInPerson, hybridTagInPerson, context);
        }

        @OnClick(R.id.hybrid_tag_virtual)
        public void onVirtualTagClicked() {
            UIUtils.showBalloonPopup(App.data.getTranslation().canMeetVirtually, hybridTagVirtual, context);
        }

        /**
         * Tags show only for person items (isUser) in a container whose event format is "hybrid",
         * in any case. The first group's access picks the tags: null gives virtual, "hybrid" both,
         * "in_person" in person, "virtual" virtual; no groups also gives virtual only.
         */
        public void setHybridTags(User user) {
            boolean isHybridEvent = user.isUser()
                    && App.data.getContainer() != null
                    && "hybrid".equalsIgnoreCase(App.data.getContainer().getEventFormat());

            if (isHybridEvent) {
                hybridTagsContainer.setVisibility(View.VISIBLE);

                if (user != null & user.getGroups() != null && !user.getGroups().isEmpty()) {
                    ThingGroup thingGroup = user.getGroups().get(0);
                    if (thingGroup.getAccess() == null) {
                        hybridTagVirtual.setVisibility(View.VISIBLE);
                        hybridTagInPerson.setVisibility(View.GONE);
                    } else {
                        // An access value outside the three cases sets neither tag, so both keep
                        // the visibility from the previous bind.
                        switch (thingGroup.getAccess()) {
                            case "hybrid":
                                hybridTagVirtual.setVisibility(View.VISIBLE);
                                hybridTagInPerson.setVisibility(View.VISIBLE);
                                break;
                            case "in_person":
                                hybridTagVirtual.setVisibility(View.GONE);
                                hybridTagInPerson.setVisibility(View.VISIBLE);
                                break;
                            case "virtual":
                                hybridTagVirtual.setVisibility(View.VISIBLE);
                                hybridTagInPerson.setVisibility(View.GONE);
                                break;
                        }
                    }
                } else {
                    hybridTagVirtual.setVisibility(View.VISIBLE);
                    hybridTagInPerson.setVisibility(View.GONE);
                }
            } else {
                hybridTagsContainer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Rebuilds the represents list on each bind: for every relationship a colored group header,
     * followed by one item_represent row per relation in it. With no relationships the section and
     * its separator are hidden.
     */
    public void setRepresents(User user) {
        if (user.getRelationships() != null && user.getRelationships().size() != 0) {
            viewHolder.representsContainerLayoutLl.removeAllViews();
            viewHolder.representsContainerLayoutLl.setVisibility(View.VISIBLE);
            viewHolder.representsSeperatorView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.representsContainerLayoutLl.removeAllViews();
            viewHolder.representsContainerLayoutLl.setVisibility(View.GONE);
            viewHolder.representsSeperatorView.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < user.getRelationships().size(); i++) {
            TextView groupName = new TextView(context);
            groupName.setText(user.getRelationships().get(i).getName());
            groupName.setTextColor(Properties.getInstance().getGlobalColor());
            groupName.setTextSize(10);
            groupName.setGravity(Gravity.LEFT);
            groupName.setMaxLines(1);
            // Padding values here are raw pixels, not dp.
            groupName.setPadding(45, 28, 35, 28);
            groupName.setEllipsize(TextUtils.TruncateAt.END);
            groupName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            groupName.measure(0, 0);
            FontContainer.setFont(App.latoBold, groupName);
            viewHolder.representsContainerLayoutLl.addView(groupName);
            ArrayList<Relation> relations = user.getRelationships().get(i).getRelations();
            for (int a = 0; a < relations.size(); a++) {
                View view = View.inflate(context, R.layout.item_represent, null);
                RepresentativesViewHolder holder = new RepresentativesViewHolder(view);

                // Final copy of the loop index so each click handler reports the relation its row
                // was built for.
                final int relationIndex = a;
                holder.itemRepresentFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the related item's id and name to the listener.
                        onProfileCardLinkedListener.onRepresentPressed(relations.get(relationIndex).getToThingId(), relations.get(relationIndex).getName());
                    }
                });

                // A missing or empty picture URL leaves the layout's default image in the row.
                if (relations.get(a) != null && relations.get(a).getPictureUrl() != null && relations.get(a).getPictureUrl().length() != 0) {
                    App.loadImage(holder.itemRepresentIv, relations.get(a).getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS_BIG, true);
                }
                holder.itemRepresentTopTv.setText(relations.get(a).getName());
                if (relations.get(a).getHeadline() != null && relations.get(a).getHeadline().length() != 0) {
                    holder.itemRepresentBotTv.setVisibility(View.VISIBLE);
                    // Headlines longer than 60 characters are cut to 60 and ".." is added.
                    // Example: an 80-character headline shows its first 60 characters followed by
                    // "..".
                    if (relations.get(a).getHeadline().length() > 60) {
                        holder.itemRepresentBotTv.setText(relations.get(a).getHeadline().substring(0, 60) + "..");
                    } else {
                        holder.itemRepresentBotTv.setText(relations.get(a).getHeadline());
                    }
                } else {
                    holder.itemRepresentBotTv.setVisibility(View.GONE);
                }
                viewHolder.representsContainerLayoutLl.addView(view);
            }
        }
    }

    /**
     * Rebuilds one pair of rows for each Rtm entry of the item: a small colored label and a value
     * of up to two lines. Without entries the section and its separator are hidden.
     */
    public void setRtm(User user) {
        if (user.getRtms() != null && user.getRtms().size() > 0) {
            viewHolder.rtmContainerLayoutLl.removeAllViews();
            viewHolder.rtmSeperatorView.setVisibility(View.VISIBLE);
            viewHolder.rtmContainerLayoutLl.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rtmSeperatorView.setVisibility(View.GONE);
            viewHolder.rtmContainerLayoutLl.setVisibility(View.GONE);
            return;
        }
        for (Rtm rtm : user.getRtms()) {
            // The label uses the global color at 10 sp, one line with an ending ellipsis, and 28
            // px of top padding to separate entries.
            TextView headline = new TextView(context);
            headline.setText(rtm.getLabel());
            headline.setTextColor(Properties.getInstance().getGlobalColor());
            headline.setTextSize(10);
            headline.setGravity(Gravity.LEFT);
            headline.setMaxLines(1);
            headline.setPadding(0, 28, 0, 0);
            headline.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headline.setLayoutParams(params);
            headline.measure(0, 0);

            TextView value = new TextView(context);

            // Plain values and empty website values get auto-linked URLs; a tapped link opens
            // through an ACTION_VIEW intent started from the main activity.
            if (!rtm.isWebsite() || TextUtils.isEmpty(rtm.getValue())) {
                value.setText(rtm.getValue());
                value.setTextColor(context.getResources().getColor(R.color.greyish_purple));
                Linkify.addLinks(value, Linkify.WEB_URLS);
                BetterLinkMovementMethod linkMovementMethod = BetterLinkMovementMethod.linkify(Linkify.ALL, value);

                linkMovementMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                    @Override
                    public boolean onClick(TextView textView, String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        MainFragmentActivity.getInstance().startActivity(intent);
                        return true;
                    }
                });
                value.setLinksClickable(true);

                value.setLinkTextColor(Properties.getInstance().getGlobalColor());
            } else {
                // A non-empty website value becomes one clickable span in the global color; a tap
                // adds a protocol if missing and opens it in the app's web page screen, logging
                // any exception.
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(rtm.getValue());
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Properties.getInstance().getGlobalColor());
                stringBuilder.setSpan(foregroundColorSpan, 0, rtm.getValue().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            String website = rtm.getValue();
                            website = NetworkUtils.addProtocolToUrlIfNeeded(website);
                            MainFragmentActivity.openWebPage(website, "Website", "RTM_Website");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Left empty so the default link look (link color and underline) is not
                    // applied and the foreground color span sets the color.
                    @Override
                    public void updateDrawState(TextPaint ds) {

                    }
                }, 0, rtm.getValue().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                value.setText(stringBuilder);
                value.setMovementMethod(LinkMovementMethod.getInstance());
            }

            value.setTextSize(15);
            value.setGravity(Gravity.LEFT);
            value.setMaxLines(2);
            value.setPadding(0, 8, 0, 0);
            value.setEllipsize(TextUtils.TruncateAt.END);
            // The value reuses the label's params object; both are full width and wrap their
            // content.
            value.setLayoutParams(params);
            value.measure(0, 0);

            FontContainer.setFont(App.latoBold, headline);
            FontContainer.setFont(App.latoRegular, value);

            viewHolder.rtmContainerLayoutLl.measure(0, 0);
            viewHolder.cardHeadlineTv.measure(0, 0);

            double width = mFlingAdapterView.getWidth();
            double cardHeadlineLines = Math.floor(viewHolder.cardHeadlineTv.getMeasuredWidth() / width);
            double cardHeadlineHeight = viewHolder.cardHeadlineTv.getMeasuredHeight();

            double rtmCardHeight = viewHolder.rtmContainerLayoutLl.getMeasuredHeight();
            double flingAdapterHeight = mFlingAdapterView.getHeight();

            double headlineHeight = headline.getMeasuredHeight();
            double valueHeight = value.getMeasuredHeight();

            viewHolder.rtmContainerLayoutLl.addView(headline);
            viewHolder.rtmContainerLayoutLl.addView(value);
        }
    }

    /**
     * Fetches the connection to the top item users.get(0) and stores the result on it. The list
     * is then rebound. An unsuccessful response is logged, and an empty list or failure is
     * ignored.
     */
    public void setConnection() {
        // user is non-null only once getView has run, so this does nothing before the first bind.
        if (user == null || users.isEmpty()) {
            return;
        }

        RetrofitApi.getInstance().getApiInterface().getConnectionToUser(users.get(0).getId())
                .enqueue(new Callback<BaseModel<Connection>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Connection>> call, Response<BaseModel<Connection>> response) {
                        if (!response.isSuccessful()) {
                            Log.e(TAG, response.message());
                            return;
                        }
                        // The list may have changed while the request was in flight, so it is
                        // checked again before users.get(0) is used.
                        if (users == null || users.isEmpty()) {
                            return;
                        }

                        User userToModify = users.get(0);
                        // Stored on the item itself; later binds read it through
                        // getConnectionWithUser.
                        userToModify.setConnectionWithUser(response.body().data);
                        notifyDataSetChanged();
                        // setConnectionUI works on whichever card the shared viewHolder field
                        // points at, usually the last one bound.
                        setConnectionUI();
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Connection>> call, Throwable t) {

                    }
                });
    }

    /**
     * Keeps meetings that are not declined and either end in the future or are scheduled. Example:
     * a declined future meeting is dropped, a past pending one is dropped, a past scheduled one is
     * kept. setMeetings then sorts and renders them.
     */
    private void updateMeetingUI() {
        List<Meeting> meetings = new ArrayList<>();

        if (user.getMeetingsWithThisUser() == null) {
            return;
        }

        for (Meeting meeting : user.getMeetingsWithThisUser()) {
            if (!meeting.isDeclined()) {
                if (meeting.getDateEnd() * 1000L > System.currentTimeMillis()) {
                    meetings.add(meeting);
                } else if (meeting.isScheduled()) {
                    meetings.add(meeting);
                }
            }
        }

        viewHolder.setMeetings(meetings);
    }

    /**
     * Returns early when the top item has no connection yet. The status comes from users.get(0),
     * while the views and the chat target come from the current holder.
     */
    private void setConnectionUI() {
        if (viewHolder.cardIconsContainer == null || users.size() <= 0 || users.get(0).getConnectionWithUser() == null) {
            Log.i(TAG, "Return since view is null, users size is null or connectionWithuser is null");
            return;
        }

        User userToModify = users.get(0);
        Connection connection = userToModify.getConnectionWithUser();
        Log.d(TAG, "connection: " + connection.getStatus());

        viewHolder.cardIconsMessageBtn.setText(App.data.getTranslation().profileMessage);

        // Only a CONNECTED status makes the message button open chat, with this card's item
        // captured at bind time.
        if (connection.getStatus() == Connection.STATUS.CONNECTED) {
            Log.d(TAG, "Connected");
            final User cardUser = viewHolder.currentUser;
            viewHolder.cardIconsMessageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onProfileCardLinkedListener.onChatPressed(cardUser);
                }
            });
        } else if (
                connection.getStatus() == Connection.STATUS.INTERESTED ||
                        connection.getStatus() == Connection.STATUS.SKIPPED) {
            // Already swiped, or not swiped yet: the icon row is hidden.
            Log.d(TAG, "already_swiped");
            viewHolder.cardIconsContainer.setVisibility(View.GONE);
        } else if (connection.getStatus() == Connection.STATUS.NONE) {
            Log.d(TAG, "not_yet_swiped");
            viewHolder.cardIconsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when a holder exists and the list is not empty. The meeting panel mMeetingFl is
     * always hidden here; the meeting section header shows only when the item can meet.
     */
    public void setMeetingsUI(User user) {
        if (viewHolder != null && viewHolder.mMeetingFl != null) {
            if (users != null && users.size() != 0) {
                user.getMeetingWithUser();
                viewHolder.mMeetingFl.setVisibility(View.GONE);

                if (user.isCanMeet()) {
                    viewHolder.meetingsTopContainer.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.meetingsTopContainer.setVisibility(View.GONE);
                }

                FontContainer.setFont(App.latoRegular, viewHolder.mMeetingDateTv, viewHolder.mMeetingTimeTv, viewHolder.mMeetingLocationTv);
                FontContainer.setFont(App.latoBold, viewHolder.mMeetingHeaderTv, viewHolder.mMeetingNegativeButton, viewHolder.mMeetingPositiveButton);
            }
        }
    }

    /**
     * Orders meeting rows by status group, then by start time with later starts first within a
     * group.
     */
    private class MeetingStartTimeComparatorDesc implements Comparator<Meeting> {

        @Override
        public int compare(Meeting meeting1, Meeting meeting2) {
            int o1 = getOrderFromStatus(meeting1);
            int o2 = getOrderFromStatus(meeting2);

            if (o1 == o2) {
                // Example: starts of 1000 and 2000 in the same group give 2000 - 1000 = 1000 > 0
                // for compare(first, second), so the meeting starting at 2000 comes first.
                return (int) (meeting2.getDateStart() - meeting1.getDateStart());
            } else {
                return o1 - o2;
            }
        }

        /**
         * Groups: 1 not ended and not pending, 2 pending where the current user is not the
         * recipient, 3 pending sent to the current user, 4 already ended. Example: any ended
         * meeting sorts after every meeting that has not ended.
         */
        private int getOrderFromStatus(Meeting meeting) {
            if (meeting.getDateEndMillis() < System.currentTimeMillis()) {
                return 4;
            } else if (meeting.isPending()) {
                if (meeting.getRecipientId() == App.getCurrentUserId()) {
                    return 3;
                } else {
                    return 2;
                }
            } else {
                return 1;
            }
        }
    }

    /**
     * Reads the user field, which initCard has pointed at this card's item. Meet shows only when
     * getCanMeet() is exactly 1; the LinkedIn icon is always hidden, and More reports this card's
     * item to the listener.
     */
    public void setIconsUI() {
        if (user.getCanMeet() == 1) {
            updateSmallMeetingButton();
        } else {
            viewHolder.cardIconsMeetBtn.setVisibility(View.GONE);
        }

        viewHolder.cardIconsLinkedinBtn.setVisibility(View.GONE);
        viewHolder.cardIconsMoreBtn.setVisibility(View.VISIBLE);

        viewHolder.cardIconsMoreBtn.setText(App.data.getTranslation().profileMore);
        viewHolder.cardIconsMoreBtn.setAllCaps(false);
        final User cardUser = viewHolder.currentUser;
        viewHolder.cardIconsMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onProfileCardLinkedListener.onMorePressed(cardUser);
            }
        });

        viewHolder.cardIconsMessageBtn.setAllCaps(false);
        FontContainer.setFont(App.latoRegular, viewHolder.cardIconsMessageBtn, viewHolder.cardIconsMeetBtn, viewHolder.cardIconsMoreBtn);
    }

    /**
     * Starts from the plain meet label and lets the last meeting with the item refine it. The
     * click always calls onRequestMeeting with false and 0, whatever the meeting state.
     */
    private void updateSmallMeetingButton() {
        viewHolder.cardIconsMeetBtn.setText(App.data.getTranslation().profileMeet);
        viewHolder.cardIconsMeetBtn.setVisibility(View.VISIBLE);
        viewHolder.cardIconsMeetBtn.setAllCaps(false);

        final User cardUser = viewHolder.currentUser;
        viewHolder.cardIconsMeetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onProfileCardLinkedListener.onRequestMeeting(cardUser, false, 0);
            }
        });

        Meeting lastMeetingWithUser = user.getMeetingWithUser();
        if (lastMeetingWithUser == null) {
            viewHolder.cardIconsMeetBtn.setText(App.data.getTranslation().profileMeet);
            return;
        }

        // Pending with the current user as recipient shows respond, pending otherwise shows
        // pending, scheduled shows view; any other state keeps the meet label.
        if (lastMeetingWithUser.isPending()) {
            if (lastMeetingWithUser.getRecipientId() == App.getCurrentUserId()) {
                setupSmallMeetingButtonForAwaitingResponse();
            } else {
                setupSmallMeetingButtonForPending();
            }
        } else if (lastMeetingWithUser.isScheduled()) {
            setupSmallMeetingButtonForScheduled();
        }
    }

    private void setupSmallMeetingButtonForScheduled() {
        viewHolder.cardIconsMeetBtn.setText(App.data.getTranslation().meetingSmallButtonView);
    }

    /**
     * Both pending variants put a tinted status icon above the button text.
     */
    private void setupSmallMeetingButtonForAwaitingResponse() {
        viewHolder.cardIconsMeetBtn.setText(App.data.getTranslation().meetingSmallButtonRespond);
        Context context = viewHolder.cardIconsMeetBtn.getContext();
        if (context != null) {
            Drawable img = context.getDrawable(R.drawable.meeting_status);
            UIUtils.setDrawableGlobalTint(img);
            viewHolder.cardIconsMeetBtn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        }
    }

    private void setupSmallMeetingButtonForPending() {
        viewHolder.cardIconsMeetBtn.setText(App.data.getTranslation().meetingSmallButtonPending);
        Context context = viewHolder.cardIconsMeetBtn.getContext();
        if (context != null) {
            Drawable img = context.getDrawable(R.drawable.meeting_status);
            UIUtils.setDrawableGlobalTint(img);
            viewHolder.cardIconsMeetBtn.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        }
    }

    /**
     * Each non-empty website, LinkedIn, Twitter or Facebook link gets its own row, which reports
     * its type to the listener (0 website, 1 Facebook, 2 Twitter, 3 LinkedIn). If none qualify the section is hidden, just as when there is
     * no extra info.
     */
    public void setLinks(User user) {
        if (user.getExtraInfo() != null) {

            // Counts the links shown; zero hides the whole section just as a missing extra info
            // does.
            int successfulAdds = 0;

            viewHolder.extraInfoContainerLayoutLl.setVisibility(View.VISIBLE);
            viewHolder.extraInfoLayoutTv.setText(App.data.getTranslation().exhibitorLinks);

            if (user.getExtraInfo().getWebsite() != null && user.getExtraInfo().getWebsite().length() != 0) {
                viewHolder.extraInfoWebsiteFl.setVisibility(View.VISIBLE);
                viewHolder.extraInfoWebsiteTv.setText(App.data.getTranslation().exhibitorLinksWebsite);
                viewHolder.extraInfoWebsiteFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onProfileCardLinkedListener.onExtraInfoPressed(0, user.getExtraInfo().getWebsite());
                    }
                });
                successfulAdds++;
            } else {
                viewHolder.extraInfoWebsiteFl.setVisibility(View.GONE);
            }

            if (user.getExtraInfo().getLinkedin() != null && user.getExtraInfo().getLinkedin().length() != 0) {
                viewHolder.extraInfoLinkedinFl.setVisibility(View.VISIBLE);
                viewHolder.extraInfoLinkedinTv.setText(App.data.getTranslation().exhibitorLinksLinkedIn);
                viewHolder.extraInfoLinkedinFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onProfileCardLinkedListener.onExtraInfoPressed(3, user.getExtraInfo().getLinkedin());
                    }
                });
                successfulAdds++;
            } else {
                viewHolder.extraInfoLinkedinFl.setVisibility(View.GONE);
            }

            if (user.getExtraInfo().getTwitter() != null && user.getExtraInfo().getTwitter().length() != 0) {
                viewHolder.extraInfoTwitterFl.setVisibility(View.VISIBLE);
                viewHolder.extraInfoTwitterTv.setText(App.data.getTranslation().exhibitorLinksTwitter);
                viewHolder.extraInfoTwitterFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onProfileCardLinkedListener.onExtraInfoPressed(2, user.getExtraInfo().getTwitter());
                    }
                });
                successfulAdds++;
            } else {
                viewHolder.extraInfoTwitterFl.setVisibility(View.GONE);
            }

            if (user.getExtraInfo().getFacebook() != null && user.getExtraInfo().getFacebook().length() != 0) {
                viewHolder.extraInfoFacebookFl.setVisibility(View.VISIBLE);
                viewHolder.extraInfoFacebookTv.setText(App.data.getTranslation().exhibitorLinksFacebook);
                viewHolder.extraInfoFacebookFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onProfileCardLinkedListener.onExtraInfoPressed(1, user.getExtraInfo().getFacebook());
                    }
                });
                successfulAdds++;
            } else {
                viewHolder.extraInfoFacebookFl.setVisibility(View.GONE);
            }

            if (successfulAdds == 0) {
                viewHolder.extraInfoContainerLayoutLl.setVisibility(View.GONE);
            }

            // The section header is bold and the link labels regular.
            FontContainer.setFont(App.latoBold, viewHolder.extraInfoLayoutTv);
            FontContainer.setFont(App.latoRegular, viewHolder.extraInfoWebsiteTv, viewHolder.extraInfoFacebookTv, viewHolder.extraInfoLinkedinTv, viewHolder.extraInfoLinkedinTv);
        } else {
            viewHolder.extraInfoContainerLayoutLl.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks through which the cards hand user actions to the hosting screen; the adapter calls
     * them only from click handlers.
     */
    public interface OnProfileCardLinkedListener {
        /**
         * The meet icon calls this with false and 0.
         */
        public void onRequestMeeting(User user, boolean isRescheduled, int oldMeetingId);

        public void onExtraInfoPressed(int type, String link);

        public void onChatPressed(User user);

        /**
         * Receives the related item's id and name from a represents row.
         */
        public void onRepresentPressed(int id, String name);

        public void onLinkedInPressed(User user);

        public void onMorePressed(final User user);
    }
}
