/*
 * Shows one community's profile page: its title, leader, description, reference code, tile buttons
 * and mutual connections, plus a toggle button that either joins the community or switches the
 * swipe view to it. setFragment reads the "container" argument and fills the views from it at
 * once. It then sends two requests: one refreshes the container and refills the views, the other
 * loads mutual connections into a horizontal list. fillViews renders a container and rebinds its
 * click listeners, and it runs again after the refresh, join and leave responses. The shared
 * container field holds the latest fetched community, and applyRoles, the tile buttons and the
 * join and leave requests all read their id from it.
 */
package com.zenredor.menu.swipe.Community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.lists.ListExpandedFragment;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.more.MoreFragment;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.FontContainer;
import com.zenredor.util.TileDrawables;
import com.zenredor.util.UIUtils;
import com.zenredor.util.adapters.CommunityConnectionsAdapter;
import com.zenredor.util.communities.TileButtonListViewFragment;
import com.zenredor.util.communities.TileButtonMemberListFragment;
import com.zenredor.util.communities.TileButtonWebviewFragment;
import com.zenredor.util.legacy.OldAlertDialog;
import com.zenredor.util.legacy.OldAlertDialogOptions;
import com.zenredor.util.model.Community;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.Extension;
import com.zenredor.util.retrofit.models.User;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Full-screen page giving more information on a certain community.
 */
public class CommunityProfileDialogFragment extends BaseFragmentNew {

    /**
     * Used as the log tag and as the back-stack name for the fragments that the tile buttons open.
     */
    public static final String TAG = "CommunityProfileDialogFragment";

    //region private vars
    @Bind(R.id.scrollView) ScrollView scrollView;
    private Context mContext;
    private CommunityProfileDialogFragment thisFragment;
    private CommunityFilterDialogFragment parentDialog; // The parent dialog, the filter dialog.

    private TextView titleTv;
    private FrameLayout loadingFl;
    private ImageView ownerIv;
    private ImageView communityIv;
    private TextView ownerTv;
    private TextView ownerNameTv;
    private TextView ownerPositionTv;
    private TextView descriptionTitleTv;
    private TextView descriptionTv;
    private TextView mReferenceCodeTitle;
    private TextView mReferenceCodeTv;
    /**
     * Placeholder image shown in the code's place while the reference code is hidden; it and
     * mReferenceCodeTv always have opposite visibility.
     */
    private ImageView mReferenceCodeHidden;
    /**
     * A plain TextView acting as a toggle: its label flips between the show and hide translations
     * on each tap.
     */
    private TextView mReferenceCodeToggleButton;
    private TextView mConnectionsTitleTv;
    private TextView mConnectionsCountTv;
    /**
     * This and mReferenceCodeTextLl are made visible only by applyRoles, for the owner of a
     * private community.
     */
    private View mReferenceCodeLl;
    private View mReferenceCodeTextLl;
    private GridLayout mTileButtonsGl;
    private View afterGridSeparator;
    private View afterLeaderSeparator;
    private View bottomSeparator;

    private ImageView closeBtn;
    /**
     * Checked state mirrors whether the community is joined: the on text invites to meet members,
     * the off text invites to join.
     */
    private ToggleButton swipebtn;
    private LinearLayout mLeaderLl;
    private LinearLayout mCommunityImageLl;
    private RelativeLayout mConnectionsRl;
    private RecyclerView mConnectionsLv;
    /**
     * Owns the mutual connection users; its data observer shows or hides mConnectionsRl.
     */
    private CommunityConnectionsAdapter mConnectionsAdapter;

    /**
     * Latest known community, first from the fragment arguments and then from the refresh
     * response; fillViews may render a different object than this field.
     */
    private Container container;
    //endregion

    @Override
    public int getLayoutResource() {
        return R.layout.dialog_fragment_community_profile;
    }

    /**
     * The back button only pops this fragment through dismiss.
     */
    @OnClick(R.id.dialog_fragment_community_profile_back_btn)
    public void onBackClick(View v){ dismiss(); }

    /**
     * Binds every view, sets fonts and tint, wires the connections list and the settings dialog on
     * the community image; it sets no data beyond the close icon.
     */
    @Override
    public void initResources(View view) {
        titleTv = view.findViewById(R.id.community_title_tv);
        loadingFl = view.findViewById(R.id.dialog_fragment_community_profile_loading_fl);
        ownerTv = view.findViewById(R.id.community_owner_label_tv);
        ownerNameTv = view.findViewById(R.id.community_owner_name_tv);
        ownerPositionTv = view.findViewById(R.id.community_owner_jobtitle_tv);
        descriptionTitleTv = view.findViewById(R.id.community_description_title_tv);
        descriptionTv = view.findViewById(R.id.community_description_tv);
        mReferenceCodeTitle = view.findViewById(R.id.community_reference_code_title);
        mReferenceCodeTv = view.findViewById(R.id.community_reference_code_tv);
        mReferenceCodeToggleButton = view.findViewById(R.id.community_reference_code_toggle);
        mConnectionsTitleTv = view.findViewById(R.id.community_profile_connections_label_tv);
        mConnectionsCountTv = view.findViewById(R.id.community_profile_connections_number_tv);
        afterGridSeparator = view.findViewById(R.id.community_aftergrid_separator);
        afterLeaderSeparator = view.findViewById(R.id.community_afterleader_separator);
        mTileButtonsGl = view.findViewById(R.id.community_tile_buttons_gl);
        mLeaderLl = view.findViewById(R.id.community_leader_ll);
        mCommunityImageLl = view.findViewById(R.id.community_image_layout_ll);
        mConnectionsRl = view.findViewById(R.id.community_profile_connections_rl);
        mConnectionsLv = view.findViewById(R.id.community_profile_connections_lv);
        mConnectionsAdapter = new CommunityConnectionsAdapter(getContext());
        // The connections row is driven only by onChanged, which fires from notifyDataSetChanged;
        // until the connections response arrives, the row keeps its layout default.
        mConnectionsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // With 0 users the whole row is GONE, so no empty list or "0" count is shown.
                if(mConnectionsAdapter.getItemCount() > 0)
                    mConnectionsRl.setVisibility(View.VISIBLE);
                else
                    mConnectionsRl.setVisibility(View.GONE);
            }
        });
        mConnectionsLv.setAdapter(mConnectionsAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        // Connections scroll sideways as a single row of avatars.
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mConnectionsLv.setLayoutManager(llm);

        communityIv = view.findViewById(R.id.community_icon_iv);
        ownerIv = view.findViewById(R.id.community_owner_iv);
        mReferenceCodeHidden = view.findViewById(R.id.community_reference_code_hidden);
        closeBtn = view.findViewById(R.id.community_close_ibtn);
        swipebtn = view.findViewById(R.id.community_swipe_btn);
        mReferenceCodeLl = view.findViewById(R.id.community_reference_code_ll);
        mReferenceCodeTextLl = view.findViewById(R.id.community_reference_code_text_ll);
        bottomSeparator = view.findViewById(R.id.bottom_separator);

        UIUtils.setListGlobalTint(scrollView);
        // Bold font for headers and buttons, regular font for body text.
        FontContainer.setFont(App.latoBold, titleTv, ownerTv, descriptionTitleTv,
                swipebtn, mReferenceCodeTitle, mReferenceCodeToggleButton, mConnectionsTitleTv, mConnectionsCountTv);
        FontContainer.setFont(App.latoRegular, ownerNameTv, ownerPositionTv, descriptionTv, mReferenceCodeTv);

        closeBtn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.line_triangle_1));

        // Tapping the community image opens the settings dialog; leaving from there is routed
        // through leaveCommunity, which asks for confirmation before any request is sent.
        mCommunityImageLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunitySettingsDialogFragment.LeaveCommunityListener leaveListener = new CommunitySettingsDialogFragment.LeaveCommunityListener() {
                    @Override
                    public void clickedLeaveCommunity(Container community) {
                        leaveCommunity(community);
                    }
                };
                // The container field is read at tap time, so the dialog gets the refreshed data
                // if the refresh response has arrived.
                CommunitySettingsDialogFragment settingsDialog = new CommunitySettingsDialogFragment(thisFragment, getContext(), container);
                settingsDialog.setLeaveCommunityListener(leaveListener);
                settingsDialog.show();
            }
        });
    }

    /**
     * Loads nothing when the "container" argument is null; otherwise it renders the passed data
     * first and then refreshes it from two requests running side by side.
     */
    @Override
    public void setFragment() {
        container = (Container)getArguments().getSerializable("container");

        if(container != null) {
            // Renders the argument data right away so the page is not blank while the requests
            // run.
            fillViews(container, false);


            // Both request callbacks hide the loading overlay, so whichever answers first removes
            // it; the getView check skips this when the view is already gone.
            RetrofitApi.getInstance().getApiInterface().getContainerJoined(container.getId()).enqueue(new Callback<BaseModel<Container>>() {
                @Override
                public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                    if(getView() != null)
                        loadingFl.setVisibility(View.GONE);
                    // On an unsuccessful response the page keeps showing the argument data.
                    if(!response.isSuccessful())
                        return;
                    // Replacing the field makes later joins, leaves, applyRoles and tile clicks
                    // use the refreshed community.
                    container = response.body().data;
                    fillViews(container, false);
                }

                @Override
                public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                    Log.e(TAG, "onFailure: ", t);
                }
            });

            // Loads the users shared with this community, caches them in the app data and appends
            // them to the adapter.
            RetrofitApi.getInstance().getApiInterface().getMutalConnections(container.getId()).enqueue(new Callback<BaseArrayModel<User>>() {
                @Override
                public void onResponse(Call<BaseArrayModel<User>> call, Response<BaseArrayModel<User>> response) {
                    if(getView() != null)
                        loadingFl.setVisibility(View.GONE);
                    if(!response.isSuccessful()) {
                        Log.e(TAG, response.message());
                        return;
                    }
                    App.getInstance().data.setCommunityConnectionsDialogCache(response.body().data);
                    mConnectionsAdapter.addItems(response.body().data);
                    // This notify fires the adapter observer, which shows the connections row when
                    // at least one user came back.
                    mConnectionsAdapter.notifyDataSetChanged();
                    // The count is the list size, for example "3" for three mutual users.
                    mConnectionsCountTv.setText(String.valueOf(response.body().data.size()));
                }

                @Override
                public void onFailure(Call<BaseArrayModel<User>> call, Throwable t) {
                    if(getView() != null)
                        loadingFl.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * @param community The community for which to fill the views.
     */
    private void fillViews(final Container community, boolean left) {
        // Returns early when the view is gone, because the network callbacks can arrive after the
        // view is destroyed.
        if(getView() == null)
            return;
            titleTv.setText(community.getName());
          mConnectionsTitleTv.setText(App.data.getTranslation().communityDetailsConnectionsTitle);
        // If the community's id is among the user's communities, hasJoined is set to !left; for
        // example, after leaving (left true) it becomes false. Otherwise the flag stays as it came
        // in the data.
        for(Integer communityId: App.data.getUserCommunities().getAllCommunitiesIds()) {
            if (communityId == community.getId()) {
                community.setHasJoined(!left);
                break;
            }
        }


        swipebtn.setTextOn(App.data.getTranslation().communityDetailsFooterButtonMeetMembers);
        swipebtn.setTextOff(App.data.getTranslation().communitiesCommunitiesJoinButtonJoin);
        UIUtils.setBackgroundDrawableGlobalTint(swipebtn);
        swipebtn.setTextColor(UIUtils.getCommunityProfileTextColorList());

        ownerTv.setText(App.data.getTranslation().communityDetailsLeaderHeader);
        // An ownerId of 0 means no leader, so the leader label, block and separator are hidden.
        if(community.getOwnerId() != 0) {
            ownerTv.setVisibility(View.VISIBLE);
            mLeaderLl.setVisibility(View.VISIBLE);
            afterLeaderSeparator.setVisibility(View.VISIBLE);
            ownerNameTv.setText(community.getOwner().getName());
            // The position line is built as "<job title> at <company name>".
            ownerPositionTv.setText(community.getOwner().getJobTitle() + " at " + community.getOwner().getCompanyName());
            App.loadImage(ownerIv, community.getOwner().getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
        } else {
            ownerTv.setVisibility(View.GONE);
            mLeaderLl.setVisibility(View.GONE);
            afterLeaderSeparator.setVisibility(View.GONE);
        }
        // The ownerId check is repeated on tap. The popup opens with the owner's id, without swipe
        // buttons and with a toolbar.
        mLeaderLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(community.getOwnerId() != 0) {
                    ThingPopupFragment thingPopupFragment = new ThingPopupFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("USER_ID", community.getOwnerId());
                    bundle.putBoolean("BUNDLE_SHOW_SWIPE_BUTTONS", false);
                    bundle.putBoolean("BUNDLE_SHOW_TOOLBAR", true);
                    getMainFragmentActivity().addFragment(thingPopupFragment, bundle, ThingPopupFragment.class.getName(), "Bottom", "Bottom");
                }
            }
        });

        // applyRoles reads the container field, not the community passed to this method.
        applyRoles();

        // INVISIBLE on the code text means "hidden". Each tap swaps the text and the placeholder
        // image and flips the label. INVISIBLE rather than GONE keeps the section's size steady.
        mReferenceCodeToggleButton.setOnClickListener(new View.OnClickListener()   {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                if(mReferenceCodeTv.getVisibility() == View.INVISIBLE) {
                    tv.setText(App.data.getTranslation().communityProfileReferenceCodeToggleHide);
                    mReferenceCodeTv.setVisibility(View.VISIBLE);
                    mReferenceCodeHidden.setVisibility(View.INVISIBLE);
                } else {
                    tv.setText(App.data.getTranslation().communityProfileReferenceCodeToggleShow);
                    mReferenceCodeTv.setVisibility(View.INVISIBLE);
                    mReferenceCodeHidden.setVisibility(View.VISIBLE);
                }
            }
        });
        mReferenceCodeTitle.setText(App.data.getTranslation().communityProfileReferenceCodeTitle);
        // The tile grid is hidden and emptied when the community is not joined or has no
        // extensions. Emptying it drops tiles left over from an earlier fill.
        if((community != null && !community.getHasJoined()) || community.getExtensions() == null || community.getExtensions().isEmpty()) {
            Log.d(TAG, "Yes");
            mTileButtonsGl.setVisibility(View.GONE);
            mTileButtonsGl.removeAllViews();
            afterGridSeparator.setVisibility(View.GONE);
            swipebtn.setText(App.data.getTranslation().communityDetailsFooterButtonSwipe);
        } else {
            Log.d(TAG, "No");
            // Tilebuttons
            mTileButtonsGl.setVisibility(View.VISIBLE);
            afterGridSeparator.setVisibility(View.VISIBLE);
            // Tiles are rebuilt from scratch on each fill of a joined community that has
            // extensions.
            initTileButtons(community.getExtensions());
            swipebtn.setText(App.data.getTranslation().communityDetailsFooterButtonJoin);
        }
        descriptionTitleTv.setText(App.data.getTranslation().communityDetailsDescriptionHeader);
        // The placeholder stays unless the description has non-whitespace text; isNotBlank treats
        // "   " as blank.
        descriptionTv.setText(App.data.getTranslation().communityDetailsDescriptionPlaceholder);
        if(community != null && StringUtils.isNotBlank(community.getDescription())) {
            descriptionTv.setText(community.getDescription());
        }


        // The join state drives both the toggle's checked state and the bottom separator, which is
        // kept INVISIBLE rather than GONE when not joined.
        boolean communityJoinStatus = false;
        if(community != null){
            UIUtils.loadCommunityIcon(communityIv, community);
            communityJoinStatus = community.getHasJoined();
            swipebtn.setChecked(communityJoinStatus);
            bottomSeparator.setVisibility(communityJoinStatus ? View.VISIBLE : View.INVISIBLE);
        }

        // When joined, the tap makes this the current community: it clears matches, stores the
        // container and its id, tells the swipe list to clear, flags SwipeFragment to reload,
        // refreshes MoreFragment and returns to the first menu page. Otherwise it starts a join.
        swipebtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(community.getHasJoined()) { // In community.
                    // Exceptions from the shared singletons are caught and printed, so a failure
                    // here leaves the page open instead of crashing.
                    try{
                        App.getInstance().data.getUserMatches().clear();
                        App.getInstance().data.setContainer(community);
                        App.getInstance().getUser_2().setCurrentContainerId(community.getId());
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));
                        SwipeFragment.getInstance().communityFilterChanged = true;
                        SwipeFragment.getInstance().cardStackChanged = true;
                        MoreFragment.getInstance().getData();
                        MenuFragment.setCurrentPage(0);
                        // Pops back to the swipe, more and menu transactions in that order, each
                        // including the named entry.
                        getMainFragmentActivity().popBackStackImmediateToTransactionName(SwipeFragment.TAG, true);
                        getMainFragmentActivity().popBackStackImmediateToTransactionName(MoreFragment.TAG, true);
                        getMainFragmentActivity().popBackStackImmediateToTransactionName(MenuFragment.TAG, true);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                } else { // Join the community!
                    joinCommunity(community);
                }
            }
        });
    }

    /**
     * Communities of type "private" or "password" (any case) need a code, so the code entry screen
     * opens with the id as a string, the type and the container. Any other type, including a null
     * type, is joined directly.
     */
    private void joinCommunity(final Container container) {
        Log.d(TAG, "joinCommunity");
        if(container == null)
            return;
        Log.d(TAG, "container.getType(): " + container.getType());
        if(container.getType() != null && (container.getType().equalsIgnoreCase("private") || container.getType().equalsIgnoreCase("password"))) {
            Bundle bundle = new Bundle();
            bundle.putString("communityId", String.valueOf(container.getId()));
            bundle.putString("communityType", container.getType());
            bundle.putSerializable("BUNDLE_CONTAINER", container);
            MainFragmentActivity.getInstance().addFragment(new CommunityEnterCodeFragment(), bundle, "FromSwipeView", "Bottom", "Bottom");

        } else {
            // The join request uses the container field's id, not the parameter.
            final Call<BaseModel<Container>> call = RetrofitApi.getInstance().getApiInterface().putContainerJoin(this.container.getId());

            call.enqueue(new Callback<BaseModel<Container>>() {
                @Override
                public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                    // Any unsuccessful response or network failure only shows the connection error
                    // toast; no state is changed.
                    if (!response.isSuccessful()) {
                        Toast.makeText(getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // On success the joined community becomes the current one, listeners are told
                    // to refresh and clear the swipe list, and the page is redrawn with the
                    // response data in the joined state.
                    App.getInstance().getUser_2().setCurrentContainerId(response.body().data.getId());
                    App.getInstance().data.setContainer(response.body().data);

                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_COMMUNITY"));
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));
                    container.setHasJoined(true);
                    fillViews(response.body().data, false);
                }

                @Override
                public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                    Toast.makeText(getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Null is ignored; any other container goes through the confirmation dialog before a request
     * is sent.
     */
    private void leaveCommunity(Container container) {
        if(container == null)
            return;
        leaveConfirmation(container);
    }

    /**
     * Leave a certain community, ask for confirmation first.
     */
    private void leaveConfirmation(final Container container) {
        // The dialog cannot be closed by tapping outside. It has no title, the unjoin text as its
        // message, cancel on the left and the red confirm button on the right.
        final OldAlertDialogOptions options = new OldAlertDialogOptions();
        options.setCancelOnTouchOutside(false);
        options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        options.setCustomTheme(R.layout.dialog_two_buttons_red_confirm);
        options.setStrings(null, App.data.getTranslation().communitiesConfirmUnjoinTitle, App.data.getTranslation().utilCancel, App.data.getTranslation().communitiesConfirmUnjoinConfirmButton);

        final OldAlertDialog dialog = new OldAlertDialog(getContext(), options, new OldAlertDialog.AlertListener() {
            @Override
            public void onRightClicked() {
                // Disable the button while the leave request is pending so it cannot be sent
                // twice. It is enabled again only when the leave fails.
                if(swipebtn != null)
                    swipebtn.setEnabled(false);
                // The leave request uses the container field's id, not the container handed in by
                // the settings dialog.
                final Call<BaseModel<Container>> leaveContainerCall = RetrofitApi.getInstance().getApiInterface().deleteContainerLeave(CommunityProfileDialogFragment.this.container.getId());
                leaveContainerCall.enqueue(new Callback<BaseModel<Container>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Container>> call, Response<BaseModel<Container>> response) {
                        if (!response.isSuccessful()) {
                            if(swipebtn != null)
                                swipebtn.setEnabled(true);
                            Toast.makeText(getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // On success the cached joined and discover lists and the matches are
                        // cleared, and the current community is reset to an empty Container with
                        // id 0.
                        App.getInstance().data.getUserJoinedContainers().clear();
                        App.getInstance().data.getUserDiscoverContainers().clear();
                        App.getInstance().data.getUserMatches().clear();


                        App.data.setContainer(new Container());
                        App.getInstance().getUser_2().setCurrentContainerId(0);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST"));
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_COMMUNITY"));
                        // Redraws with left true, so the community shows as not joined, and then
                        // leaves the page with popBackStack.
                        fillViews(response.body().data, true);
                        getMainFragmentActivity().popBackStack();
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Container>> call, Throwable t) {
                        Log.e(TAG, "onFailure: ", t);
                        if(swipebtn != null)
                            swipebtn.setEnabled(true);
                        Toast.makeText(getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText, Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void onLeftClicked() {

            }
        });
        dialog.applyOldAlertDialogOptions();
        dialog.show();
    }

    /**
     * Builds a support prompt whose title has "<number>" replaced by the users still needed; for
     * example, 5 gives a title containing "5". The confirm button opens the share chooser.
     */
    private void showSupportToUnlockDialog(final Community community) {
        final OldAlertDialogOptions options = new OldAlertDialogOptions();
        options.setCancelOnTouchOutside(false);
        options.setCustomTheme(R.layout.dialog_two_buttons_themed_confirm);
        options.setFonts(App.latoBold, App.latoRegular, App.latoBold);
        options.setStrings(App.data.getTranslation().communitiesSupportPopupTitle.replace("<number>", String.valueOf(community.getUserCountToUnlock())), App.data.getTranslation().communitiesSupportPopupMessage, App.data.getTranslation().communitiesSupportPopupNoButton, App.data.getTranslation().communitiesSupportPopupSupportButton);

        final OldAlertDialog supportDialog = new OldAlertDialog(getContext(), options, new OldAlertDialog.AlertListener() {
            @Override
            public void onRightClicked() {
                showNativeSupportSharePickerDialog(community);
            }

            @Override
            public void onLeftClicked() {

            }
        });
        supportDialog.applyOldAlertDialogOptions();
        supportDialog.show();
    }

    /**
     * Shares the "Support this community" link via the native share intent
     */
    private void showNativeSupportSharePickerDialog(Community community) {
        // The link is the translated base link with the community id appended, for example base +
        // "42". The message has "<name>" replaced and ends with a newline and that link.
        String link = App.data.getTranslation().communitiesShareCommunityLink + community.getId();
        String message = App.data.getTranslation().communitiesShareSupportedCommunitySocialText.replace("<name>", community.getName()) + "\n" + link;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        // Wrapping the send intent in a chooser makes the user pick the sharing app each time.
        getContext().startActivity(Intent.createChooser(sendIntent, "Title"));
    }

    /**
     * Hides the keyboard and sets the window to keep it hidden only while attached to an activity;
     * the back stack is popped either way.
     */
    public void dismiss(){
        if(getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            hideKeyboard();
        }
        getFragmentManager().popBackStack();
    }

    /**
     * Reveals the reference code section only when the current user owns the community and its
     * type is "private" in any case. It only ever sets the section visible and returns early when
     * the owner is null.
     */
    public void applyRoles(){
        if(container.getOwner() == null) return;
        if(App.getInstance().getUser_2().getId() == container.getOwner().getId() && "private".equalsIgnoreCase(container.getType())){
            mReferenceCodeLl.setVisibility(View.VISIBLE);
            mReferenceCodeTextLl.setVisibility(View.VISIBLE);
        }
    }

    // GETTERS

    public CommunityFilterDialogFragment getParentDialog() { return parentDialog; }


    /**
     * Takes the community's extension list, drops setting tiles with the badge_scan layout from
     * that same list and inflates one tile per remaining entry into the grid, in list order.
     */
    private void initTileButtons(final List<Extension> tileButtons) {
        try{
            // Clearing first keeps tiles from a previous fill from piling up; any exception here
            // is printed and skipped.
            mTileButtonsGl.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After a removal the next item shifts into index i, so i is decreased to check it too.
        // For example, with [a, scan, scan, b], both scans are removed.
        for(int i = 0; i < tileButtons.size(); i++) {
            if(tileButtons.get(i).getType().equalsIgnoreCase("setting") && tileButtons.get(i).getLayout().equalsIgnoreCase("badge_scan")) {
                tileButtons.remove(i);
                i--;
            }
        }
        for(final Extension button : tileButtons) {
            // Stops adding tiles if the fragment has lost its context partway through.
            if(getContext() == null)
                return;
            final LinearLayout item = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_community_tile_button, null);
            ImageView iv = item.findViewById(R.id.tile_image_iv);
            TextView tv = item.findViewById(R.id.tile_text_tv);
            // With no icon URL the icon is looked up by name among the bundled tile drawables;
            // otherwise it loads from the URL.
            if(TextUtils.isEmpty(button.getIconUrl())) {
                App.loadImage(iv, TileDrawables.getInstance().getDrawableWithName(button.getIcon()), App.IMAGE_TRANSFORM_TYPE.NONE, true);
            } else {
                App.loadImage(iv, button.getIconUrl(), App.IMAGE_SIZE.NONE, App.IMAGE_TRANSFORM_TYPE.NONE, true);
            }
            tv.setText(button.getName());
            // Names of 11 or more characters drop to text size 11 so they fit the tile.
            if(tv.getText().length() >= 11) {
                tv.setTextSize(11);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch on the type is case-sensitive, while the other checks ignore
                    // case. Types other than "native" and "web", and web tiles whose layout is not
                    // "webview", do nothing.
                    switch (button.getType()) {
                        case "native":
                            if(button.getLayout().equalsIgnoreCase("list")) {
                                // The "load_from_community" URL opens the member list for the
                                // container field's community; any other URL opens a list loaded
                                // from that URL.
                                if(button.getUrl().equalsIgnoreCase("load_from_community")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("community_id", container.getId());
                                    TileButtonMemberListFragment fragment = new TileButtonMemberListFragment();
                                    getMainFragmentActivity().addFragment(fragment, bundle, TAG, "Right", "Right");

                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", button.getUrl());
                                    TileButtonListViewFragment fragment = new TileButtonListViewFragment();
                                    getMainFragmentActivity().addFragment(fragment, bundle, TAG, "Right", "Right");
                                }
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("layout", button.getLayout());
                                bundle.putString("type", button.getType());
                                bundle.putString("url", button.getUrl());
                                bundle.putString("name", button.getName());
                                // This screen gets the user's last swiped community id, which may
                                // differ from the community shown here.
                                bundle.putInt("community_id", App.getInstance().getUser_2().getLastCommunitySwipedId());
                                ListExpandedFragment fragment = new ListExpandedFragment();
                                getMainFragmentActivity().addFragment(fragment, bundle, TAG, "Right", "Right");
                            }


                            break;
                        case "web":
                            if (button.getLayout().equalsIgnoreCase("webview")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", button.getUrl());
                                bundle.putString("title", button.getName());
                                TileButtonWebviewFragment fragment = new TileButtonWebviewFragment();
                                getMainFragmentActivity().addFragment(fragment, bundle, TAG, "Right", "Right");
                            }
                            break;
                    }
                }
            });

            mTileButtonsGl.addView(item);
        }
    }
}
