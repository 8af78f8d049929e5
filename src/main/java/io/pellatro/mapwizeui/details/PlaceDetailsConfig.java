package io.pellatro.mapwizeui.details;

/** How a selected place's details card behaves: whether it may be expanded. */
public class PlaceDetailsConfig {

    private boolean preventExpandDetails;

    public void setPreventExpandDetails(boolean preventExpandDetails) {
        this.preventExpandDetails = preventExpandDetails;
    }

    public boolean isPreventExpandDetails() {
        return preventExpandDetails;
    }
}
