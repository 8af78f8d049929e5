/*
 * Shows a swipeable stack of user cards for the current container and records each swipe as an
 * answer. The `users` list backs the adapter. It is seeded from the cached matches in `App.data`,
 * topped up by `loadMoreCardsInBackground()`, and copied back to that cache after every change.
 * Swipe callbacks from the fling view go through
 * `onLeftCardExitAnswered`/`onRightCardExitAnswered`: these remove the card, save, and post or
 * queue the answer, except on the first swipe in each direction, which asks for confirmation
 * first. `updateWholeView()` and `setContainerHeaders()` fill the header and the empty-stack
 * overlay, fetching the joined container when none is cached. `initResources()` must bind the
 * views and create `adapter` and `animationDrawable` before the other methods use them.
 */
package com.zenredor.menu.swipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.OnboardingFlowActivity;
import com.zenredor.base.BasePagerFragment;
import com.zenredor.eventbus.ColorChangedEvent;
import com.zenredor.eventbus.CommunitiesLoadedEvent;
import com.zenredor.eventbus.ConnectivityEvent;
import com.zenredor.eventbus.MeetingChangedOrCreatedEvent;
import com.zenredor.eventbus.RecommendationRemovedEvent;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.meetings.CreateMeetingFragment;
import com.zenredor.menu.meetings.MeetingUtil;
import com.zenredor.menu.profile.detailed.DetailedProfileFragment;
import com.zenredor.menu.swipe.Community.CommunityFilterDialogFragment;
import com.zenredor.menu.swipe.Community.CommunityProfileDialogFragment;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.tutorial.TutorialFragment;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NetworkUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.TutorialManager;
import com.zenredor.util.UIUtils;
import com.zenredor.util.WebviewActivity;
import com.zenredor.util.adapters.CommunityJoinedAdapter;
import com.zenredor.util.adapters.ProfileCardLinkedAdapter;
import com.zenredor.util.communities.AllCommunitiesFragment;
import com.zenredor.util.legacy.OldAlertDialog;
import com.zenredor.util.legacy.OldAlertDialogOptions;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.GdprConsentInfo;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.postmodels.PostAnswer;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the listener for the match dialog, the fling view's card and click callbacks, the
 * community filter's clear action, detailed-profile answers and the all-communities dismissal;
 * each of these is wired by passing `this`.
 */
public class SwipeFragment extends BasePagerFragment implements
        SwipeMatchDialogFragment.MatchDialogListener,
        SwipeFlingAdapterView.onFlingListener,
        SwipeFlingAdapterView.OnItemClickListener,
        CommunityFilterDialogFragment.CommunityFilterClearListener,
        DetailedProfileFragment.DetailedProfileAnswerListener,
        AllCommunitiesFragment.DismissListener {

    /**
     * Used both as the log tag and as the fragment tag passed to `addFragment` for the filter and
     * community-profile screens.
     */
    public static final String TAG = "SwipeFragment";
    /**
     * Holds the single instance handed out by `getInstance()`; nothing in this class resets it.
     */
    private static SwipeFragment instance;
    /**
     * Set to true whenever filters are cleared, the community filter changes or matches are reset;
     * it starts out true.
     */
    public boolean cardStackChanged = true;
    public boolean communityFilterChanged = true;
    /**
     * Bound views are valid only between `ButterKnife.bind` in `initResources` and `unbind` in
     * `onDestroyView`, which is why many methods return early when `getView()` is null.
     */
    @Bind(R.id.fragment_menu_swipe_tutorial_fl)
    FrameLayout mTutorialFl;
    @Bind(R.id.swipe_community_header_ll)
    FrameLayout communityHeader;
    @Bind(R.id.swipe_community_ll)
    LinearLayout swipeCommunityLl;
    @Bind(R.id.swipe_community_iv)
    ImageView communityIv;
    @Bind(R.id.swipe_community_name_tv)
    TextView communityNameTv;
    @Bind(R.id.swipe_community_label_tv)
    TextView communityLabelTv;
    @Bind(R.id.swipe_filter_btn)
    Button filterBtn;
    /**
     * Made visible only when the cached container has a non-zero id (`updateEmptyText`); its click
     * posts a match reset for the current container.
     */
    @Bind( R.id.fragment_menu_swipe_again_overlay_communities_btn )
    Button mSwipeAgainButton;
    /**
     * `initResources` sets its click listener after `ButterKnife.bind`, replacing the one the
     * library installed, so a click opens the community filter dialog rather than reaching the
     * empty case in `onViewClicked`.
     */
    @Bind(R.id.fragment_menu_swipe_no_more_overlay_communities_btn)
    Button noMoreJoinCommunitiesBtn;
    @Bind(R.id.fragment_menu_swipe_no_more_overlay_title_tv)
    TextView overlayTitleTextTv;
    @Bind(R.id.fragment_menu_swipe_no_more_overlay_subtitle_tv)
    TextView overlaySubtitleTextTv;
    @Bind(R.id.fragment_menu_swipe_no_more_overlay_fl)
    FrameLayout fragmentMenuSwipeNoMoreOverlayFl;
    @Bind(R.id.sponsor_image_iv)
    ImageView mSponsorImageIv;
    @Bind(R.id.loading_cards_tv)
    TextView mFetchingCardsTv;
    @Bind(R.id.loading_cards_sponsored_by_tv)
    TextView mSponsoredByTv;
    @Bind(R.id.spinner_animation_view)
    GifImageView animationIv;
    @Bind(R.id.animation_layout)
    FrameLayout mAnimationLayout;
    @Bind(R.id.fragment_menu_main_ll)
    LinearLayout mMainLinearLayout;
    @Bind(R.id.fragment_menu_swipe_fling_sf)
    SwipeFlingAdapterView flingContainer;
    /**
     * Backing list of the adapter, which is built over this same list object, so edits here show
     * after `notifyDataSetChanged`. Its size drives the fetch rules: more than 4 cards skips
     * fetching, and 1 to 3 cards lets `onAdapterAboutToEmpty` prefetch once.
     */
    private ArrayList<User> users = new ArrayList<>();
    /**
     * Stays -1 until setContainerHeaders() stores the current container's id; it is static, so
     * getCurrentSwipingId() works without an instance.
     */
    private static int currentlySwiping = -1;
    private ProfileCardLinkedAdapter adapter;

    /**
     * Holds the last non-empty tutorial card list returned by the server in `initTutorial`.
     */
    public BaseArrayModel<TutorialCards> tutorial;



    /**
     * When it is greater than 0 at `setFragment()`, the chat for that user opens and the value
     * returns to -1, so the deeplink fires once.
     */
    private long userToDeeplinkId = -1;


    private CommunityFilterDialogFragment mCommunityFilterDialogFragment;

    private ImageView mLoadingEdgeIv;
    /**
     * Created by `createLoadingAnimation()` during `initResources`; `setProgressVisible` calls
     * methods on it without a null check, so it must exist before the spinner is toggled.
     */
    private GifDrawable animationDrawable;


    /**
     * Registered in initBroadcasters(), which first unregisters those of an earlier view, and
     * unregistered in onDestroy().
     */
    BroadcastReceiver LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST,LOCALBROADCAST_SWIPE_FRAGMENT_REFRESH_LIST;
    /**
     * When true, the next left swipe shows a confirmation dialog instead of recording an answer;
     * it is reloaded from shared preferences in `setFragment` and persisted as false once used.
     */
    boolean firstLeft = true;
    boolean firstRight = true;


    /**
     * Creates the shared instance on first call and returns that same object on every later call.
     */
    public static SwipeFragment getInstance() {
        if (instance == null)
            instance = new SwipeFragment();

        return instance;
    }



    /**
     * Stops and recycles any previous GIF before loading a new one from assets, so only one
     * decoder stays alive. The result is tinted with the current global colour; any exception
     * during this is printed and swallowed.
     */
    private void createLoadingAnimation() {
        try {
            if (animationDrawable != null) {
                animationDrawable.stop();
                animationDrawable.recycle();
            }

            animationDrawable = new GifDrawable(getContext().getAssets(), "new_spinner_animation.gif");
            animationDrawable.setSpeed(20000f);
            animationDrawable.start();
            // `SRC_ATOP` keeps the GIF's alpha shape and paints it in the global colour.
            animationDrawable.setColorFilter(Properties.getInstance().getGlobalColor(), PorterDuff.Mode.SRC_ATOP);

            animationIv.setImageDrawable(animationDrawable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Rebuilds the spinner so it picks up the new global colour.
     */
    @Subscribe
    public void onColorChanged(ColorChangedEvent event) {

        createLoadingAnimation();

    }


    /**
     * Binds the views, builds the adapter over `users`, seeds the stack from cached matches, loads
     * the sponsor logo, starts the spinner, wires the broadcast receivers and fling view, and
     * fetches the tutorial the first time cards are shown.
     */
    @Override public void initResources(View rootView) {
        ButterKnife.bind(this, rootView);


        // The sponsor label gets its text here but stays invisible; nothing in this class shows
        // it.
        mSponsoredByTv.setText(App.data.getTranslation().whiteLabelBadgeIdLandingScreenSponsorLabel);
        mSponsoredByTv.setVisibility(View.INVISIBLE);
        mFetchingCardsTv.setText(App.data.getTranslation().swipeScreenFetchingRecommendations);

        this.adapter = this.createAdapter();
        this.adapter.setCardType(0);
        adapter.notifyDataSetChanged();
        flingContainer.removeAllViewsInLayout();
        flingContainer.setAdapter(adapter);

        // Empties the stack so a re-created view does not keep old cards. The size test after it
        // then always holds, so refilling depends only on whether cached matches exist.
        users.clear();
        adapter.notifyDataSetChanged();
        if(!App.getInstance().data.getUserMatches().isEmpty() && users.size() == 0){
            users.addAll(App.getInstance().data.getUserMatches());
        }


        // The test uses the container's sponsor logo URL when it is non-empty, else the
        // `Properties` one. When that test passes, the image loaded is the `Properties` URL. When
        // both are empty, the bundled sponsor drawable is shown only if the
        // `grip_has_sponsor_banner` string equals "true" in any case.
        if (!TextUtils.isEmpty((App.data.getContainer() != null && !TextUtils.isEmpty(App.data.getContainer().getSponsorLogoUrl())) ? App.data.getContainer().getSponsorLogoUrl() : Properties.getInstance().getSponsorLogoUrl())) {
            App.loadImage(this.mSponsorImageIv, Properties.getInstance().getSponsorLogoUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
        } else if (getResources().getString(R.string.grip_has_sponsor_banner).equalsIgnoreCase("true"))
            App.loadImage(this.mSponsorImageIv, R.drawable.image_sponsor, App.IMAGE_TRANSFORM_TYPE.NONE, true);

        createLoadingAnimation();


        // Switching communities makes no sense in single-event mode, so the button is hidden
        // there; `onCommunitiesLoaded` repeats this once communities arrive.
        noMoreJoinCommunitiesBtn.setVisibility(App.data.isSingleEvent() ? View.GONE : View.VISIBLE);
        noMoreJoinCommunitiesBtn.setText(App.data.getTranslation().communityNoCardsSwitch);
        noMoreJoinCommunitiesBtn.setOnClickListener(v -> showCommunityFilterDialog());

        initBroadcasters();


        // With a maximum of 4 visible cards and a minimum stack of 4, the fling view reports
        // `onAdapterAboutToEmpty` once the adapter holds 4 or fewer cards.
        flingContainer.setMaxVisible(4);
        flingContainer.setMinStackInAdapter(4);
        flingContainer.setFlingListener(this);
        flingContainer.setOnItemClickListener(this);
        // Stores the fling view's measured size in `App` statics once, after the first layout
        // pass, then removes itself so later layouts do not overwrite it. The null check covers
        // the views being unbound before layout happens.
        flingContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (flingContainer == null) return;
                App.FLING_VIEW_HEIGHT = flingContainer.getHeight();
                App.FLING_VIEW_WIDTH = flingContainer.getWidth();
                flingContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // A long press clears filters immediately, while a normal click opens the filter dialog
        // through `onViewClicked`.
        filterBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                clearFilters();
                return true;
            }
        });



        FontContainer.setFont(App.latoRegular, this.communityLabelTv, this.overlaySubtitleTextTv, this.filterBtn, this.mSponsoredByTv);
        FontContainer.setFont(App.latoBold, this.communityNameTv, noMoreJoinCommunitiesBtn,this.mFetchingCardsTv, this.mSwipeAgainButton, this.overlayTitleTextTv);

        UIUtils.setDrawableGlobalTint(noMoreJoinCommunitiesBtn);
        UIUtils.setDrawableGlobalTint(mSwipeAgainButton);

        // A stored active swipe community id other than -1 means cards are expected, so the
        // spinner shows until a fetch or `setFragment` hides it.
        if (App.data.getSwipeActiveCommunityId() != -1)
            setProgressVisible(true);

        if (!App.data.isHasSeenTutorialCards()) {
            // The flag is set and saved before the request, so the tutorial is requested only once
            // even if the fetch fails.
            App.data.setHasSeenTutorialCards(true);
            TutorialManager.save(getActivity().getApplicationContext());
            initTutorial();
        }

    }

    /**
     * Builds the card adapter. Representative taps open a popup, link taps open a web view, and
     * meeting requests open `CreateMeetingFragment`; the LinkedIn, chat and more callbacks do
     * nothing.
     */
    private ProfileCardLinkedAdapter createAdapter() {
        return new ProfileCardLinkedAdapter(this.users, getActivity(), flingContainer, new ProfileCardLinkedAdapter.OnProfileCardLinkedListener() {

            public void onRepresentPressed(int userId, String userExhibitorOrganisationId) {
                Bundle args = new Bundle();
                // The `int` user id is stored under a long key, and the popup is told to show
                // swipe buttons for the active swipe community.
                args.putLong("USER_ID", userId);
                args.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", true);
                args.putSerializable("BUNDLE_COMMUNITY", App.data.getSwipeActiveCommunity());
                args.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
                args.putBoolean("BUNDLE_ARTIFICIAL_MATCH", true);
                getMainFragmentActivity().addFragment(new ThingPopupFragment(), args, ThingPopupFragment.class.getSimpleName(), "Right", "Right");
            }

            public void onLinkedInPressed(User user) {
            }

            // The tab index picks the web view title: 0 website, 1 Facebook, 2 Twitter, 3
            // LinkedIn. Any other tab opens the page with no title. The `id` argument is passed
            // through as the URL.
            public void onExtraInfoPressed(int tab, String id) {
                Bundle bundle = new Bundle();
                bundle.putString("url", id);
                Intent intent = new Intent(getActivity(), WebviewActivity.class);

                if (tab == 0) {
                    bundle.putString("title", App.data.getTranslation().exhibitorLinksWebsite);
                } else if (tab == 2) {
                    bundle.putString("title", App.data.getTranslation().exhibitorLinksTwitter);
                } else if (tab == 1) {
                    bundle.putString("title", App.data.getTranslation().exhibitorLinksFacebook);
                } else if (tab == 3) {
                    bundle.putString("title", App.data.getTranslation().exhibitorLinksLinkedIn);
                }

                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onChatPressed(User user) {
            }

            // `reschedule` and `meeting_id` travel with the user, so the same screen can create a
            // new meeting or move an existing one.
            @Override
            public void onRequestMeeting(User user, boolean reschedule, int id) {
                Bundle b = new Bundle();
                b.putSerializable("user", user);
                b.putBoolean("reschedule", reschedule);
                b.putInt("meeting_id", id);
                getMainFragmentActivity().addFragment(new CreateMeetingFragment(), b, CreateMeetingFragment.class.getName(), "Right", "Left");
            }

            @Override
            public void onMorePressed(User user) {

            }
        }, false);
    }


    /**
     * Refreshes the screen each time it is set. It returns without a view. Otherwise it resets the
     * prefetch guard, shows the spinner, updates texts and header, then either fetches cards or
     * shows the cached stack. It also handles a pending deeplink, reloads the first-swipe flags
     * and runs the GDPR check once.
     */
    @Override public void setFragment() {
        Log.i(TAG,"setFragment");
        if (getView() == null)
            return;

        // A cached container with id 0 triggers an extra `updateWholeView` here, which requests
        // the joined container from the server.
        if( App.data.getContainer() != null && App.data.getContainer().getId() == 0) {
            updateWholeView();
        }

        // Resetting the guard lets `onAdapterAboutToEmpty` prefetch again for this showing of the
        // page.
        alreadyTriedOnceToLoadMoreUsers = 0;
        setProgressVisible(true);
        enableSwipeAgainButton( true );
        this.hideKeyboard();
        this.communityLabelTv.setText(App.data.getTranslation().swipeScreenNavbarLeftHeader);
        this.filterBtn.setText(App.data.getTranslation().swipeScreenSwitchButton);
        updateWholeView();
        // An empty cache means nothing to show, so a fetch is started; its callbacks hide the
        // spinner.
        if(App.data.getUserMatches().isEmpty()){
            loadMoreCardsInBackground();

        } else {
            setProgressVisible(false); // the cached stack shows; no fetch would hide the spinner
        }

        // Switches the menu to page 1 before opening the chat for the deeplinked user.
        if (this.userToDeeplinkId > 0) {
            MenuFragment.setCurrentPage(1);
            this.getMainFragmentActivity().showChatDialog(this.userToDeeplinkId, true);
            this.userToDeeplinkId = -1;
        }

        // Both flags default to true, so a fresh install confirms the first swipe in each
        // direction.
        this.firstLeft = App.getInstance().getSharedPrefs().getBoolean("FIRST_SWIPE_LEFT", true);
        this.firstRight = App.getInstance().getSharedPrefs().getBoolean("FIRST_SWIPE_RIGHT", true);


        // `doGdprCheck` sets the done flag itself, so this runs at most once while `App.data`
        // keeps that flag.
        if (!App.data.isGdprCheckDone())
            doGdprCheck();
    }

    @Subscribe
    public void onCommunitiesLoaded(CommunitiesLoadedEvent e) {
        noMoreJoinCommunitiesBtn.setVisibility(App.data.isSingleEvent() ? View.GONE : View.VISIBLE);
    }

    /**
     * Drops the first card whose id equals the meeting recipient's id, then copies the stack into
     * the cached matches, saves, and re-attaches the adapter so the fling view rebuilds its card
     * views. Only one matching card is removed because of the `break`.
     */
    @Subscribe
    public void onMeetingCreated(MeetingChangedOrCreatedEvent meetingChangedEvent) {
        if (users == null)
            return;

        Iterator<User> iterator = users.iterator();
        while (iterator.hasNext()) {
            User user = iterator.next();
            if (meetingChangedEvent.getRecepientId() == user.getId()) {
                iterator.remove();
                break;
            }
        }

        App.data.getUserMatches().clear();
        App.data.getUserMatches().addAll(users);
        App.getInstance().saveDataAsync();
        flingContainer.removeAllViewsInLayout();
        flingContainer.setAdapter(adapter);
        adapter.notifyDataSetChanged();



    }

    /**
     * Marks the check done before the request, so a failed request is not retried. The onboarding
     * flow starts only when the response succeeds, the server reports consent not yet seen, and
     * the fragment still has a context.
     */
    private void doGdprCheck() {
        App.data.setGdprCheckDone(true);

        RetrofitApi.getInstance().getApiInterface().getConsentInfo().enqueue(new Callback<BaseModel<GdprConsentInfo>>() {
            @Override
            public void onResponse(Call<BaseModel<GdprConsentInfo>> call, Response<BaseModel<GdprConsentInfo>> response) {
                if(response.isSuccessful() && !response.body().data.hasSeenConsent() && getContext() != null) startActivity(new Intent(getContext(), OnboardingFlowActivity.class));
            }

            @Override
            public void onFailure(Call<BaseModel<GdprConsentInfo>> call, Throwable t) {
                //nothing
            }
        });
    }

    private void initBroadcasters(){
        // Unregisters the receivers of an earlier view before creating new ones, so each broadcast
        // is handled once.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(LOCALBROADCAST_SWIPE_FRAGMENT_REFRESH_LIST);

        // Clears filters, which shows a toast, redraws and fetches, then wipes the cached matches
        // and the stack and redraws the header.
        LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                clearFilters();
                App.data.getUserMatches().clear();
                if(users != null){
                    alreadyTriedOnceToLoadMoreUsers = 0;
                    users.clear();
                    adapter.notifyDataSetChanged();
                }
                setContainerHeaders();
            }
        };

        // Refreshes without clearing or fetching: it resets the prefetch guard, redraws the
        // adapter and updates the header.
        LOCALBROADCAST_SWIPE_FRAGMENT_REFRESH_LIST = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                alreadyTriedOnceToLoadMoreUsers = 0;
                adapter.notifyDataSetChanged();
                setContainerHeaders();
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST, new IntentFilter("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(LOCALBROADCAST_SWIPE_FRAGMENT_REFRESH_LIST, new IntentFilter("LOCALBROADCAST_SWIPE_FRAGMENT_REFRESH_LIST"));
    }


    /*
-----getTutorialCards -------------------------------------------
*/
    private void initTutorial() {
        // Requests tutorial cards on a new thread and delivers results on the main thread. Whether
        // the request completes or fails, the first deck is then fetched when the user has a
        // non-zero current container.
        RetrofitApi.getInstance().getApiInterface().getTutorialCards()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseArrayModel<TutorialCards>>() {
                    @Override
                    public void onCompleted() {
                        if (App.getInstance().getUser_2() == null)
                            return;

                        if (App.getInstance().getUser_2().getCurrentContainerId() != 0)
                            //after getting the tutorial cards - fetch first deckOfCards
                            loadMoreCardsInBackground();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: ", e);
                        if (App.getInstance().getUser_2() == null)
                            return;

                        if (App.getInstance().getUser_2().getCurrentContainerId() != 0)
                            //after getting the tutorial cards - fetch first deckOfCards
                            loadMoreCardsInBackground();
                    }

                    @Override
                    public void onNext(BaseArrayModel<TutorialCards> tutorialCardsBaseModel) {
                        // Only a non-empty card list replaces `tutorial` and shows
                        // `TutorialFragment`. The view and frame checks skip this when the view is
                        // gone by the time the response arrives.
                        if (tutorialCardsBaseModel != null && tutorialCardsBaseModel.data != null && tutorialCardsBaseModel.data.size() != 0) {

                            tutorial = tutorialCardsBaseModel;
                    /*
                    The code for the Tutorial view
                     */
                            if (getView() != null && getView().findViewById(R.id.fragment_menu_swipe_tutorial_fl) != null) {
                                TutorialFragment f = new TutorialFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragment_menu_swipe_tutorial_fl, f);
                                transaction.commit();
                            }
                        }
                    }

                });
    }

    /**
     * Only hides the frame; the `TutorialFragment` placed in it stays attached.
     */
    public void removeTutorial(){
        if(getView() != null && getView().findViewById(R.id.fragment_menu_swipe_tutorial_fl) != null){
            getView().findViewById(R.id.fragment_menu_swipe_tutorial_fl).setVisibility(View.GONE);
        }
    }


    /**
     * Marks the stack and filter as changed, redraws the header and overlay, then fetches. The
     * fetch does nothing if more than 4 cards are still stacked.
     */
    private void clearFilters() {
        Toast.makeText(getActivity(),"Filters cleared" ,Toast.LENGTH_SHORT).show();
        Log.i(TAG,"clearFilters");
        updateWholeView();
        this.cardStackChanged = true;
        this.communityFilterChanged = true;
        loadMoreCardsInBackground();
        Log.e(TAG, "clearFilters");
    }

    /**
     * A new dialog is built on each call. Clearing reaches `onCommunityFilterCleared`, and a
     * filter change marks both flags and fetches cards.
     */
    private void showCommunityFilterDialog() {


        mCommunityFilterDialogFragment = new CommunityFilterDialogFragment();
        mCommunityFilterDialogFragment.setCommunityFilterClearListener(this);
        mCommunityFilterDialogFragment.setCommunityFilterChanged(() -> {
            cardStackChanged = true;
            communityFilterChanged = true;
            loadMoreCardsInBackground();
        });
        getMainFragmentActivity().addFragment(mCommunityFilterDialogFragment, null, TAG, "Bottom", "Bottom");
    }


    /**
     * The match dialog receives the matched user and the container the answer was posted for.
     */
    private void showMatchDialog(User user, long containerId) {

        SwipeMatchDialogFragment swipeMatchDialogFragment = new SwipeMatchDialogFragment();
        swipeMatchDialogFragment.setMatchDialogListener(this);
        Bundle extras = new Bundle();
        extras.putSerializable("BUNDLE_USER", user);
        extras.putLong("BUNDLE_COMMUNITY", containerId);
        swipeMatchDialogFragment.setArguments(extras);
        swipeMatchDialogFragment.show(getActivity().getSupportFragmentManager(), SwipeMatchDialogFragment.class.getName());
    }

    public static int getCurrentSwipingId() {
        return currentlySwiping;
    }

    /*
        Updates the overlay texts and buttons shown when there are no cards
     */
    private void updateEmptyText() {
        try {

            this.noMoreJoinCommunitiesBtn.setVisibility(View.GONE);
            this.mSwipeAgainButton.setVisibility(App.data.getContainer() != null && App.data.getContainer().getId() != 0 ? View.VISIBLE : View.GONE);
            if (App.data.getUserCommunities().size() > 0 && App.data.getUserCommunities().getSwipeEnabledCommunitiesNames().size() > 0) {
                Log.d(TAG, "updateEmptyText-a");
                this.overlayTitleTextTv.setText(App.data.getTranslation().communitiesNoCardsOverlayEndTitle);
                this.overlaySubtitleTextTv.setText(App.data.getTranslation().communitiesNoCardsSingleCommunityBody.replace("<community>", App.data.getUserCommunities().getSwipeEnabledCommunitiesNames() != null
                        && App.data.getUserCommunities().getSwipeEnabledCommunitiesNames().get(0) != null ? App.data.getUserCommunities().getSwipeEnabledCommunitiesNames().get(0) : ""));

                this.noMoreJoinCommunitiesBtn.setText(App.data.getTranslation().communitiyNoCardsSwitch);
            } else if (App.data.getSwipeActiveCommunity() != null && App.data.getSwipeActiveCommunity().getUserCount() <= 0) { // no one else to match with
                Log.d(TAG, "updateEmptyText-b");

                this.overlayTitleTextTv.setText(App.data.getTranslation().communitiesNoCardsOverlayEndTitle);
                this.overlaySubtitleTextTv.setText(App.data.getTranslation().communitiesNoCardsSingleCommunityBody);
                this.noMoreJoinCommunitiesBtn.setText(App.data.getTranslation().communitiyNoCardsSwitch);
            } else {
                Log.d(TAG, "updateEmptyText-c");

                overlayTitleTextTv.setText(App.data.getTranslation().communitiesNoCardsOverlayEndTitle.replace("[app_name]", Properties.getInstance().APP_NAME));
                overlaySubtitleTextTv.setText(App.data.getTranslation().communitiesNoCardsSingleCommunityBody.replace("[app_name]", Properties.getInstance().APP_NAME));
                noMoreJoinCommunitiesBtn.setText(App.data.getTranslation().communitiesNoCommunitiesOverlayButton);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the header only when cards exist and refreshes the overlay texts. It then fills the
     * header from the cached container when its id is non-zero. Otherwise, if a user exists, it
     * fetches the joined container for that user's current container, caches and saves it, and
     * fills the header. A failed request is only logged.
     */
    private void updateWholeView() {
        Log.i(TAG,"updateWholeView");
        if(getView() == null){
            return;
        }
        if (users.size() > 0) {
            this.communityHeader.setVisibility(View.VISIBLE);
        } else {
            this.communityHeader.setVisibility(View.GONE);
        }

        updateEmptyText();


        if( App.data.getContainer() != null && App.data.getContainer().getId() != 0) {
            setContainerHeaders();
        } else if( App.getInstance().getUser_2() != null ) {
            RetrofitApi.getInstance().getApiInterface().getContainerJoined(App.getInstance().getUser_2().getCurrentContainerId()).enqueue(new Callback<BaseModel<Container>>() {
                @Override
                public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                    if( !response.isSuccessful() ) {
                        Log.e( TAG, response.message() );
                        return;
                    }

                    App.data.setContainer( response.body().data );

                    App.getInstance().saveDataAsync();
                    if (communityNameTv != null)
                        communityNameTv.setText(App.data.getContainer().getName());
                    setContainerHeaders();
                }

                @Override
                public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                    Log.e( TAG, t.getMessage() );
                }
            });
        }
    }

    /**
     * Shows the header, fling view and container name, and stores the container id for
     * `getCurrentSwipingId()`. With no cards and a non-zero container, it sets the end-of-stack
     * texts and stops there.
     */
    public void setContainerHeaders() {

        if( this.getView() == null ) {
            Log.e( TAG, "getView() is null in setContainerHeaders");
            return;
        }

        this.communityHeader.setVisibility( View.VISIBLE );

        this.flingContainer.setVisibility(View.VISIBLE);
        communityNameTv.setVisibility(View.VISIBLE);

        Container currentContainer = App.getInstance().data.getContainer();
        if( currentContainer != null ) {
            communityNameTv.setText(currentContainer.getName());
            currentlySwiping = currentContainer.getId();
            UIUtils.loadCommunityIcon(this.communityIv, currentContainer, R.drawable.shape_circle_white);
        }

        if( this.users.size() == 0 && App.data.getContainer() != null && App.data.getContainer().getId() != 0 ) {
            this.communityHeader.setVisibility( View.VISIBLE );
            this.overlayTitleTextTv.setText(App.data.getTranslation().communitiesNoCardsOverlayEndTitle);
            this.overlaySubtitleTextTv.setText(App.data.getTranslation().communitiesNoCardsSingleCommunityBody);
            return;
        }

        if( this.users.size() == 0 && App.data.getContainer() != null && App.data.getContainer().getId() != 0 ) {
            return;
        }

        // With no cards and no usable container, the header is hidden and `[app_name]` is filled
        // from `Properties`, or from the container name when the app name is null.
        if( this.users.size() == 0 ) {
            this.communityHeader.setVisibility( View.GONE );
            if (Properties.getInstance().APP_NAME != null) {
                this.overlayTitleTextTv.setText(App.data.getTranslation().communitiesNoCardsOverlayEndTitle.replace("[app_name]", Properties.getInstance().APP_NAME));
                this.overlaySubtitleTextTv.setText(App.data.getTranslation().communitiesNoCardsSingleCommunityBody.replace("[app_name]", Properties.getInstance().APP_NAME));
            } else {
                this.overlayTitleTextTv.setText(App.data.getTranslation().communitiesNoCardsOverlayEndTitle.replace("[app_name]", App.data.getContainer().getName()));
                this.overlaySubtitleTextTv.setText(App.data.getTranslation().communitiesNoCardsSingleCommunityBody.replace("[app_name]", App.data.getContainer().getName()));
            }
        }

        }

    /**
     * Switches between the spinner and the card content; it does nothing without a view.
     * `INVISIBLE` on the fling view keeps its space in the layout while loading, and `reset`
     * rewinds the GIF for the next time it shows.
     */
    private void setProgressVisible(boolean visible) {

        if(getView() == null){
            return;
        }

        if (visible) {
            if (!animationDrawable.isRunning()){
                animationDrawable.start();
            }
            mAnimationLayout.setVisibility(View.VISIBLE);
            mMainLinearLayout.setVisibility(View.GONE);
            flingContainer.setVisibility(View.INVISIBLE);
        } else {
            mAnimationLayout.setVisibility(View.GONE);
            mMainLinearLayout.setVisibility(View.VISIBLE);
            flingContainer.setVisibility(View.VISIBLE);
            animationDrawable.reset();
        }
    }

    /**
     * Opens the community profile screen for the given container.
     */
    private void showCommunityProfile( Container container ) {
        Bundle extras = new Bundle();
        extras.putSerializable("container", container);
        CommunityProfileDialogFragment fragment = new CommunityProfileDialogFragment();
        getMainFragmentActivity().addFragment(fragment, extras, TAG, "Right", "Bottom");
    }



    /**
     * A header tap shows the cached container's profile, fetching and caching the container first
     * when none is stored. The filter button opens the filter dialog, and swipe-again asks the
     * server to reset matches and then refetches.
     */
    @OnClick({ R.id.swipe_community_ll
            , R.id.swipe_community_header_ll
            , R.id.swipe_filter_btn
            , R.id.fragment_menu_swipe_no_more_overlay_communities_btn
            , R.id.fragment_menu_swipe_again_overlay_communities_btn } )
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.swipe_community_ll:
            case R.id.swipe_community_header_ll:
                if( App.data.getContainer() != null )
                    showCommunityProfile( App.data.getContainer() );
                else
                    RetrofitApi.getInstance().getApiInterface().getContainerJoined(App.data.getUser().getCurrentContainerId()).enqueue(new Callback<BaseModel<Container>>() {
                        @Override
                        public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                            if (!response.isSuccessful()) {
                                Log.e(TAG, response.message());
                                return;
                            }

                            App.data.setContainer(response.body().data);

                            App.getInstance().saveDataAsync();
                            showCommunityProfile( App.data.getContainer() );
                        }

                        @Override
                        public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                            //nothing
                        }
                    });
                break;
            case R.id.swipe_filter_btn:
                showCommunityFilterDialog();
                break;
            case R.id.fragment_menu_swipe_no_more_overlay_communities_btn:
                break;
            case R.id.fragment_menu_swipe_again_overlay_communities_btn:
                // Without a container nothing is reset. Otherwise the spinner shows until the reset
                // callbacks hide it.
                if (App.data.getUser().getCurrentContainerId() == 0)
                    return;

                setProgressVisible(true);

                RetrofitApi.getInstance().getApiInterface().postResetMatches(App.data.getUser().getCurrentContainerId()).enqueue(new Callback<BaseModel<MessageReturn>>() {
                    @Override
                    public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                        setProgressVisible(false);

                        if (!response.isSuccessful()) {
                            Log.e(TAG, response.message());
                            return;
                        }

                        // After a reset the stack counts as changed and a new deck is requested.
                        // `loadMoreCardsInBackground` still returns early while more than 4 cards
                        // remain.
                        cardStackChanged = true;
                        loadMoreCardsInBackground();

                        enableSwipeAgainButton( true );
                    }

                    @Override
                    public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                        setProgressVisible(false);
                        Log.e(TAG, t.getMessage());
                    }
                });
                break;
        }
    }

    /**
     * Sets both the label and the enabled state, so the button text always matches whether it can
     * be pressed.
     */
    private void enableSwipeAgainButton( boolean enable ) {

        if( getView() == null )
            return;

        if( enable ) {
            mSwipeAgainButton.setText( App.data.getTranslation().communtityNoCardsSwipeAgain );
            mSwipeAgainButton.setEnabled( true );
        } else {
            mSwipeAgainButton.setText( App.data.getTranslation().communityNoCardsSwipeAgainDisabled );
            mSwipeAgainButton.setEnabled( false );
        }
    }


    /*
        ---- SHOWN ONLY ON THE USER'S FIRST SWIPE IN EACH DIRECTION ----
     */

    private void showFirstSwipeLeftDialog( User user ) {
        OldAlertDialogOptions opts = new OldAlertDialogOptions();

        opts.setCancelOnTouchOutside(false);
        opts.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        opts.setCustomTheme(R.layout.dialog_two_buttons_themed_confirm);
        opts.setStrings(App.data.getTranslation().communitiesLaterTitle
                , App.data.getTranslation().communitiesLaterSubTitle.replace("%@",user != null && user.getName() != null ? user.getName() : "")
                , App.data.getTranslation().utilCancel
                , App.data.getTranslation().communitiesLaterAlert
        );

        OldAlertDialog alert = new OldAlertDialog(getActivity(),opts, new OldAlertDialog.AlertListener() {
            @Override
            public void onRightClicked() {
                if( flingContainer != null && flingContainer.getTopCardListener() != null ) {
                    flingContainer.getTopCardListener().selectLeft();
                }
            }

            @Override
            public void onLeftClicked() { //NO is Cancel
                // DO NOTHING
            }
        });
        alert.applyOldAlertDialogOptions();
        alert.show();
    }

    /**
     * Same as the left dialog but for "interested": confirming swipes the top card right again.
     */
    private void showFirstSwipeRightDialog( User user ) {
        OldAlertDialogOptions opts = new OldAlertDialogOptions();

        opts.setCancelOnTouchOutside(false);
        opts.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        opts.setCustomTheme(R.layout.dialog_two_buttons_themed_confirm);
        opts.setStrings(App.data.getTranslation().communitiesInterestedTitle
                , App.data.getTranslation().communitiesInterestedSubTitle.replace("%@",user != null && user.getName() != null ? user.getName() : "")
                , App.data.getTranslation().utilCancel
                , App.data.getTranslation().communitiesInterestedAlertMessage
        );

        OldAlertDialog alert = new OldAlertDialog(getActivity(), opts, new OldAlertDialog.AlertListener() {
                    @Override
                    public void onRightClicked() {
                        if( flingContainer != null && flingContainer.getTopCardListener() != null ) {
                            flingContainer.getTopCardListener().selectRight();
                        }
                    }

                    @Override
                    public void onLeftClicked() {

                    }
                });
        alert.applyOldAlertDialogOptions();
        alert.show();
    }


    /**
     * Releases the local broadcast receivers registered in `initBroadcasters`.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(LOCALBROADCAST_SWIPE_FRAGMENT_REFRESH_LIST);
    }


    @Override
    protected String getToolbarTitle() {
        return super.getToolbarTitle();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_menu_swipe;
    }




    /**
     * Opens the chat with the matched user from the match dialog.
     */
    @Override
    public void onMatchDialogMessage(User user) {
        getMainFragmentActivity().showChatDialog(user.getId(),false);
    }

    @Override
    public void onMatchDialogCancel(User user) {

    }

    /**
     * Checks the meeting limit first and opens `CreateMeetingFragment` only when the limit is not
     * hit; when it is hit, nothing opens here.
     */
    @Override
    public void onMatchDialogRequestMeeting(User user) {
        MeetingUtil.getInstance().checkMeetingLimit(getActivity(), user.getId(), null, new MeetingUtil.OnMeetingLimit() {
            @Override public void onMeetingLimitHit() { }

            @Override public void onMeetingLimitNotHit() {
                CreateMeetingFragment fragment = new CreateMeetingFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);
                bundle.putBoolean("reschedule", false);
                fragment.setArguments(bundle);
                getMainFragmentActivity().addFragment(fragment, bundle, CreateMeetingFragment.class.getName(), "Right", "Right");
            }
        });


    }

    /**
     * Opens the tapped card's profile with this fragment as the answer listener, so answers made
     * there come back through `onAnswer`.
     */
    @Override
    public void onItemClicked(int itemPosition, Object dataObject) {
        User user = (User) dataObject;
        MainFragmentActivity.showProfileDialog( user.getId(), null, this, true, null, null, true, true );
    }


    /*
        Fetches more cards for the stack when it is empty or running low
     */
    private void loadMoreCardsInBackground() {
        Log.e("DEBUG_MULTIPLE_CALLS", "Http:--> loadMoreCardsInBackground()");

        if( !App.getInstance().hasUser() ) {
            this.getMainFragmentActivity().oLogout();
            return;
        }

        if (users.size() > 4) {
            setProgressVisible(false);
            adapter.notifyDataSetChanged();
            updateWholeView();
            return;
        }


        Log.e("DEBUG_MULTIPLE_CALLS", "Http:--> loadMoreCardsInBackground() DOING THE CALL");

        RetrofitApi.getInstance().getApiInterface().getMatches2(App.data.getUser().getCurrentContainerId()).enqueue(new Callback<BaseThingCardModel>() {
            @Override
            public void onResponse(Call<BaseThingCardModel> call, Response<BaseThingCardModel> response) {
                setProgressVisible(false);

                if (!response.isSuccessful()) {
                    Log.e(TAG, response.message());
                    if( response.code() == 412 )
                        getMainFragmentActivity().oLogout();
                    return;
                }

                if (users.size() > 4) return;

                boolean gotNewArray = false;

                if (users.isEmpty()) {
                    users.addAll(response.body().data);
                    gotNewArray = true;
                } else {
                    for (User newUser : response.body().data) {
                        boolean alreadyInStack = false;
                        for (User stackedUser : users) {
                            if (newUser.getId().equals(stackedUser.getId())) {
                                alreadyInStack = true;
                                break;
                            }
                        }
                        if (!alreadyInStack) {
                            gotNewArray = true;
                            users.add(newUser);
                        }
                    }
                }

                if (gotNewArray) {
                    App.data.getUserMatches().clear();
                    App.data.getUserMatches().addAll(users);
                    App.getInstance().saveDataAsync();
                    adapter.notifyDataSetChanged();
                    updateWholeView();
                }
                // Both a handled response and a network failure reset the prefetch guard; an
                // unsuccessful HTTP response returns before this line, leaving the guard as it
                // was.
                alreadyTriedOnceToLoadMoreUsers = 0;
            }

            @Override
            public void onFailure(Call<BaseThingCardModel> call, Throwable t) {
                setProgressVisible(false);
                t.printStackTrace();
                alreadyTriedOnceToLoadMoreUsers = 0;
            }
        });
    }


    /**
     * Maps choice 1 to "yes" and any other value to "no". Without internet the answer is queued in
     * `App.data`. A successful post broadcasts `RecommendationRemovedEvent`, while an unsuccessful
     * HTTP response is only logged.
     */
    private void postAnswer(User user, long containerId, int choice) {
        final String choiceString = (choice == 1) ? "yes" : "no";

        if (!RetrofitApi.getInstance().checkIfInternet(getActivity())) {
            App.data.getAnswerQueued().add(new PostAnswer(containerId, choiceString, user.getId()));
        } else {
            RetrofitApi.getInstance().getApiInterface().postAnswer(containerId, choiceString, user.getId()).enqueue(new Callback<BaseModel<Answer>>() {
                @Override
                public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                    if (!response.isSuccessful()) {
                        Log.e(TAG, response.message());
                        return;
                    }
                    EventBus.getDefault().post(new RecommendationRemovedEvent(user));
                }

                @Override
                public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                    // Queued as when offline, as the card has already left the stack.
                    App.data.getAnswerQueued().add(new PostAnswer(containerId, choiceString, user.getId()));
                }
            });
        }
    }

    /**
     * Answers from the profile screen reuse the swipe path by flinging the top card: liked goes
     * right and not liked goes left.
     */
    @Override
    public void onAnswer( boolean liked ) {
        if( this.flingContainer != null && flingContainer.getTopCardListener() != null ) {
            if( liked )
                flingContainer.getTopCardListener().selectRight();
            else
                flingContainer.getTopCardListener().selectLeft();
        }
    }

    /**
     * `remove` drops the first element equal to the removed user and changes nothing if it is
     * already gone. Clearing the child views and notifying the adapter then rebuilds the visible
     * stack.
     */
    @Subscribe
    public void onRecommendationRemoved(RecommendationRemovedEvent e) {
        if (adapter != null) {
            users.remove( e.getRemovedThing() );
            flingContainer.removeAllViewsInLayout();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLeftCardExit(Object dataObject) {
        User user = (User) dataObject;
        Log.d( TAG, "onLeftCardExit" );

        onLeftCardExitAnswered( user, true );
    }

    /**
     * Offline, it reports a connection error and redraws, so the card stays in `users`. Nothing
     * happens when there is no user or card. The first left swipe shows the confirmation and
     * returns before removal, keeping the card in the stack. Otherwise it removes the card, copies
     * the stack into the cache, saves, and posts a "no" answer when swipes are enabled and the
     * call came from a card exit.
     */
    private void onLeftCardExitAnswered( User user, boolean fromCardExit ) {


        if (!NetworkUtils.isOnline(getContext())) {
            EventBus.getDefault().post(new ConnectivityEvent(ConnectivityEvent.ConnectivityEventType.API_CALL_FAILED, App.data.getTranslation().connectionError));
            adapter.notifyDataSetChanged();
            return;
        }

        if (App.getInstance().getUser_2() == null || user == null)
            return;

        // When called from outside a fling, the top card is flung left programmatically so the
        // view matches the answer.
        if( !fromCardExit && flingContainer != null && flingContainer.getTopCardListener() != null ) {
            flingContainer.getTopCardListener().selectLeft();
        }

        if (firstLeft) {
            Log.w(TAG, "First");
            firstLeft = false;
            SharedPreferences.Editor editor = App.getInstance().getSharedPrefs().edit();
            editor.putBoolean("FIRST_SWIPE_LEFT", false);
            editor.commit();
            showFirstSwipeLeftDialog( user );
            return;
        }

        users.remove(user);
        App.data.getUserMatches().clear();
        App.data.getUserMatches().addAll(users);
        App.getInstance().saveDataAsync();

        if (Properties.getInstance().SWIPES_ENABLED && fromCardExit)
            postAnswer(user, App.getInstance().getUser_2().getCurrentContainerId(), 0);
    }

    @Override
    public void onRightCardExit(Object dataObject) {
        User user = (User) dataObject;
        Log.d( TAG, "onRightCardExit" );
        onRightCardExitAnswered( user, true );
    }

    /**
     * Works like the left-swipe handler: offline or a first right swipe returns before the card is
     * removed. Otherwise the card is removed, the cache is updated, and a "yes" is posted when
     * swipes are enabled and the call came from a card exit.
     */
    public void onRightCardExitAnswered( User user, boolean fromCardExit ) {
        if (!NetworkUtils.isOnline(getContext())) {
            EventBus.getDefault().post(new ConnectivityEvent(ConnectivityEvent.ConnectivityEventType.API_CALL_FAILED, App.data.getTranslation().connectionError));
            adapter.notifyDataSetChanged();
            return;
        }

        if (this.firstRight) {
            Log.w(TAG, "First");
            this.firstRight = false;
            SharedPreferences.Editor editor = App.getInstance().getSharedPrefs().edit();
            editor.putBoolean("FIRST_SWIPE_RIGHT", false);
            editor.commit();
            showFirstSwipeRightDialog( user );
            return;
        }

        users.remove(user);
        App.data.getUserMatches().clear();
        App.data.getUserMatches().addAll(users);
        App.getInstance().saveDataAsync();

        if (Properties.getInstance().SWIPES_ENABLED && fromCardExit) {
            // When the card's `getDidAnswerYes()` is 1, the match dialog opens as well; either way
            // the posted answer is "yes".
            boolean gotMatch = user.getDidAnswerYes() == 1;

            if (gotMatch) {
                postAnswer(user, App.getInstance().getUser_2().getCurrentContainerId(), 1);
                showMatchDialog(user, App.getInstance().getUser_2().getCurrentContainerId());
            } else {
                postAnswer(user, App.getInstance().getUser_2().getCurrentContainerId(), 1);
            }
        }
    }

    /**
     * Limits `onAdapterAboutToEmpty` to one prefetch until a fetch finishes, or until
     * `setFragment` or a broadcast resets it to 0.
     */
    private int alreadyTriedOnceToLoadMoreUsers = 0;

    /**
     * Fetches only when no prefetch is pending and 1 to 3 cards remain; an empty stack is not
     * refilled here. Example: with 3 cards and the guard at 0, the guard becomes 1 and one fetch
     * starts, and later callbacks are ignored until it is reset.
     */
    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {

        Log.e(TAG, "!!!!onAdapterAboutToEmpty() - alreadyTriedOnceToLoadMoreUsers = " + alreadyTriedOnceToLoadMoreUsers);

          if (alreadyTriedOnceToLoadMoreUsers < 1) {
        Log.e(TAG, "onAdapterAboutToEmpty - users.size():" + users.size());
                if (users.size() < 4 & users.size() > 0) {
                    alreadyTriedOnceToLoadMoreUsers++;
                    loadMoreCardsInBackground();
                }
        }
    }

    /**
     * Negative progress means dragging left and fades in the "later" overlay; positive progress
     * fades in the "interested" overlay. For example, -0.4 gives "later" alpha 0.4 and
     * "interested" alpha 0. A missing selected view or overlay throws, and the catch swallows it.
     */
    @Override
    public void onScroll(float scrollProgressPercent) {
        try {
            if( this.getView() != null ) {

                View view = flingContainer.getSelectedView();
                view.findViewById(R.id.layout_card_skills_overlay_later_fl).setAlpha(scrollProgressPercent < 0 ? -scrollProgressPercent : 0);
                view.findViewById(R.id.layout_card_skills_overlay_interested_fl).setAlpha(scrollProgressPercent > 0 ? scrollProgressPercent : 0);

                Log.e("FLING", "ALPHA = " + view.findViewById(R.id.layout_card_skills_overlay_interested_fl).getAlpha());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After `unbind`, the bound view fields are no longer usable, which is why callbacks arriving
     * later check `getView()` or the view fields for null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Does not remove anything itself, because the exit handlers edit `users`. After 200 ms on the
     * main thread it shows the empty state when the adapter has no cards, and otherwise re-renders
     * the stack.
     */
    @Override
    public void removeFirstObjectInAdapter() {
        //Fill the Stack
        Log.i( TAG, "OnFlingListener.removeFirstObjectInAdapter" );

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getCount() == 0) {
                    updateWholeView();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, 200);
    }

    /**
     * Emptying the stack first makes the fetch in `clearFilters` pass the more-than-4 check, so a
     * fresh deck is requested.
     */
    @Override
    public void onCommunityFilterCleared() {
        users.clear();
        clearFilters();
    }


    /**
     * Redraws the header and overlay after the community list closes, since the joined communities
     * may have changed.
     */
    @Override
    public void onCommunityListDismissed() {
        updateWholeView();
    }

    @Override public void onPageSelected() { }
}
