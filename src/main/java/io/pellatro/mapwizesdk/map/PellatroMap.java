package io.pellatro.mapwizesdk.map;

import androidx.annotation.Nullable;

import io.indoorlocation.core.IndoorLocation;
import io.pellatro.mapwizesdk.api.Floor;
import io.pellatro.mapwizesdk.api.Place;
import io.pellatro.mapwizesdk.api.Venue;

import java.util.List;

/** The indoor map once loaded: its venue, floors and selected place, and what happens on it. */
public class PellatroMap {

    /** Changes of the map that a user interface shows. */
    public interface Listener {
        void onFloorsChange(List<Floor> floors);

        void onFloorChange(@Nullable Floor floor);

        /** A place was selected on the map, or the selection was cleared (null). */
        void onPlaceSelected(@Nullable Place place);
    }

    private final PellatroMapController controller;

    PellatroMap(PellatroMapController controller) {
        this.controller = controller;
    }

    public void setListener(Listener listener) {
        controller.setListener(listener);
    }

    public Venue getVenue() {
        return controller.getVenue();
    }

    public List<Floor> getFloors() {
        return controller.getFloors();
    }

    public Floor getFloor() {
        return controller.getFloor();
    }

    public void setFloor(Double floor) {
        controller.setFloor(floor);
    }

    public Place getSelectedPlace() {
        return controller.getSelectedPlace();
    }

    public void selectPlace(Place place) {
        controller.selectPlace(place);
    }

    /** The user's last known indoor position; null when none is known. */
    public IndoorLocation getUserLocation() {
        return controller.getLastIndoorLocation();
    }

    public void setFollowUserMode(FollowUserMode mode) {
        controller.setFollowUserMode(mode);
    }
}
