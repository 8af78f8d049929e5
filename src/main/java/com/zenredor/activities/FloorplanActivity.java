/*
 * Shows an indoor map fragment centered on either a venue or a place, inside an activity with an
 * optional title toolbar. Callers start it through the static helpers, which pack the ids and
 * toolbar settings into Intent extras. onCreate reads those extras, sets up the toolbar, then
 * builds the map fragment with fixed UI settings and adds it to the container. Both the system
 * back action and the toolbar arrow finish the activity. The listener callbacks adjust the place
 * details and which map controls appear.
 */
package com.zenredor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.FontContainer;

import io.pellatro.mapwizesdk.api.Floor;
import io.pellatro.mapwizesdk.api.PellatroObject;
import io.pellatro.mapwizesdk.map.MapOptions;
import io.pellatro.mapwizesdk.map.PellatroMap;
import io.pellatro.mapwizeui.PellatroFragment;
import io.pellatro.mapwizeui.PellatroFragmentUISettings;
import io.pellatro.mapwizeui.PellatroUIView;
import io.pellatro.mapwizeui.details.PlaceDetailsConfig;

import java.util.List;

/**
 * Display a floorplan with Pellatro, centered on a venue or a place.
 */
public class FloorplanActivity extends AppCompatActivity implements PellatroUIView.OnViewInteractionListener {

    // Static variables
    private static final String ARGS_FLOORPLAN_PLACE_ID = "ARGS_FLOORPLAN_PLACE_ID",
                                ARGS_FLOORPLAN_VENUE_ID = "ARGS_FLOORPLAN_VENUE_ID",
                                ARGS_SHOULD_SHOW_TOP_TOOLBAR = "ARGS_SHOULD_SHOW_TOP_TOOLBAR",
                                ARGS_TOOLBAR_TEXT = "ARGS_TOOLBAR_TEXT";

    // Views
    @Bind(R.id.fragment_container) ViewGroup fragmentContainer;
    @Bind(R.id.top_fragment_toolbar) ViewGroup topToolbar;
    @Bind(R.id.top_toolbar_title) TextView toolbarTitle;

    // Local Variables
    private PellatroFragment pellatroFragment;
    /**
     * titleText starts as "" but onCreate replaces it with the extra, which is null when the
     * activity was started through showMapActivity.
     */
    private String placeToShow, venueToShow, titleText = "";
    private boolean shouldShowTopToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Setup Predefines
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_floorplan);
        // Binding has to follow setContentView, because the @Bind view fields are only filled from
        // the inflated layout and stay null before this call.
        ButterKnife.bind(this);

        // Get arguments from intent
        this.placeToShow = getIntent().getStringExtra(ARGS_FLOORPLAN_PLACE_ID);
        this.venueToShow = getIntent().getStringExtra(ARGS_FLOORPLAN_VENUE_ID);
        // Defaults to false, so a launch through showMapActivity, which never sets this extra,
        // hides the toolbar.
        this.shouldShowTopToolbar = getIntent().getBooleanExtra(ARGS_SHOULD_SHOW_TOP_TOOLBAR, false);
        this.titleText = getIntent().getStringExtra(ARGS_TOOLBAR_TEXT);

        // Update toolbar
        this.topToolbar.setVisibility(this.shouldShowTopToolbar ? View.VISIBLE : View.GONE);
        // The title may be null here; TextView shows an empty string for a null text.
        this.toolbarTitle.setText(this.titleText);
        FontContainer.setFont(App.latoBold, this.toolbarTitle);

        // Center on the venue if one was given, otherwise on the place
        this.pellatroFragment = PellatroFragment.newInstance(
                this.venueToShow != null ? new MapOptions.Builder().centerOnVenue(this.venueToShow).build() :
                        new MapOptions.Builder().centerOnPlace(this.placeToShow).build(),
                new PellatroFragmentUISettings.Builder().compassHidden(true)
                        .floorControllerHidden(false).followUserButtonHidden(true)
                        .menuButtonHidden(true).build());
        // The fragment goes into R.id.fragment_container from the layout set above, so
        // setContentView must run first.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, this.pellatroFragment);
        fragmentTransaction.addToBackStack("MAP Fragment");
        fragmentTransaction.commit();

    }

    // Public reference to display this activity
    public static void showMapActivity(Activity activity, String placeToShow) {
        Intent intent = new Intent(activity, FloorplanActivity.class);
        // Only the place id is set, so venueToShow is null in onCreate and the map centers on this
        // place.
        intent.putExtra(ARGS_FLOORPLAN_PLACE_ID, placeToShow);
        activity.startActivity(intent);
    }

    public static void showMapActivityForVenue(FragmentActivity activity, String venueToShow) {
        // Delegates with the toolbar hidden and an empty title.
        showMapActivityForVenue(activity, venueToShow, false, "");
    }

    /**
     * Leaves the place id extra unset, so onCreate centers on the venue.
     */
    public static void showMapActivityForVenue(FragmentActivity activity, String venueToShow, boolean shouldShowTopToolbar, String titleText) {
        Intent intent = new Intent(activity, FloorplanActivity.class);
        intent.putExtra(ARGS_FLOORPLAN_VENUE_ID, venueToShow);
        intent.putExtra(ARGS_SHOULD_SHOW_TOP_TOOLBAR, shouldShowTopToolbar);
        intent.putExtra(ARGS_TOOLBAR_TEXT, titleText);
        activity.startActivity(intent);
    }

    // Close the activity on back press instead of popping the map fragment
    @Override
    public void onBackPressed() {
        this.finish();
    }

    // Local Click methods
    @OnClick(R.id.top_toolbar_back_arrow_image)
    public void onBackArrowClick() {
        this.finish();
    }

    // MARK: Pellatro Listeners

    @Override
    public PlaceDetailsConfig onPlaceSelected(PellatroObject pellatroObject, PlaceDetailsConfig placeDetailsConfig) {
        // Changes the given config in place and returns that same object, so the selected place's
        // details cannot be expanded.
        placeDetailsConfig.setPreventExpandDetails(true);
        return placeDetailsConfig;
    }

    /**
     * No-op; the menu button is hidden by the UI settings built in onCreate.
     */
    @Override
    public void onMenuButtonClick() {

    }

    /**
     * No-op; the follow-user button is also hidden by those settings.
     */
    @Override
    public void onFollowUserButtonClickWithoutLocation() {

    }

    @Override
    public boolean shouldDisplayFloorController(List<Floor> list) {
        // Always shows the floor controller, whatever the list of floors, in line with
        // floorControllerHidden(false).
        return true;
    }

    @Override
    public boolean shouldDisplayInformationButton(PellatroObject pellatroObject) {
        // Always returns false, so the information button is never requested for any object.
        return false;
    }

    @Override
    public void onInformationButtonClick(PellatroObject pellatroObject) {

    }

    /**
     * No setup runs once the map is ready.
     */
    @Override
    public void onFragmentReady(PellatroMap pellatroMap) {

    }

}
