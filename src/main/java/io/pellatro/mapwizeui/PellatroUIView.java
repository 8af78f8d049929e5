/*
 * Builds the controls that sit around a PellatroView and keeps them in step with the map through
 * PellatroMap.Listener. The constructor inflates the layout, applies the hide flags and adds the
 * map view. When the map is ready, it becomes the map's listener and replays the current floors,
 * floor and selection, so the controls match a map that already has state. Clicks go to the
 * optional listener, which is also asked whether to show the floor controller and the information
 * button, and how the details card should behave.
 */
package io.pellatro.mapwizeui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import io.pellatro.mapwizesdk.api.Floor;
import io.pellatro.mapwizesdk.api.PellatroObject;
import io.pellatro.mapwizesdk.api.Place;
import io.pellatro.mapwizesdk.map.FollowUserMode;
import io.pellatro.mapwizesdk.map.MapOptions;
import io.pellatro.mapwizesdk.map.PellatroMap;
import io.pellatro.mapwizesdk.map.PellatroView;
import io.pellatro.mapwizeui.details.PlaceDetailsConfig;

import java.util.List;

/**
 * The map's user interface around a PellatroView: the floor controller, the selected place's
 * details card, the menu, compass and follow-user buttons, and a loading error line. What happens
 * is told to the OnViewInteractionListener, which also decides what is shown.
 */
public class PellatroUIView extends FrameLayout implements PellatroMap.Listener {

    /**
     * Every call on the listener is guarded by a null check, except onInformationButtonClick,
     * which comes from a button that is visible only when a listener exists.
     */
    public interface OnViewInteractionListener {
        /**
         * The value returned becomes the card's configuration, and it is given a new default
         * PlaceDetailsConfig to change or replace.
         */
        PlaceDetailsConfig onPlaceSelected(PellatroObject pellatroObject, PlaceDetailsConfig placeDetailsConfig);

        void onMenuButtonClick();

        void onFollowUserButtonClickWithoutLocation();

        boolean shouldDisplayFloorController(List<Floor> floors);

        boolean shouldDisplayInformationButton(PellatroObject pellatroObject);

        void onInformationButtonClick(PellatroObject pellatroObject);

        void onFragmentReady(PellatroMap pellatroMap);
    }

    private final PellatroFragmentUISettings settings;
    private final OnViewInteractionListener listener;
    private final PellatroView pellatroView;
    private final LinearLayout floorController;
    private final View placeDetails;
    private final TextView placeTitle;
    private final TextView placeMore;
    private final View informationButton;
    private final TextView loadingError;
    /**
     * Null until getMapAsync delivers the map.
     */
    private PellatroMap pellatroMap;
    /**
     * Null while no place is selected, and then a tap on the card does nothing.
     */
    private PlaceDetailsConfig detailsConfig;

    public PellatroUIView(Context context, MapOptions options, PellatroFragmentUISettings settings, @Nullable OnViewInteractionListener listener) {
        super(context);
        this.settings = settings;
        this.listener = listener;
        // Attached to this view, so the findViewById calls that follow can find the views in the
        // layout.
        LayoutInflater.from(context).inflate(R.layout.pellatro_ui_view, this, true);
        floorController = findViewById(R.id.pellatro_floor_controller);
        placeDetails = findViewById(R.id.pellatro_place_details);
        placeTitle = findViewById(R.id.pellatro_place_details_title);
        placeMore = findViewById(R.id.pellatro_place_details_more);
        informationButton = findViewById(R.id.pellatro_place_details_information_button);
        loadingError = findViewById(R.id.pellatro_loading_error);
        findViewById(R.id.pellatro_compass).setVisibility(settings.compassHidden ? GONE : VISIBLE);
        View menuButton = findViewById(R.id.pellatro_menu_button);
        menuButton.setVisibility(settings.menuButtonHidden ? GONE : VISIBLE);
        menuButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMenuButtonClick();
            }
        });
        View followButton = findViewById(R.id.pellatro_follow_user_button);
        followButton.setVisibility(settings.followUserButtonHidden ? GONE : VISIBLE);
        followButton.setOnClickListener(v -> onFollowUserClick());
        placeDetails.setOnClickListener(v -> {
            // The card starts collapsed, and a tap expands it unless the configuration forbids
            // that.
            if (detailsConfig != null && !detailsConfig.isPreventExpandDetails()) {
                placeMore.setVisibility(VISIBLE);
            }
        });

        pellatroView = new PellatroView(context, options);
        ((ViewGroup) findViewById(R.id.pellatro_map_container)).addView(pellatroView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The message of a failed load is shown in the error line, which stays visible afterward.
        pellatroView.setLoadingFailedCallback(message -> {
            loadingError.setText(message);
            loadingError.setVisibility(VISIBLE);
        });
        pellatroView.getMapAsync(map -> {
            pellatroMap = map;
            map.setListener(this);
            // The floors come before the floor, so the floor items exist when the current one is
            // marked.
            onFloorsChange(map.getFloors());
            onFloorChange(map.getFloor());
            if (map.getSelectedPlace() != null) {
                onPlaceSelected(map.getSelectedPlace());
            }
            if (listener != null) {
                listener.onFragmentReady(map);
            }
        });
    }

    public PellatroView getPellatroView() {
        return pellatroView;
    }

    private void onFollowUserClick() {
        // With no map yet or no user location, the listener is told instead of starting to follow
        // the user.
        if (pellatroMap == null || pellatroMap.getUserLocation() == null) {
            if (listener != null) {
                listener.onFollowUserButtonClickWithoutLocation();
            }
        } else {
            pellatroMap.setFollowUserMode(FollowUserMode.FOLLOW_USER);
        }
    }

    /** One entry per floor, highest on top; a tap shows that floor. */
    @Override
    public void onFloorsChange(List<Floor> floors) {
        floorController.removeAllViews();
        // The listener is asked only when the controller is not hidden and there are floors,
        // because && stops at the first false.
        boolean shown = !settings.floorControllerHidden && !floors.isEmpty()
                && (listener == null || listener.shouldDisplayFloorController(floors));
        floorController.setVisibility(shown ? VISIBLE : GONE);
        // Items are built even when the controller is hidden. The last floor in the list is added
        // first, so for floors [0, 1, 2] the column reads 2, 1, 0 from the top.
        for (int i = floors.size() - 1; i >= 0; i--) {
            Floor floor = floors.get(i);
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.pellatro_floor_item, floorController, false);
            item.setText(floor.getName());
            // The floor number kept in the tag is what onFloorChange compares against to find the
            // current item.
            item.setTag(floor.getNumber());
            item.setOnClickListener(v -> pellatroMap.setFloor(floor.getNumber()));
            floorController.addView(item);
        }
    }

    @Override
    public void onFloorChange(@Nullable Floor floor) {
        for (int i = 0; i < floorController.getChildCount(); i++) {
            View item = floorController.getChildAt(i);
            // A null floor leaves every item unselected, with the plain background.
            boolean selected = floor != null && floor.getNumber().equals(item.getTag());
            item.setSelected(selected);
            item.setBackgroundColor(ContextCompat.getColor(getContext(), selected ? R.color.pellatro_main_color : R.color.pellatro_floor_background));
        }
    }

    /** Shows the place's details card, collapsed; the listener may keep it from expanding. */
    @Override
    public void onPlaceSelected(@Nullable Place place) {
        if (place == null) {
            // Clearing the configuration here also keeps a tap on the hidden card from doing
            // anything.
            detailsConfig = null;
            placeDetails.setVisibility(GONE);
            return;
        }
        detailsConfig = listener != null ? listener.onPlaceSelected(place, new PlaceDetailsConfig()) : new PlaceDetailsConfig();
        placeTitle.setText(place.getName());
        Floor floor = pellatroMap != null ? pellatroMap.getFloor() : null;
        // The expanded line shows the map's current floor name, or nothing when there is no map or
        // no floor.
        placeMore.setText(floor != null ? floor.getName() : "");
        placeMore.setVisibility(GONE);
        boolean information = listener != null && listener.shouldDisplayInformationButton(place);
        informationButton.setVisibility(information ? VISIBLE : GONE);
        // The click handler is set again on each selection, so it always refers to the place now
        // selected.
        informationButton.setOnClickListener(v -> listener.onInformationButtonClick(place));
        placeDetails.setVisibility(VISIBLE);
    }
}
