/*
 * Builds the More page: the profile header, a sponsor logo, the joined community's header with its
 * tile buttons, a scan and QR section, recommendation lists and general rows such as about,
 * feedback, share, logout and account deletion. initResources binds the views, seeds tileButtons
 * from the container cached in App.data, creates the adapter, applies translated texts and fonts,
 * then calls initData and registers a local broadcast receiver. getData fetches the joined
 * container, strips its badge_scan settings into the isShowScan flag, refills tileButtons and
 * redraws through setData and initData. The scan section's state comes from isShowScan plus a
 * per-container scan id, which is either cached in App.data or requested through QRCodeEndpoint
 * and accepted in onQRCodeReturned. Tile and row clicks push fragments onto MainFragmentActivity
 * with right or bottom slide animations.
 */
package com.zenredor.menu.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.BarcodeScanPDF417Activity;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.base.BasePagerFragment;
import com.zenredor.eventbus.EventProgramLoadedEvent;
import com.zenredor.eventbus.ProfileUpdatedEvent;
import com.zenredor.eventbus.QRCodeScanIdReturnedEvent;
import com.zenredor.eventbus.action.ActionOpenEventProgramEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.lists.ListExpandedFragment;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.profile.AboutFragment;
import com.zenredor.menu.profile.ProfileFragment;
import com.zenredor.menu.swipe.Community.CommunityFilterDialogFragment;
import com.zenredor.menu.swipe.Community.CommunityProfileDialogFragment;
import com.zenredor.networking.QRCodeEndpoint;
import com.zenredor.tutorial.TutorialActivity;
import com.zenredor.util.FontContainer;
import com.zenredor.util.NetworkUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.adapters.CommunityJoinedAdapter;
import com.zenredor.util.communities.AllCommunitiesFragment;
import com.zenredor.util.communities.TileButtonListViewFragment;
import com.zenredor.util.communities.TileButtonMemberListFragment;
import com.zenredor.util.communities.TileButtonWebviewFragment;
import com.zenredor.util.legacy.OldAlertDialog;
import com.zenredor.util.legacy.OldAlertDialogOptions;
import com.zenredor.util.pdf.NEWPDFViewerFragment;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.Extension;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.UserLogged;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements AllCommunitiesFragment.DismissListener so that closing the community list reloads
 * tutorial cards and the joined container through onCommunityListDismissed.
 */
public class MoreFragment extends BasePagerFragment implements AllCommunitiesFragment.DismissListener {

    private static final int RC_BARCODE_CAPTURE = 9001;
    public static final String TAG = MoreFragment.class.getCanonicalName();
    /**
     * Backing field for getInstance; once set, it holds the same fragment object for as long as
     * the class stays loaded.
     */
    private static MoreFragment instance;
    /**
     * Receiver created in initBroadcasters for the "LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"
     * action and unregistered in onDestroyView; each new view replaces it with a fresh receiver.
     */
    BroadcastReceiver LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST;
    private MoreCommunityAdapter moreCommunityAdapter;
    /**
     * Snapshot of the container held in App.data, taken in initResources and again when the
     * broadcast arrives; initData, setData and the community click read this field, and getData's
     * response does not replace it.
     */
    private Container container;
    private CommunityFilterDialogFragment mSwipeMatchDialogFragment;
    private Extension profileExtension;
    @Bind(R.id.fragment_more_about_us_tv)
    TextView fragmentMoreAboutUsTv;
    @Bind(R.id.fragment_more_about_us_fl)
    FrameLayout fragmentMoreAboutUsFl;
    @Bind(R.id.fragment_more_user_feedback_tv)
    TextView fragmentMoreUserFeedbackTv;
    @Bind(R.id.fragment_more_user_feedback_fl)
    FrameLayout fragmentMoreUserFeedbackFl;
    @Bind(R.id.fragment_more_shareapp_tv)
    TextView fragmentMoreShareappTv;
    @Bind(R.id.fragment_more_shareapp_fl)
    FrameLayout fragmentMoreShareappFl;
    @Bind(R.id.fragment_more_sign_out_tv)
    TextView fragmentMoreSignOutTv;
    @Bind(R.id.fragment_more_sign_out_fl)
    FrameLayout fragmentMoreSignOutFl;
    @Bind(R.id.fragment_more_version_number)
    TextView fragmentMoreVersionNumberTv;
    @Bind(R.id.fragment_more_community_iv)
    ImageView fragmentMoreCommunityIv;
    @Bind(R.id.fagment_more_community_name_tv)
    TextView fagmentMoreCommunityNameTv;
    @Bind(R.id.item_more_community_fl)
    FrameLayout itemMoreCommunityFl;
    @Bind(R.id.fragment_more_community_rv)
    RecyclerView fragmentMoreCommunityRv;
    @Bind(R.id.fragment_more_loading_pb)
    ProgressBar fragmentMoreLoadingPb;
    @Bind(R.id.fragment_more_general_tv)
    TextView fragmentMoreGeneralTv;
    @Bind(R.id.fragment_more_community_header_tv)
    TextView fragmentMoreCommunityHeaderTv;
    @Bind(R.id.fagment_more_community_label_tv)
    TextView fagmentMoreCommunityLabelTv;
    @Bind(R.id.fragment_more_tutorial_tv)
    TextView fragmentMoreTutorialTv;
    @Bind(R.id.fragment_more_tutorial_fl)
    FrameLayout fragmentMoreTutorialFl;
    @Bind(R.id.fragment_more_delete_button)
    Button fragmentMoreDeleteButton;
    @Bind(R.id.fragment_more_recommendations_tv)
    TextView fragmentMoreRecommendationsTv;
    @Bind(R.id.fragment_more_rec_skipped_tv)
    TextView fragmentMoreRecSkippedTv;
    @Bind(R.id.fragment_more_rec_skipped_fl)
    FrameLayout fragmentMoreRecSkippedFl;
    @Bind(R.id.fragment_more_rec_interstedinyou_tv)
    TextView fragmentMoreRecInterstedinyouTv;
    @Bind(R.id.fragment_more_rec_interstedinyou_fl)
    FrameLayout fragmentMoreRecInterstedinyouFl;
    @Bind(R.id.fragment_more_rec_interested_tv)
    TextView fragmentMoreRecInterestedTv;
    @Bind(R.id.fragment_more_rec_interested_fl)
    FrameLayout fragmentMoreRecInterestedFl;
    @Bind(R.id.fragment_more_community_header_switch_tv)
    TextView fragmentMoreSwitchTv;
    @Bind(R.id.fragment_more_scan_tv)
    TextView fragmentMoreScanTv;
    @Bind(R.id.fragment_more_scan_list_fl)
    FrameLayout yourScanListButtonContainer;
    @Bind(R.id.fragment_more_scan_list_tv)
    TextView fragmentMoreScanListTv;
    @Bind(R.id.fragment_more_scan_scannedlist_fl)
    FrameLayout yourScannedListButtonContainer;
    @Bind(R.id.fragment_more_scan_scannedlist_tv)
    TextView fragmentMoreScanScannedlistTv;
    @Bind(R.id.fragment_more_scan_scan_fl)
    FrameLayout scanABadgeButtonContainer;
    @Bind(R.id.fragment_more_scan_scan_tv)
    TextView fragmentMoreScanScanTv;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.logo_image)
    ImageView logoImage;
    @Bind(R.id.fragment_more_scan_ll)
    LinearLayout scanSectionContainer;
    @Bind(R.id.your_profile_image)
    ImageView yourProfileImage;
    @Bind(R.id.your_profile_name)
    TextView yourProfileName;
    @Bind(R.id.switch_event_image)
    ImageView switchEventIcon;
    @Bind(R.id.switch_event_title)
    TextView switchEventTitle;
    @Bind(R.id.switch_event_container)
    View switchEventContainer;
    @Bind(R.id.qr_code_button_container)
    View qrCodeButtonContainer;
    @Bind(R.id.qr_code_button_text)
    TextView qrCodeButtonText;
    @Bind(R.id.item_more_event_program_container)
    View eventProgramContainer;
    @Bind(R.id.event_program_text)
    TextView eventProgramText;
    @Bind(R.id.pellatro_floorplan_text)
    TextView pellatroFloorplanText;
    @Bind(R.id.item_more_pellatro_floorplan_container)
    View pellatroFloorplanContainer;
    @Bind(R.id.privacy_policy_text)
    TextView privacyPolicyText;
    @Bind(R.id.usage_policy_text)
    TextView usagePolicyText;
    /**
     * The same list object is handed to MoreCommunityAdapter, and onItemPressed indexes into it by
     * position; every change here is followed by notifyDataSetChanged so the rows and the indexes
     * stay in step.
     */
    private ArrayList<Extension> tileButtons = new ArrayList<>();
    /**
     * True only after a getData response contained a "setting" extension with layout "badge_scan";
     * getData sets it back to false before each request.
     */
    private boolean isShowScan = false;


    /**
     * Lazily creates the fragment on the first call, so later callers reuse that object and its
     * tileButtons list and flags.
     */
    public static MoreFragment getInstance() {
        if (instance == null)
            instance = new MoreFragment();
        return instance;
    }

    @Override
    public void initResources(View view) {

        // Binds the views again on the view passed in here, so every bound field points at this
        // view before anything below touches it.
        ButterKnife.bind(this, view);

        fragmentMoreCommunityRv.setHasFixedSize(true);
        container = App.getInstance().data.getContainer();
        if (container != null && container.getExtensions() != null && tileButtons.size() == 0) {
            // Seeds the tiles from the cached container so the list has content before getData's
            // response arrives; a new view of this same fragment keeps the tiles it has.
            tileButtons.addAll(container.getExtensions());
        }

        // Runs before the adapter and the texts are set, and again at the end of this method after
        // initData.
        refreshProfileUI();
        loadLogo();
        // Needs the bound scan views, because a cached scan id redraws the scan section at once.
        loadScanId();

        // The switch-event row is only offered when App.data reports more than one event.
        switchEventContainer.setVisibility(App.data.isSingleEvent() ? View.GONE : View.VISIBLE);

        // The adapter is created on every new view, but it reads the shared tileButtons list, so
        // tiles seeded earlier still show.
        moreCommunityAdapter = new MoreCommunityAdapter(tileButtons, new MoreCommunityAdapter.OnMoreCommunityAdapterListener() {
            @Override
            public void onItemPressed(int position) {

                final Extension extension = tileButtons.get(position);
                // Type "web" opens a mail client for mailto links, or a PDF viewer or web view
                // when the layout is "webview"; type "native" opens a member list, a list from a
                // URL, or ListExpandedFragment. Any other type or layout does nothing.
                switch (extension.getType()) {
                    case "web": {
                        // Mail links are checked before the layout, so a mailto tile never reaches
                        // the web view whatever its layout is.
                        if (isEmailLink(extension.getUrl())) {
                            openEmailClient(extension.getUrl());
                            break;
                        }

                        if (extension.getLayout().equalsIgnoreCase("webview")) {
                            Bundle bundle = new Bundle();

                            boolean isPdf = isPdf(extension.getUrl());
                            // PDF addresses pass through unchanged; other addresses go through
                            // NetworkUtils.addProtocolToUrlIfNeeded before the web view loads
                            // them.
                            bundle.putString("url", isPdf ? extension.getUrl() :
                                    NetworkUtils.addProtocolToUrlIfNeeded(extension.getUrl()));

                            bundle.putString("title", extension.getName());

                            BaseFragmentNew bfn;
                            if (isPdf)
                                bfn = new NEWPDFViewerFragment();
                            else
                                bfn = new TileButtonWebviewFragment();

                            getMainFragmentActivity().addFragment(bfn, bundle, TAG, "Right", "Right");
                        }
                    }
                    break;
                    case "native":
                        if (extension.getLayout().equalsIgnoreCase("list")) {
                            // The special URL "load_from_community" means the list is filled from
                            // the members of the community the user last swiped in, passed as
                            // community_id.
                            if (extension.getUrl().equalsIgnoreCase("load_from_community")) {
                                Bundle b = new Bundle();
                                b.putInt("community_id", App.getInstance().getUser_2().getLastCommunitySwipedId());
                                TileButtonMemberListFragment tbmlf = new TileButtonMemberListFragment();
                                getMainFragmentActivity().addFragment(tbmlf, b, TAG,
                                        "Right", "Right");
                            } else {
                                Bundle b = new Bundle();
                                b.putString("url", extension.getUrl());
                                TileButtonListViewFragment tblvf = new TileButtonListViewFragment();
                                getMainFragmentActivity().addFragment(tblvf, b, TAG, "Right", "Right");
                            }
                        } else {
                            // Any other native layout, such as a detail layout, hands layout, url,
                            // name and the last swiped community id to ListExpandedFragment.
                            Bundle bundle = new Bundle();
                            bundle.putString("layout", extension.getLayout());
                            bundle.putString("url", extension.getUrl());
                            bundle.putString("name", extension.getName());
                            bundle.putInt("community_id", App.getInstance().getUser_2().getLastCommunitySwipedId());
                            ListExpandedFragment listExpandedFragment = new ListExpandedFragment();
                            getMainFragmentActivity().addFragment(listExpandedFragment, bundle, TAG, "Right", "Right");
                        }
                        break;
                }
            }
        });

        fragmentMoreCommunityRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        fragmentMoreCommunityRv.setAdapter(moreCommunityAdapter);
        // Nested scrolling is turned off so the list scrolls together with the rest of the page.
        fragmentMoreCommunityRv.setNestedScrollingEnabled(false);

        //Set translations
        fagmentMoreCommunityLabelTv.setText(App.data.getTranslation().swipeScreenNavbarLeftHeader);
        fragmentMoreAboutUsTv.setText(App.data.getTranslation().settingsAboutUs);
        fragmentMoreUserFeedbackTv.setText(App.data.getTranslation().settingsUserFeedback);
        fragmentMoreShareappTv.setText(App.data.getTranslation().myProfileShareTitle);
        fragmentMoreSignOutTv.setText(App.data.getTranslation().settingsLogout);
        fragmentMoreGeneralTv.setText(App.data.getTranslation().settingsGeneral);
        fragmentMoreCommunityHeaderTv.setText(App.data.getTranslation().settingsCommunity);
        fragmentMoreRecommendationsTv.setText(App.data.getTranslation().homeRecommendationsHeader);
        fragmentMoreRecInterstedinyouTv.setText(App.data.getTranslation().homeInterestedInYou);
        fragmentMoreRecInterestedTv.setText(App.data.getTranslation().homeInterested);
        fragmentMoreRecSkippedTv.setText(App.data.getTranslation().homeSkipped);
        fragmentMoreTutorialTv.setText(App.data.getTranslation().myProfileTutorialTitle);
        fragmentMoreDeleteButton.setText(App.data.getTranslation().editProfileDeleteAccount);
        fragmentMoreSwitchTv.setText(App.data.getTranslation().swipeScreenSwitchButton);
        fragmentMoreScanTv.setText(App.data.getTranslation().scanHeader);
        fragmentMoreScanListTv.setText(App.data.getTranslation().scannedListLabel);
        fragmentMoreScanScannedlistTv.setText(App.data.getTranslation().scannedByListLabel);
        fragmentMoreScanScanTv.setText(App.data.getTranslation().scanActionLabel);
        switchEventTitle.setText(App.data.getTranslation().communitiyNoCardsSwitch);
        privacyPolicyText.setText(App.data.getTranslation().moreTitlePrivacyPolicy);
        usagePolicyText.setText(App.data.getTranslation().moreTitleAcceptableUsePolicy);
        pellatroFloorplanText.setText(App.data.getTranslation().myProfileFloorplan);

        // When SWIPES_ENABLED is off, the version label gets a " Dev" suffix.
        if (Properties.getInstance().SWIPES_ENABLED)
            fragmentMoreVersionNumberTv.setText("v" + "1.1.398");
        else
            fragmentMoreVersionNumberTv.setText("v" + "1.1.398" + " Dev");

        toolbarTitle.setText(App.data.getTranslation().toolbarMore);
        eventProgramText.setText(App.data.getTranslation().scheduleButtonsEventProgram);

        // Regular weight for rows and labels; the toolbar title, section headers, the delete
        // button and the profile name get the bold weight below.
        FontContainer.setFont(App.latoRegular,
                fragmentMoreScanScanTv,
                fragmentMoreScanScannedlistTv,
                fragmentMoreScanListTv,
                fragmentMoreAboutUsTv,
                fragmentMoreUserFeedbackTv,
                fragmentMoreShareappTv,
                fragmentMoreSignOutTv,
                fragmentMoreTutorialTv,
                fragmentMoreVersionNumberTv,
                fragmentMoreRecInterstedinyouTv,
                fragmentMoreRecInterestedTv,
                fragmentMoreRecSkippedTv,
                switchEventTitle,
                privacyPolicyText,
                usagePolicyText,
                eventProgramText,
                pellatroFloorplanText);
        FontContainer.setFont(App.latoBold,
                toolbarTitle,
                fragmentMoreScanTv,
                fragmentMoreGeneralTv,
                fragmentMoreCommunityHeaderTv,
                fragmentMoreDeleteButton,
                fragmentMoreRecommendationsTv,
                yourProfileName);

        UIUtils.setImageGlobalTint(switchEventIcon);

        // initData comes after the adapter exists, because it may call notifyDataSetChanged on it
        // when tiles are added there.
        initData();
        initBroadcasters();
        refreshProfileUI();
        setupPellatroFloorplanButton();
    }

    /**
     * Splits a mailto address into recipient and subject and hands them to an email app; if no app
     * accepts the intent, nothing happens.
     */
    private void openEmailClient(String url) {
        String uri = "";
        String subject = "";

        try {
            // mailto: links may come without a query part
            int queryStart = url.indexOf("?");
            uri = queryStart < 0 ? url.substring(7) : url.substring(7, queryStart);
            int subjectStart = url.indexOf("?subject=");
            if (subjectStart >= 0)
                subject = url.substring(subjectStart + 9);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        // ACTION_SENDTO with bare "mailto:" data limits the handlers to email apps; the recipient
        // goes through EXTRA_EMAIL rather than the URI.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{uri});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Checking resolveActivity first avoids the exception startActivity throws when no app
        // handles the intent.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private boolean isPdf(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        return url.toLowerCase().endsWith("pdf");
    }

    private boolean isEmailLink(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        return url.toLowerCase().startsWith("mailto:");
    }

    /**
     * Redraws the name and avatar from App.data's user. The null check on yourProfileName lets it
     * run from onProfileUpdated after ButterKnife.unbind has cleared the views. The avatar is left
     * unchanged when the picture URL is empty.
     */
    private void refreshProfileUI() {
        if (App.data.getUser() != null && yourProfileName != null) {
            yourProfileName.setText(App.data.getUser().getName());
            if(!TextUtils.isEmpty(App.data.getUser().getPictureUrl()) ) {
                App.loadImage(yourProfileImage, App.data.getUser().getPictureUrl(), App.IMAGE_SIZE.SMALL, App.IMAGE_TRANSFORM_TYPE.NONE, true);
            }
        }
    }

    private void getUserInfo() {
        RetrofitApi.getInstance().getApiInterface().getMeCall().enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                if (response.isSuccessful() && response.body().data != null) {
                    App.data.setUser(response.body().data);
                    refreshProfileUI();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
            }
        });


    }

    /**
     * Logo order: the container's sponsor logo, then the banner URL from Properties, then the
     * bundled horizontal_logo drawable when both are empty or the container is missing.
     */
    private void loadLogo() {
        String bannerUrl = App.data.getContainer() == null ? null : App.data.getContainer().getSponsorLogoUrl();
        if(TextUtils.isEmpty(bannerUrl))
            bannerUrl = Properties.getInstance().getBannerUrl();

        if (!TextUtils.isEmpty(bannerUrl)) {
            App.loadImage(logoImage, bannerUrl, App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.NONE, false);
        } else {
            App.loadImage(logoImage, R.drawable.horizontal_logo, App.IMAGE_TRANSFORM_TYPE.NONE, true);
        }
    }

    /**
     * Each broadcast re-reads the container from App.data before initData and getData, so the
     * header and tiles follow whatever container App.data now holds.
     */
    private void initBroadcasters() {
        LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                container = App.getInstance().data.getContainer();
                getTutorialCards();
                initData();
                getData();
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST,
                new IntentFilter("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));
    }


    @Override
    public int getLayoutResource() {
        return R.layout.fragment_more;
    }

    /**
     * Full refresh: tutorial cards, the local header from the cached container, then a network
     * reload of the joined container.
     */
    @Override
    public void setFragment() {
        getTutorialCards();
        initData();
        getData();
    }

    /**
     * Local redraw only, with no network call, each time this page is selected.
     */
    @Override
    public void onPageSelected() {
        initData();
    }

    @Override
    public void onCommunityListDismissed() {
        getTutorialCards();
        getData();
    }

    /**
     * Fetches tutorial cards on a new thread and delivers them on the main thread, because onNext
     * changes view visibility.
     */
    public void getTutorialCards() {

        RetrofitApi.getInstance().getApiInterface().getTutorialCards()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseArrayModel<TutorialCards>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseArrayModel<TutorialCards> tutorialCardsResponse) {
                        // The response is stored in App.data even when its list is empty; the
                        // tutorial row is shown only for a non-empty list. Errors are dropped and
                        // leave the row as it was.
                        App.getInstance().data.setTutorialCards(tutorialCardsResponse.data);
                        if (tutorialCardsResponse != null && tutorialCardsResponse.data != null && tutorialCardsResponse.data.size() != 0)
                            fragmentMoreTutorialFl.setVisibility(View.VISIBLE);
                        else
                            fragmentMoreTutorialFl.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fills the community header from the container field and refreshes the event program row.
     * Tiles are added here only when tileButtons is empty, so a list filled by getData is never
     * doubled.
     */
    public void initData() {
        // fragmentMoreCommunityIv is null once the view is unbound, so this check also stops work
        // on a destroyed view, where only the event program row is refreshed.
        if (container != null && fragmentMoreCommunityIv != null) {
            if (container.getExtensions() != null && container.getExtensions().size() != 0 && tileButtons.size() == 0) {
                tileButtons.addAll(container.getExtensions());
                moreCommunityAdapter.notifyDataSetChanged();
                // The spinner is hidden only when tiles were added here; otherwise getData's
                // callback hides it.
                fragmentMoreLoadingPb.setVisibility(View.GONE);
            }

            UIUtils.loadCommunityIcon(fragmentMoreCommunityIv, container);

            fagmentMoreCommunityNameTv.setText(container.getName());
            itemMoreCommunityFl.setVisibility(View.VISIBLE);
        } else {
            // Hides the community row when no container is cached; it is null-checked because the
            // view may already be unbound.
            if (itemMoreCommunityFl != null)
                itemMoreCommunityFl.setVisibility(View.GONE);
        }

        refreshEventProgramContainerButton();
    }

    /**
     * Empty body: this handler itself does nothing with the click.
     */
    @OnClick(R.id.item_more_community_fl)
    public void onCommunityClicked() {
    }

    @OnClick(R.id.item_more_profile_container)
    public void onProfileClick(View v) {
        ProfileFragment pf = new ProfileFragment();
        getMainFragmentActivity().addFragment(pf, null, TAG, "Right", "Right");
    }

    @OnClick(R.id.item_more_event_program_container)
    public void onEventProgramClick(View v) {
        // The page is switched before the event is posted, so page 2 is already selected when the
        // event program is asked to open.
        MenuFragment.setCurrentPage(2);
        EventBus.getDefault().post(new ActionOpenEventProgramEvent());
    }

    @OnClick(R.id.item_more_pellatro_floorplan_container)
    public void onPellatroFloorplanClick(View v) {
        // Reads the venue id straight from App.data's container; the row that triggers this is
        // only visible when setupPellatroFloorplanButton found a non-empty id.
        FloorplanActivity.showMapActivityForVenue(getActivity(), App.data.getContainer().getFloorplanVenueId());
    }

    /**
     * Visible only when floor plans are enabled in Properties and the cached container has a
     * non-empty floor plan venue id.
     */
    private void setupPellatroFloorplanButton() {
        boolean floorplanExists = App.data.getContainer() != null && !TextUtils.isEmpty(App.data.getContainer().getFloorplanVenueId());
        pellatroFloorplanContainer.setVisibility(Properties.getInstance().isFloorPlansEnabled() && floorplanExists ? View.VISIBLE : View.GONE);
    }

    /**
     * Emptying the list re-enables the seeding in initResources and initData, which only add tiles
     * when tileButtons is empty.
     */
    public void clearData() {
        if (tileButtons != null) tileButtons.clear();
    }

    /**
     * Shows the spinner, redraws the header from the cached container, then loads the joined
     * container for the user's current container id and replaces the tiles from it.
     */
    public void getData() {
        Log.d(TAG, "Getdata");
        if (getView() != null)
            fragmentMoreLoadingPb.setVisibility(View.VISIBLE);

        // Without a user there is no container id to request; the method returns with the spinner
        // still visible.
        if (App.getInstance().getUser_2() == null) {
            //Bailing nullpointer issue.
            return;
        }

        // Resets the scan flag and redraws the scan section from the cached scan id alone, until
        // the response shows whether badge scanning is offered.
        isShowScan = false;
        toggleSettingsView();

        setData();


        RetrofitApi.getInstance().getApiInterface().getContainerJoined(App.getInstance().getUser_2().getCurrentContainerId()).enqueue(new Callback<BaseModel<Container>>() {
            @Override
            public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {

                // The header is redrawn and the spinner hidden before checking success, so a
                // failed response still ends the loading state.
                if (getView() != null) {
                    setData();
                    fragmentMoreLoadingPb.setVisibility(View.GONE);
                }

                if (!response.isSuccessful()) {
                    Log.e(TAG, "No succesfull: " + response);
                    return;
                }

                Container joinedContainer = response.body().data;

                // Tiles are replaced only when an adapter exists, that is after initResources has
                // run at least once.
                if (moreCommunityAdapter != null) {
                    tileButtons.clear();
                    for (int i = 0; i < joinedContainer.getExtensions().size(); i++) {
                        // Example: extensions [web A, setting/badge_scan, setting/badge_scan,
                        // native B] remove index 1, step back to 0, move on to 1 and remove the
                        // second scan entry, leaving [A, B] with isShowScan true.
                        if (joinedContainer.getExtensions().get(i).getType().equalsIgnoreCase("setting") && joinedContainer.getExtensions().get(i).getLayout().equalsIgnoreCase("badge_scan")) {
                            isShowScan = true;
                            // The next element moves into index i, so i is checked again.
                            joinedContainer.getExtensions().remove(i--);
                        }
                    }

                    // Redraws the scan section now that isShowScan reflects this response.
                    toggleSettingsView();

                    // Only the remaining extensions become tiles, so badge_scan settings never
                    // show as list rows.
                    tileButtons.addAll(joinedContainer.getExtensions());
                    moreCommunityAdapter.notifyDataSetChanged();
                }

                // tileButtons is already filled at this point, so initData only redraws the header
                // and the event program row.
                initData();
            }

            // A network failure is logged and the loading state ends; the existing tiles stay as
            // they were.
            @Override
            public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
                if(getView() != null) {
                    setData();
                    fragmentMoreLoadingPb.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Uses the scan id cached for the user's current container id. It returns early without a view
     * because showScanSection touches the bound scan views.
     */
    private void toggleSettingsView() {
        if (getView() == null) {
            return;
        }

        String qrCodeId = App.data.getScanId(App.data.getUser().getCurrentContainerId());
        showScanSection(qrCodeId);
    }

    /**
     * Shows the whole section, including the QR button, without setting the QR button's tag.
     */
    private void showEntireScanSection() {
        scanSectionContainer.setVisibility(View.VISIBLE);
        scanABadgeButtonContainer.setVisibility(View.VISIBLE);
        yourScanListButtonContainer.setVisibility(View.VISIBLE);
        yourScannedListButtonContainer.setVisibility(View.VISIBLE);
        qrCodeButtonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Scan actions visible, QR button hidden; used when badge scanning is on and no scan id is
     * known yet.
     */
    private void showScanSectionNoQRCode() {
        scanSectionContainer.setVisibility(View.VISIBLE);
        scanABadgeButtonContainer.setVisibility(View.VISIBLE);
        yourScanListButtonContainer.setVisibility(View.VISIBLE);
        yourScannedListButtonContainer.setVisibility(View.VISIBLE);
        qrCodeButtonContainer.setVisibility(View.GONE);
    }

    /**
     * QR button only; used when badge scanning is off but a scan id exists.
     */
    private void showQRCodeSectionOnly() {
        scanSectionContainer.setVisibility(View.VISIBLE);
        qrCodeButtonContainer.setVisibility(View.VISIBLE);
        scanABadgeButtonContainer.setVisibility(View.GONE);
        yourScanListButtonContainer.setVisibility(View.GONE);
        yourScannedListButtonContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Registered with each new view, in initResources.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout; the bind here gives the fields their views before
        // initResources binds them again.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, v);
        return v;
    }

    @OnClick(R.id.fragment_more_community_header_switch_fl)
    public void onSwitchClicked(View v) {
        // A new filter dialog is made on each click, and its clear and change callbacks do nothing
        // here.
        mSwipeMatchDialogFragment = new CommunityFilterDialogFragment();
        mSwipeMatchDialogFragment.setCommunityFilterClearListener(new CommunityFilterDialogFragment.CommunityFilterClearListener() {
            @Override
            public void onCommunityFilterCleared() {

            }
        });
        mSwipeMatchDialogFragment.setCommunityFilterChanged(new CommunityJoinedAdapter.CommunityFilterChangedListener() {
            @Override
            public void onCommunityFilterChanged() {

            }
        });
        getMainFragmentActivity().addFragment(mSwipeMatchDialogFragment, null, TAG, "Right", "Right");
    }

    @OnClick(R.id.privacy_policy_click_wrapper)
    public void onPrivacyPolicyClick(View v) {
        Bundle bundle = new Bundle();
        // Opens the fixed privacy policy address in the web view fragment, titled with the
        // translated label.
        bundle.putString("url", "https://app.example/privacy-policy/");
        bundle.putString("title", App.data.getTranslation().moreTitlePrivacyPolicy);
        TileButtonWebviewFragment tileButtonWebviewFragment = new TileButtonWebviewFragment();
        getMainFragmentActivity().addFragment(tileButtonWebviewFragment, bundle, "Privacy Policy", "Right", "Right");
    }

    @OnClick(R.id.usage_policy_click_wrapper)
    public void onUsagePolicyClick(View v) {
        Bundle bundle = new Bundle();
        // Same flow as the privacy policy with the acceptable use address; the fragment is added
        // under the tag "Privacy Policy" as well.
        bundle.putString("url", "https://app.example/acceptable-use-policy/");
        bundle.putString("title", App.data.getTranslation().moreTitleAcceptableUsePolicy);
        TileButtonWebviewFragment tileButtonWebviewFragment = new TileButtonWebviewFragment();
        getMainFragmentActivity().addFragment(tileButtonWebviewFragment, bundle, "Privacy Policy", "Right", "Right");
    }

    /**
     * One handler for the general rows and the community header; the view id picks the action.
     */
    @OnClick({R.id.fragment_more_about_us_fl, R.id.fragment_more_user_feedback_fl, R.id.fragment_more_shareapp_fl, R.id.fragment_more_sign_out_fl, R.id.fragment_more_delete_button, R.id.fragment_more_tutorial_fl, R.id.item_more_community_fl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fragment_more_about_us_fl:
                AboutFragment aboutFragment = new AboutFragment();
                // About slides in from the bottom, while the other screens here slide in from the
                // right.
                getMainFragmentActivity().addFragment(aboutFragment, null, AboutFragment.class.getName(), "Bottom", "Bottom");
                break;
            case R.id.fragment_more_user_feedback_fl:
                openFeedback();
                break;
            case R.id.fragment_more_shareapp_fl:
                boolean facebookAppFound = false;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareUrl = "https://app.example";
                share.putExtra(Intent.EXTRA_TEXT, shareUrl);

                // Lists every activity that can take a plain text share, looking for one whose
                // package name starts with the given prefix.
                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(share, 0);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        // Pinning the package sends the share straight to that app without a
                        // chooser.
                        share.setPackage(info.activityInfo.packageName);
                        facebookAppFound = true;
                        break;
                    }
                }
                // Without that app, the shared address is appended unencoded to a web sharer
                // address and opened as a plain view intent.
                if (!facebookAppFound) {
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + shareUrl;
                    share = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));

                }
                startActivity(share);
                break;
            case R.id.fragment_more_sign_out_fl:
                showLogoutDialog();
                break;
            case R.id.fragment_more_delete_button:
                // The confirm dialog cannot be dismissed by tapping outside, so the user must pick
                // cancel or delete.
                OldAlertDialogOptions options = new OldAlertDialogOptions();
                options.setCancelOnTouchOutside(false);
                options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
                options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
                options.setStrings(App.data.getTranslation().editProfileDeleteAccount,
                        App.data.getTranslation().editProfileConfirmDeleteAccount,
                        App.data.getTranslation().utilCancel,
                        App.data.getTranslation().utilDelete);
                OldAlertDialog deleteAlertDialog = new OldAlertDialog(getActivity(), options, new OldAlertDialog.AlertListener() {
                    @Override
                    public void onRightClicked() {
                        // Only the confirming button deletes; the left button closes the dialog
                        // with no action.
                        inactivateUser();
                    }

                    @Override
                    public void onLeftClicked() {

                    }
                });
                deleteAlertDialog.applyOldAlertDialogOptions();
                deleteAlertDialog.show();
                break;
            case R.id.fragment_more_tutorial_fl:
                startActivity(new Intent(getActivity(), TutorialActivity.class));
                break;
            case R.id.item_more_community_fl:
                Bundle bundle = new Bundle();
                bundle.putSerializable("container", container);
                CommunityProfileDialogFragment cpdf = new CommunityProfileDialogFragment();
                getMainFragmentActivity().addFragment(cpdf, bundle, TAG, "Right", "Right");
                break;
        }
    }

    private void openFeedback() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/feedback");
        bundle.putString("title", App.data.getTranslation().feedbackEmailSubject);
        TileButtonWebviewFragment tileButtonWebviewFragment = new TileButtonWebviewFragment();
        getMainFragmentActivity().addFragment(tileButtonWebviewFragment, bundle, "Web Feedback", "Right", "Right");
    }

    private void showLogoutDialog() {
        OldAlertDialogOptions alertOptions = new OldAlertDialogOptions();
        alertOptions.setCancelOnTouchOutside(false);
        alertOptions.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        alertOptions.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
        // A null title leaves only the logout question in the dialog.
        alertOptions.setStrings(null,
                App.data.getTranslation().myProfileLogoutAlert,
                App.data.getTranslation().utilCancel,
                App.data.getTranslation().myProfileLogout);
        OldAlertDialog alertDialog = new OldAlertDialog(getActivity(), alertOptions, new OldAlertDialog.AlertListener() {
            @Override
            public void onRightClicked() {
                getMainFragmentActivity().oLogout();
            }

            @Override
            public void onLeftClicked() {

            }
        });
        alertDialog.applyOldAlertDialogOptions();
        alertDialog.show();
    }

    /**
     * Posts the account deletion. On success it shows the translated notice and logs out; a failed
     * response is only logged, and a network failure goes to showAndLogError.
     */
    private void inactivateUser() {
        RetrofitApi.getInstance().getApiInterface().postDeleteuser().enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {


                if (!response.isSuccessful()) {
                    Log.e(TAG, response.message());
                    return;
                }

                // The fragment may have left its activity while the request ran, and the toast and
                // logout need it.
                if (getActivity() == null)
                    return;

                Toast.makeText(getActivity(), App.getInstance().data.getTranslation().editProfileDeleteCompleted, Toast.LENGTH_LONG).show();
                getMainFragmentActivity().oLogout();
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {

                if (getActivity() == null)
                    return;

                showAndLogError(t);
            }
        });
    }

    /**
     * The three recommendation rows open the same ListProfileFragment, told apart only by the
     * BUNDLE_INTERESTED_TYPE value.
     */
    @OnClick({R.id.fragment_more_rec_interested_fl, R.id.fragment_more_rec_interstedinyou_fl, R.id.fragment_more_rec_skipped_fl})
    public void onListClicked(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.fragment_more_rec_interested_fl:
                bundle.putString("BUNDLE_INTERESTED_TYPE", "interested");
                getMainFragmentActivity().addFragment(new ListProfileFragment(), bundle, TAG, "Right", "Right");
                break;
            case R.id.fragment_more_rec_interstedinyou_fl:
                bundle.putString("BUNDLE_INTERESTED_TYPE", "interested_in_you");
                getMainFragmentActivity().addFragment(new ListProfileFragment(), bundle, TAG, "Right", "Right");
                break;
            case R.id.fragment_more_rec_skipped_fl:
                bundle.putString("BUNDLE_INTERESTED_TYPE", "skipped");
                getMainFragmentActivity().addFragment(new ListProfileFragment(), bundle, TAG, "Right", "Right");
                break;
        }
    }

    @OnClick(R.id.fragment_more_scan_scan_fl)
    public void onScanViewPressed(View view) {
        // The scanner is started by MainFragmentActivity rather than from this fragment.
        getMainFragmentActivity().showBarcodeScanner();
    }

    private void startPDF417Scan() {
        Bundle bundle = new Bundle();

        startActivity(new Intent(getContext(), BarcodeScanPDF417Activity.class).putExtras(bundle));
    }

    @OnClick(R.id.fragment_more_scan_list_fl)
    public void onScanListClicked() {
        // "scanned" lists the people this user scanned, and "scanned_you" in the next handler
        // lists those who scanned this user.
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_INTERESTED_TYPE", "scanned");
        getMainFragmentActivity().addFragment(new ListProfileFragment(), bundle, TAG, "Right", "Right");
    }

    @OnClick(R.id.fragment_more_scan_scannedlist_fl)
    public void onScannedByListClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_INTERESTED_TYPE", "scanned_you");
        getMainFragmentActivity().addFragment(new ListProfileFragment(), bundle, TAG, "Right", "Right");
    }

    @Subscribe
    public void onProfileUpdated(ProfileUpdatedEvent profileUpdatedEvent) {
        refreshProfileUI();
    }

    @Subscribe
    public void onEventProgramLoaded(EventProgramLoadedEvent eventProgramLoadedEvent) {
        refreshEventProgramContainerButton();
    }

    private void refreshEventProgramContainerButton() {
        // Null-checked because the event subscriber can call it while no view is bound.
        if (eventProgramContainer != null) {
            eventProgramContainer.setVisibility(App.data.isEventProgramEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Does nothing when App.data has no container. A cached id is drawn at once; a missing one
     * starts a request whose answer onQRCodeReturned accepts for the same container.
     */
    private void loadScanId() {
        if(App.data.getContainer() != null) {
            if(App.data.getScanId(App.data.getContainer().getId()) != null) {
                //Show the scan section right away with the cached scan id
                showScanSection(App.data.getScanId(App.data.getContainer().getId()));
            } else {
                //Request the scan id for the current container
                QRCodeEndpoint.getInstance().getQRCodeScanId(App.data.getContainer().getId());
            }
        }
    }


    /**
     * Example: isShowScan true and scanId null shows the scan actions without the QR button;
     * isShowScan false and scanId "abc" shows only the QR button; both absent hides the whole
     * section.
     */
    private void showScanSection(String scanId) {
        if(isShowScan) {
            showScanSectionNoQRCode();
            if(scanId != null) {
                showQRCodeButton(scanId);
            }
        } else if(scanId != null) {
            showQRCodeSectionOnly();
            showQRCodeButton(scanId);
        } else {
            scanSectionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the scan id as the button's tag for showQRCode, which is the only place the tag is
     * set, and puts the container name into the [event_name] placeholder of the translated text.
     */
    private void showQRCodeButton(String scanId) {
        qrCodeButtonContainer.setTag(scanId);
        qrCodeButtonText.setText(App.data.getTranslation().profileQRCodeText.replace("[event_name]", App.data.getContainer().getName()));

        this.qrCodeButtonContainer.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.qr_code_button_container)
    public void showQRCode() {
        // Reads back the scan id that showQRCodeButton stored as the tag.
        MainFragmentActivity.getInstance().showQRCodeScreen((String) qrCodeButtonContainer.getTag());
    }

    @Subscribe
    public void onQRCodeReturned(QRCodeScanIdReturnedEvent qrCodeScanIdReturnedEvent) {
        // Results for any other container are ignored, so a late answer after switching events
        // neither overwrites the cache nor redraws the section.
        if(App.data.getContainer() != null && App.data.getContainer().getId() == qrCodeScanIdReturnedEvent.getContainerId()) {
            //The returned scan id belongs to the current container.
            App.data.saveScanId(qrCodeScanIdReturnedEvent.getScanId(), App.data.getContainer().getId());
            showScanSection(qrCodeScanIdReturnedEvent.getScanId());
        }
    }

    /**
     * Redraws the community header from the container field as a circular medium image, and
     * refreshes the tile rows. It returns without a view, container or bound icon, so callbacks
     * that arrive late do nothing.
     */
    public void setData() {
        if(getView() == null || container == null || fragmentMoreCommunityIv == null)
            return;

        App.loadImage(fragmentMoreCommunityIv, container.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);

        fagmentMoreCommunityNameTv.setText(container.getName());
        itemMoreCommunityFl.setVisibility(View.VISIBLE);
        moreCommunityAdapter.notifyDataSetChanged();
    }
}
